package com.gartarex.outlander;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.gartarex.outlander.app.ToolbarActivity;

/**
 * Base of the app's own screens. The lifecycle reaches com.pelvilix.ActivityManager through
 * BaseToolbarActivity, and the layout goes into its content container. Every screen layout has its
 * own back button, so the shared toolbar is never shown (it starts hidden).
 */
public abstract class BaseActivity extends ToolbarActivity {

    /**
     * Subclasses use their @BindView fields right after this call, so the views are bound here.
     * The bindings are kept after onDestroy (not unbound): request callbacks of a finished screen
     * still touch its views.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    /**
     * Shows the message as the app's top toast. An empty message shows nothing.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        toast(msg);
    }
}
