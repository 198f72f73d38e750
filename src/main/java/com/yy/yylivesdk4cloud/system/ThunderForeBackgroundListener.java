package com.yy.yylivesdk4cloud.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the native core when the app goes to the background (no activity started) or comes back
 * to the foreground.
 */
public class ThunderForeBackgroundListener implements Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    /**
     * Lifecycle callbacks arrive on the main thread, so the set needs no lock.
     */
    private final Set<Activity> mStartedActivities = new HashSet<>();   //  started since init
    /**
     * Starts true so the stop of an activity started before init still reports the background,
     * once.
     */
    private boolean mForeground = true;     //  the app is taken to be showing at init

    public ThunderForeBackgroundListener(Context context) {
        mApplication = (Application) context.getApplicationContext();
    }

    public void init() {
        mApplication.registerActivityLifecycleCallbacks(this);
    }

    public void fini() {
        mApplication.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // add is false for an activity already in the set, so only the step from 0 to 1 started
        // activity reports the foreground.
        if (mStartedActivities.add(activity) && mStartedActivities.size() == 1) {
            mForeground = true;
            ThunderLog.release("ycall-Java", "app to foreground");
            ThunderNative.setAppForeground(true);
        }
    }

    /**
     * The app goes to the background once no activity seen to start is started any more. The stop
     * of an activity started before init counts only when none started since is still started.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init is not in the set. Its removal changes nothing, but the
        // empty check still runs.
        mStartedActivities.remove(activity);
        // mForeground stops a second background report while the set stays empty.
        if (mStartedActivities.isEmpty() && mForeground) {
            mForeground = false;
            ThunderLog.release("ycall-Java", "app to background");
            ThunderNative.setAppForeground(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
