package com.yy.yylivesdk4cloud.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * Tells the native core when the app goes to the background (no activity started) or comes back
 * to the foreground.
 */
public class ThunderForeBackgroundListener implements Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    private int mStartedActivities = 0;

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
        if (mStartedActivities++ == 0) {
            ThunderLog.release("ycall-Java", "app to foreground");
            ThunderNative.setAppForeground(true);
        }
    }

    /** An activity started before init is not counted, so a stop at a count of 0 or 1 is the last one. */
    @Override
    public void onActivityStopped(Activity activity) {
        if (mStartedActivities > 1) {
            mStartedActivities--;
        } else {
            mStartedActivities = 0;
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
