package com.pelvilix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Process-wide tracker and router of activities. Activities report their lifecycle through the
 * activityOnXxx methods (BaseToolbarActivity does), so only those activities are tracked.
 * <p>
 * An app may install its own subclass with {@link #setActivityManager(ActivityManager)} to map
 * more action types to activity classes.
 */
public class ActivityManager {
    private static ActivityManager sActivityManager = new ActivityManager();

    /**
     * Live activities. The last one is the most recently created or resumed, i.e. the top.
     */
    private final LinkedList<Activity> mActivities = new LinkedList<>();

    /**
     * Activities between onResume and onPause.
     */
    private final Set<Activity> mResumedActivities = new HashSet<>();

    public ActivityManager() {
    }

    public static ActivityManager getActivityManager() {
        return sActivityManager;
    }

    /**
     * Replaces the shared manager. Activities tracked by the previous one are not carried over.
     */
    public static void setActivityManager(ActivityManager manager) {
        sActivityManager = manager;
    }

    /**
     * True when no tracked activity is in the resumed state, i.e. the app is not in front.
     */
    public static boolean isBackgroundRunning() {
        ActivityManager manager = sActivityManager;
        synchronized (manager) {
            return manager.mResumedActivities.isEmpty();
        }
    }

    /**
     * A snapshot of the live activities, oldest first. Callers may finish them while iterating.
     */
    public synchronized LinkedList<Activity> getActivities() {
        return new LinkedList<>(mActivities);
    }

    /**
     * The most recently created or resumed live activity, or null when none is tracked.
     */
    @Nullable
    public synchronized Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.getLast();
    }

    public synchronized void activityOnCreate(Activity activity, Bundle savedInstanceState) {
        mActivities.remove(activity);
        mActivities.addLast(activity);
    }

    public void activityOnStart(Activity activity) {
    }

    public synchronized void activityOnResume(Activity activity) {
        // A resumed activity becomes the top one again, e.g. when the one above it finishes.
        mActivities.remove(activity);
        mActivities.addLast(activity);
        mResumedActivities.add(activity);
    }

    public synchronized void activityOnPause(Activity activity) {
        mResumedActivities.remove(activity);
    }

    public void activityOnStop(Activity activity) {
    }

    public synchronized void activityOnDestroy(Activity activity) {
        mResumedActivities.remove(activity);
        mActivities.remove(activity);
    }

    public void activityOnSaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Maps an action such as ".activity.Main" or ".activity.login.SetPwd" to the activity class
     * "&lt;package&gt;.activity.MainActivity" or "&lt;package&gt;.activity.login.SetPwdActivity".
     * An action without the leading dot is taken as a full class name prefix. Subclasses map
     * other types first and fall back to this.
     *
     * @param type   the first segment of the action, e.g. "activity" for ".activity.Main"
     * @param action the action passed to start or startWithAction
     */
    protected String getClassNameByType(Context context, String type, String action) {
        if (action.startsWith(".")) {
            return context.getPackageName() + action + "Activity";
        }
        return action + "Activity";
    }

    public void start(String action) {
        startWithAction(action, null);
    }

    public void startWithAction(String action) {
        startWithAction(action, null);
    }

    /**
     * Starts the activity the action maps to. The intent copies extras' flags, extras and data.
     * It is started from the top activity, or from the application with NEW_TASK when no
     * activity is tracked.
     */
    public void startWithAction(String action, @Nullable Intent extras) {
        Activity top = getTopActivity();
        Context context = top != null ? top : Foundation.shareInstance().currentApplication();

        String className = getClassNameByType(context, getType(action), action);
        Intent intent = extras != null ? new Intent(extras) : new Intent();
        // By name, so an activity-alias declared in the manifest resolves too.
        intent.setClassName(context, className);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * ".activity.login.SetPwd" gives "activity"; an action without dots gives itself.
     */
    private static String getType(String action) {
        String name = action.startsWith(".") ? action.substring(1) : action;
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
