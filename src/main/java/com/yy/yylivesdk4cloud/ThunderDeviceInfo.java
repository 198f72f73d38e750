package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Build;

/**
 * The device and app that the SDK runs on, read once at init.
 */
public class ThunderDeviceInfo {
    public final String model = Build.MODEL;                //  机型
    public final String osVersion = Build.VERSION.RELEASE;  //  系统版本
    public final String packageName;                        //  应用包名

    public ThunderDeviceInfo(Context context) {
        // Taken from the given context; every context of one app reports the same package name.
        packageName = context.getPackageName();
    }
}
