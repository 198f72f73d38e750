package com.yy.yylivesdk4cloud;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * Audio that the app pushes instead of the microphone, as PCM at the given rate and channels.
 */
public class ExternalAudioSource {
    private final int mSampleRate;
    private final int mChannel;

    public ExternalAudioSource(int sampleRate, int channel) {
        mSampleRate = sampleRate;
        mChannel = channel;
    }

    /**
     * Every frame is tagged with the rate and channel count fixed at construction, so a new format
     * needs a new source.
     */
    public void pushCustomAudioFrame(byte[] data, long timeStamp) {
        ThunderNative.pushCustomAudioFrame(data, timeStamp, mSampleRate, mChannel);
    }
}
