package com.yy.yylivesdk4cloud;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * An audio file player of the native core, named by the handle that the core gives it. Ordered
 * by that handle, so the engine can keep its players in a TreeSet.
 */
public class ThunderAudioFilePlayer implements Comparable<ThunderAudioFilePlayer> {
    /**
     * The native player is created with the object and released only by destroyAudioFilePlayer.
     */
    private final long mPlayer = ThunderNative.createAudioFilePlayer();

    public void destroyAudioFilePlayer() {
        ThunderNative.destroyAudioFilePlayer(mPlayer);
    }

    @Override
    public int compareTo(ThunderAudioFilePlayer other) {
        // Two objects with the same handle compare equal, so a TreeSet keeps only one.
        return Long.compare(mPlayer, other.mPlayer);
    }
}
