package com.yy.yylivesdk4cloud.video;

/**
 * Gets each decoded video frame of one remote user.
 */
public interface IVideoDecodeObserver {
    /**
     * Set per user through setVideoDecodeObserver. renderTimeMs is in milliseconds.
     */
    void onVideoDecodeFrame(String uid, int width, int height, byte[] data, int dataSize, long renderTimeMs);
}
