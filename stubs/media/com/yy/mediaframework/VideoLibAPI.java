/*
 * Stand-in for the maker's video library (com.yy.mediaframework), which can't be had: only the
 * member that the SDK calls. It keeps what it is initialised with; it captures and encodes nothing.
 */
package com.yy.mediaframework;

import android.content.Context;

public class VideoLibAPI {
    private static final VideoLibAPI INSTANCE = new VideoLibAPI();

    private long mAppId;
    private long mSceneId;
    private Context mContext;

    public static VideoLibAPI instance() {
        return INSTANCE;
    }

    public void initVideoLib(long appId, long sceneId, Context context) {
        mAppId = appId;
        mSceneId = sceneId;
        mContext = context;
    }
}
