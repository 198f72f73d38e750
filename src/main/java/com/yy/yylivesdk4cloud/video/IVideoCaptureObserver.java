package com.yy.yylivesdk4cloud.video;

/**
 * Gets each captured local video frame.
 */
public interface IVideoCaptureObserver {
    /**
     * Called for each captured frame.
     */
    void onCaptureVideoFrame(int width, int height, byte[] data, int dataSize, int imageFormat);
}
