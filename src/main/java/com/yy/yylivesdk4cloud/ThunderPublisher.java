/*
 * Forwards local publishing calls to the native core: audio publishing to groups, sound effects,
 * equalizer, reverb, compressor, limiter, in-ear monitoring, and video capture hooks for face
 * detection, GPU processing and captured frames. Its only state is one ThunderDefaultCamera,
 * created with the publisher and kept for its lifetime; ThunderPublishRoomImp.setCameraPosition
 * updates that camera's preview config. Every other method passes its arguments through unchanged
 * and returns the core's result where there is one.
 */
package com.yy.yylivesdk4cloud;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;

import java.util.ArrayList;

/**
 * Publishes local audio to groups and sets the local audio effects and video observers, through
 * the native core. Holds the default camera.
 */
public class ThunderPublisher {
    /**
     * The field is final and created once, so every getDefaultCamera call returns the same camera
     * and therefore the same ThunderPreviewConfig.
     */
    private final ThunderDefaultCamera mDefaultCamera = new ThunderDefaultCamera();

    /**
     * Groups are given here as strings, while ThunderPlayer takes ThunderGroup objects.
     */
    public void startPublishAudio(String streamName, ArrayList<String> groups, ThunderPublishAudioConfig config) {
        ThunderNative.startPublishAudio(streamName, groups, config);
    }

    public void stopPublishAudio() {
        ThunderNative.stopPublishAudio();
    }

    public void setAudioSourceType(int sourceType) {
        ThunderNative.setAudioSourceType(sourceType);
    }

    public void setSoundEffect(int mode) {
        ThunderNative.setSoundEffect(mode);
    }

    public void setVoiceChanger(int mode) {
        ThunderNative.setVoiceChanger(mode);
    }

    public boolean setMicVolume(int volume) {
        return ThunderNative.setMicVolume(volume);
    }

    public void EnableEqualizer(boolean enable) {
        ThunderNative.enableEqualizer(enable);
    }

    public void SetEqGains(int[] gains) {
        ThunderNative.setEqGains(gains);
    }

    public void EnableReverb(boolean enable) {
        ThunderNative.enableReverb(enable);
    }

    /**
     * Nine reverb floats go to the core in this exact order; swapping two of them still compiles
     * but sends the wrong values.
     */
    public void setReverbExParameter(float roomSize, float preDelay, float reverberance, float hfDamping,
                                     float toneLow, float toneHigh, float wetGain, float dryGain, float stereoWidth) {
        ThunderNative.setReverbExParameter(roomSize, preDelay, reverberance, hfDamping, toneLow, toneHigh,
                wetGain, dryGain, stereoWidth);
    }

    public void EnableCompressor(boolean enable) {
        ThunderNative.enableCompressor(enable);
    }

    /**
     * Six int compressor settings, passed on in the order received.
     */
    public void SetCompressorParam(int threshold, int makeupGain, int ratio, int knee, int releaseTime, int attackTime) {
        ThunderNative.setCompressorParam(threshold, makeupGain, ratio, knee, releaseTime, attackTime);
    }

    public void EnableLimiter(boolean enable) {
        ThunderNative.enableLimiter(enable);
    }

    /**
     * Nine limiter floats, passed on in the same positional order as received.
     */
    public void SetLimiterParam(float ceiling, float threshold, float preGain, float release, float attack,
                                float lookahead, float lookaheadRatio, float rms, float stLink) {
        ThunderNative.setLimiterParam(ceiling, threshold, preGain, release, attack, lookahead, lookaheadRatio, rms, stLink);
    }

    public boolean enableInEarMonitor(boolean enable) {
        return ThunderNative.enableInEarMonitor(enable);
    }

    public ThunderDefaultCamera getDefaultCamera() {
        return mDefaultCamera;
    }

    public void setMobileFaceDetection(IFaceDetection faceDetection) {
        ThunderNative.setFaceDetection(faceDetection);
    }

    public void setVideoCaptureTexture(IGPUProcess process) {
        ThunderNative.setGPUProcess(process);
    }

    public void setVideoCaptureFrame(IVideoCaptureObserver observer) {
        ThunderNative.setVideoCaptureObserver(observer);
    }
}
