package com.gartarex.outlander;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone under Robolectric: starts each activity the app asks for (resolving manifest
 * aliases and launch modes), finishes what the app finishes, hands results back, runs the main
 * looper and gives the app's own threads (HTTP, IM) real time.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** When set, every activity opened and every screen that comes to the front is printed. */
    public boolean printScreens;
    private Activity mShown;
    private final List<Intent> mOutside = new ArrayList<>();
    /** Set by home(): the app is in the background until it starts a screen again. */
    private boolean mAway;

    /** Opens the app as the launcher does and lets it run until it settles. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : mStack) {
            list.add(c.get());
        }
        return list;
    }

    /** Waits until the screen in front is of the given class, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T screen(Class<T> cls) {
        if (!waitFor(() -> cls.isInstance(top()), 20000)) {
            throw new AssertionError("expected screen " + cls.getSimpleName() + " but it is "
                    + (top() == null ? "none" : top().getClass().getSimpleName()) + ": " + text());
        }
        return (T) top();
    }

    /** Runs the app until nothing more happens for a short while. */
    public void settle() {
        waitFor(() -> false, 1500);
    }

    /** Runs the app until the condition holds; false when it did not within the time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (System.nanoTime() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** One turn: main-looper tasks due in the next 20 ms, the other threads' turn, then the activity stack. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null
                    && next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()) == null) {
                mOutside.add(next);
            } else {
                start(next);
            }
        }
        finishFinishing();
        if (printScreens && top() != mShown) {
            mShown = top();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("[screen] " + (mShown == null ? "none" : mShown.getClass().getSimpleName()
                    + ": " + text()));
        }
    }

    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
        }
        view.performClick();
        step();
    }

    public void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** Presses the home key: the screen in front is paused and stopped, the app goes on in the background. */
    public void home() {
        if (!mStack.isEmpty() && !mAway) {
            mStack.get(mStack.size() - 1).pause().stop();
        }
        mAway = true;
        step();
    }

    /**
     * What the app asked of other apps (intents no screen of the app answers, as the camera's),
     * oldest first; answer() takes one off.
     */
    public List<Intent> outside() {
        return mOutside;
    }

    /** Answers a request of outside() as the other app finishing with this result would. */
    public void answer(Intent request, int resultCode, Intent data) {
        mOutside.remove(request);
        shadowOf(top()).receiveResult(request, resultCode, data);
        step();
    }

    /** Presses the back key on the screen in front. */
    public void back() {
        top().onBackPressed();
        step();
    }

    /** Presses the back key on the screen in front before the app runs again: it closes at once. */
    public void backNow() {
        top().onBackPressed();
        finishFinishing();
    }

    /** The phone is turned: the screen in front is made anew from its saved state. */
    public void rotate() {
        mStack.get(mStack.size() - 1).recreate();
        step();
    }

    /** The visible text of the screen in front. */
    public String text() {
        Activity top = top();
        if (top == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(top.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    /** The dialog in front (the latest one shown, while it shows), or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks a view of the dialog in front. */
    public void dialogClick(int id) {
        dialog().findViewById(id).performClick();
        step();
    }

    /** Types into a text field of the dialog in front. */
    public void dialogType(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    /** Taps the shown text (its nearest clickable view): in the dialog in front, else on the screen in front. */
    public void clickText(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = find(root, text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows \"" + text + "\"");
        }
        view.performClick();
        step();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the latest toast (a plain one or one with its own view), or null. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder sb = new StringBuilder();
        texts(toast.getView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The process dies: every screen is destroyed, as when the app is killed. */
    public void kill() {
        while (!mStack.isEmpty()) {
            destroy(mStack.remove(mStack.size() - 1));
        }
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    private void start(Intent intent) {
        boolean away = mAway;
        mAway = false;
        Class<? extends Activity> cls = activityClass(intent);
        if (printScreens) {
            System.out.println("[open] " + cls.getSimpleName());
        }
        ActivityInfo info = info(intent.getComponent());
        boolean single = info != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> existing = mStack.get(i);
            if (existing.get().getClass() != cls) {
                continue;
            }
            boolean isTop = i == mStack.size() - 1;
            if (single || (clearTop && singleTop) || (singleTop && isTop)) {
                while (mStack.size() - 1 > i) {
                    destroy(mStack.remove(mStack.size() - 1));
                }
                if (!isTop || away) {
                    existing.restart();
                }
                existing.pause().newIntent(intent).resume();
                return;
            }
            break;
        }
        ActivityController<? extends Activity> previous = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (previous != null && !away) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        mStack.add(controller);
        controller.setup();
        if (previous != null && !away && !previous.get().isFinishing()) {
            previous.stop();
        }
    }

    /** Destroys what the app finished, handing a result back to the screen below. */
    private void finishFinishing() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            mStack.remove(i);
            destroy(c);
            if (i > 0) {
                Activity below = mStack.get(i - 1).get();
                try {
                    shadowOf(below).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was not started for a result
                }
            }
            if (wasTop && !mStack.isEmpty() && !top().isFinishing()) {
                mStack.get(mStack.size() - 1).restart().resume();
            }
        }
    }

    private static void destroy(ActivityController<? extends Activity> c) {
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException alreadyGone) {
            c.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            intent.setComponent(component);
        }
        ActivityInfo info = info(component);
        String name = info != null && info.targetActivity != null ? info.targetActivity : component.getClassName();
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started " + name + ", which does not exist", e);
        }
    }

    private static ActivityInfo info(ComponentName component) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
