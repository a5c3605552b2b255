/*
 * Base activity for the app's toolbar screens. It adds request codes for picked or captured
 * results, a helper that clears every fragment, top-of-screen toasts, the back icon, and the
 * container that holds the screen content. On each resume with a logged-in session, it asks the
 * instant-messaging manager for the connection status and logs two statuses: the account being
 * kicked offline by another client, and an incorrect token.
 */
package com.gartarex.outlander.app;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.pelvilix.app.BaseToolbarActivity;
import com.pelvilix.widget.TopToast;
import com.gartarex.outlander.R;
import com.gartarex.outlander.im.IMManager;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class ToolbarActivity extends BaseToolbarActivity {
    /**
     * Request codes 100 through 108, one per kind of result; they must stay distinct so a result
     * handler can tell them apart.
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 100; //选择图片
    public static final int REQUEST_CODE_GET_PHOTO = 101; //拍照获得图片
    public static final int REQUEST_CODE_RESIZE_PHOTO = 102; //裁剪图片
    public static final int REQUEST_CODE_SELECT = 103; //选择图片
    public static final int REQUEST_CODE_PREVIEW = 104; //预览图片
    public static final int REQUEST_CODE_VIDEO_RECORD = 105; // 录制视频
    public static final int REQUEST_CODE_IMAGE_PICKER = 106; // 选择图片
    public static final int REQUEST_CODE_IMAGE_PICKER_EDIT = 107; // 选择图片并且编辑图片
    public static final int REQUEST_CODE_LOCATION_SELECTED = 108; // 选择地址

    protected void removeAllFragment() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // All removals go into one transaction, so the fragments are removed together.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        for (Fragment fragment : fragments) {
            // The support fragment list can hold null slots, which are skipped.
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
        // Running pending transactions immediately means the removal is finished when this method
        // returns, so a caller can add new fragments straight away.
        manager.executePendingTransactions();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The status is checked only for a logged-in session; statuses other than the two cases
        // fall through the switch with no action.
        if (Session.getSession().isLogin()) {
            RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus = IMManager.shareInstance().getConnectStatus();
            switch (connectionStatus) {
                case KICKED_OFFLINE_BY_OTHER_CLIENT:
                    Logger.i("用户账户在其他设备登录，本机会被踢掉线");
                    break;

                case TOKEN_INCORRECT:
                    Logger.i("Token 不正确");
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void toast(@StringRes int resid) {
        // Resolves the string resource and shows it through the text overload.
        toast(getString(resid));
    }

    public void toast(@NonNull CharSequence text) {
        TopToast.shareInstance().showTop(ToolbarActivity.this, text.toString());
    }

    @Override
    protected int getBackButtonResId() {
        return R.mipmap.ic_back;
    }


    /**
     * Returns the parent of the root view, which is the container holding the screen content; null
     * while no root view exists.
     */
    public ViewGroup getAppInnerNotifyRootView() {
        if (getRootView() != null) {
            return (ViewGroup) getRootView().getParent();
        } else {
            return null;
        }
    }

}
