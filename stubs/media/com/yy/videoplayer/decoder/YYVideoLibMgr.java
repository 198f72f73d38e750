/*
 * Stand-in for the maker's video player library (com.yy.videoplayer), which can't be had: only
 * the member that the SDK calls. It keeps what it is initialised with; it decodes nothing.
 */
package com.yy.videoplayer.decoder;

import android.content.Context;

public class YYVideoLibMgr {
    private static final YYVideoLibMgr INSTANCE = new YYVideoLibMgr();

    private Context mContext;
    private String mAppVersion;
    private String mAppName;
    private String mOsVersion;
    private String mModel;
    private String mExtra;

    public static YYVideoLibMgr instance() {
        return INSTANCE;
    }

    public void init(Context context, String appVersion, String appName, String osVersion, String model, String extra) {
        mContext = context;
        mAppVersion = appVersion;
        mAppName = appName;
        mOsVersion = osVersion;
        mModel = model;
        mExtra = extra;
    }
}
