package com.yy.yylivesdk4cloud;

import android.graphics.Bitmap;

/**
 * Publishes local audio and video into the joined room.
 */
public interface ThunderPublishRoom {
    /**
     * Takes any ThunderVideoCapture, such as ThunderDefaultCamera or ExternalVideoSource.
     */
    void attachVideoCapture(ThunderVideoCapture capture);

    /** @param source an external audio source, or null for the microphone */
    void attachAudioCapture(ExternalAudioSource source);

    void updateProfile(int roomConfig, int audioConfig, int commutMode, int scenarioMode);

    void setAudioEnable(boolean enable);

    void setVideoEnable(boolean enable);

    void updatePlayTypeAndPublishMode(int playType, int publishMode);

    void setLocalVideoView(ThunderPreviewView view);

    /**
     * playType and publishMode form the same pair that updatePlayTypeAndPublishMode takes.
     */
    void startVideoPreview(int playType, int publishMode);

    void stopVideoPreview();

    int setWatermark(int x, int y, Bitmap bitmap);

    /** @param position 0：前置，1：后置 */
    boolean setCameraPosition(int position);
}
