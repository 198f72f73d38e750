package com.yy.yylivesdk4cloud.audio;

/**
 * Gets the raw audio frames in the formats set by setRecordingAudioFrameParameters and
 * setPlaybackAudioFrameParameters.
 */
public interface IAudioFrameObserver {
    /**
     * data carries one frame at the given sampleRate and channel count. The format is the one set
     * for that direction.
     */
    boolean onRecordAudioFrame(byte[] data, int sampleRate, int channel, long timeStamp);

    boolean onPlaybackAudioFrame(byte[] data, int sampleRate, int channel, long timeStamp);
}
