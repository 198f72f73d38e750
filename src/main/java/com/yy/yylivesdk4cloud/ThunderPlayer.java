/*
 * Forwards playback controls to the native core and tracks, by stream name, the streams the app
 * has started playing. startPlayStreams and stopPlayStreams update that map before calling the
 * core, and the uid lookups search it to find a video stream and set its size. The map is guarded
 * by its own lock; the other methods only pass their arguments on.
 */
package com.yy.yylivesdk4cloud;

import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.IVideoDecodeObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Plays remote streams and audio groups through the native core, and keeps the streams it
 * subscribed to by stream name.
 */
public class ThunderPlayer {
    /**
     * The map keeps insertion order, so the uid lookup returns the earliest-added matching video
     * stream. A name that is put again keeps its first position but takes the new object.
     */
    private final LinkedHashMap<String, ThunderStream> mSubscribeStreams = new LinkedHashMap<>();

    public void startPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups) {
        if (streams != null) {
            // One timestamp is taken for the whole batch, so every stream in the call gets the
            // same startSubscribeTime.
            long now = System.currentTimeMillis();
            synchronized (mSubscribeStreams) {
                for (ThunderStream stream : streams) {
                    stream.startSubscribeTime = now;
                    mSubscribeStreams.put(stream.streamName, stream);
                }
            }
        }
        // Groups are not tracked here and go straight to the core; a null streams list skips the
        // bookkeeping but still reaches the core.
        ThunderNative.startPlayStreams(streams, groups);
    }

    public void stopPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups) {
        if (streams != null) {
            synchronized (mSubscribeStreams) {
                for (ThunderStream stream : streams) {
                    // Removal is by name, so the object passed need not be the one stored; a name
                    // that was never added is ignored.
                    mSubscribeStreams.remove(stream.streamName);
                }
            }
        }
        ThunderNative.stopPlayStreams(streams, groups);
    }

    /**
     * @return the subscribed video stream of this uid, or null
     */
    public ThunderStream getSubscribeStreamByUid(long uid) {
        synchronized (mSubscribeStreams) {
            for (ThunderStream stream : mSubscribeStreams.values()) {
                // Only video streams match; an audio stream with the same uid is skipped.
                if (stream.bVideo && stream.speakerUid == uid) {
                    return stream;
                }
            }
        }
        return null;
    }

    public void setSubscribeStreamWHByUid(long uid, int width, int height) {
        ThunderStream stream = getSubscribeStreamByUid(uid);
        if (stream != null) {
            stream.width = width;
            stream.height = height;
        }
    }

    public void enableLoudSpeaker(boolean enable) {
        ThunderNative.enableLoudSpeaker(enable);
    }

    public boolean getLoudSpeakerEnabled() {
        return ThunderNative.getLoudSpeakerEnabled();
    }

    public void enableAllMute(boolean mute) {
        ThunderNative.enableAllMute(mute);
    }

    public void enableMute(boolean mute, String uid) {
        ThunderNative.enableMuteByUid(mute, uid);
    }

    public void enableMute(boolean mute, ThunderStream stream) {
        ThunderNative.enableMuteStream(mute, stream);
    }

    public boolean setSpeakerVolume(int volume) {
        return ThunderNative.setSpeakerVolume(volume);
    }

    public boolean setPlayVolume(int volume, ThunderStream stream) {
        return ThunderNative.setPlayVolume(volume, stream);
    }

    public boolean setRemoteUidVoicePosition(int azimuth, int gain, ThunderStream stream) {
        return ThunderNative.setRemoteUidVoicePosition(azimuth, gain, stream);
    }

    public void setVideoFrameObserver(String uid, IVideoDecodeObserver observer) {
        ThunderNative.setVideoDecodeObserver(uid, observer);
    }
}
