/*
 * Implements the publish room by passing each call straight to the native core, keeping no state
 * of its own. The one exception is setCameraPosition, which first records the new position in the
 * default camera's preview config.
 */
package com.yy.yylivesdk4cloud;

import android.graphics.Bitmap;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * The publish room, through the native core.
 */
public class ThunderPublishRoomImp implements ThunderPublishRoom {

    @Override
    public void attachVideoCapture(ThunderVideoCapture capture) {
        ThunderNative.attachVideoCapture(capture);
    }

    @Override
    public void attachAudioCapture(ExternalAudioSource source) {
        ThunderNative.attachAudioCapture(source);
    }

    @Override
    public void updateProfile(int roomConfig, int audioConfig, int commutMode, int scenarioMode) {
        ThunderNative.updateProfile(roomConfig, audioConfig, commutMode, scenarioMode);
    }

    @Override
    public void setAudioEnable(boolean enable) {
        ThunderNative.setAudioEnable(enable);
    }

    @Override
    public void setVideoEnable(boolean enable) {
        ThunderNative.setVideoEnable(enable);
    }

    @Override
    public void updatePlayTypeAndPublishMode(int playType, int publishMode) {
        ThunderNative.updatePlayTypeAndPublishMode(playType, publishMode);
    }

    @Override
    public void setLocalVideoView(ThunderPreviewView view) {
        ThunderNative.setLocalVideoView(view);
    }

    @Override
    public void startVideoPreview(int playType, int publishMode) {
        ThunderNative.startVideoPreview(playType, publishMode);
    }

    @Override
    public void stopVideoPreview() {
        ThunderNative.stopVideoPreview();
    }

    @Override
    public int setWatermark(int x, int y, Bitmap bitmap) {
        // Returns the core's result code unchanged.
        return ThunderNative.setWatermark(x, y, bitmap);
    }

    @Override
    public boolean setCameraPosition(int position) {
        // Writes into the same ThunderPreviewConfig object that the publisher's default camera
        // hands out, before the native call; the new position stays stored even when the core
        // returns false.
        ThunderPreviewConfig config = ThunderAPI.sharedInstance().getPublisher().getDefaultCamera().getCaptureConfig();
        config.cameraPosition = position;
        return ThunderNative.setCameraPosition(position);
    }
}
