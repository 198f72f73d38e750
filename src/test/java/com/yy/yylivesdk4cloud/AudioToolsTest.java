/*
 * Covers three audio tools: the file saver, audio file players and a pushed custom audio source.
 * The player test expects the native layer to number players 1, 2, 3 in creation order, and
 * expects destroyEngine to release the players still alive. The custom-source test expects one
 * ExternalAudioSource to be attached and kept across repeated enables, and pushes to be refused
 * while no source is enabled.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class AudioToolsTest extends EngineTestBase {

    @Test
    public void audioSaverNeedsAFileName() {
        // An empty file name returns false and makes no native call; a named file is forwarded
        // with its two numbers unchanged.
        assertFalse(engine.startAudioSaver("", 0, 1));
        assertNull(last("startAudioSaver"));
        assertTrue(engine.startAudioSaver("rec.aac", 0, 1));
        assertEquals(Arrays.asList("rec.aac", 0, 1), last("startAudioSaver"));
        engine.stopAudioSaver();
        assertEquals(1, calls("stopAudioSaver").size());
    }

    @Test
    public void audioFilePlayersAreReleasedWhenDestroyedOrWithTheEngine() {
        engine.createAudioFilePlayer();
        // The second player gets native handle 2, as the argument of the destroy call shows.
        ThunderAudioFilePlayer second = engine.createAudioFilePlayer();
        engine.createAudioFilePlayer();
        engine.destroyAudioFilePlayer(second);
        assertEquals(Arrays.asList(2L), last("destroyAudioFilePlayer"));

        // Players 1 and 3 are still alive, so destroying the engine makes two more destroy calls,
        // three in all, with handle 3 released last.
        ThunderEngine.destroyEngine();
        assertEquals(3, calls("destroyAudioFilePlayer").size());
        assertEquals(Arrays.asList(3L), last("destroyAudioFilePlayer"));
    }

    @Test
    public void customAudioSourceTakesThePushedFramesUntilDisabled() {
        // No custom source is set yet, so the push is refused with -1.
        assertEquals(-1, engine.pushCustomAudioFrame(new byte[4], 1));
        engine.setCustomAudioSource(true, 44100, 2);
        ExternalAudioSource source = (ExternalAudioSource) last("attachAudioCapture").get(0);
        // The second enable attaches the same source object, and the later push still reports
        // 44100 Hz and 2 channels, so the 8000/1 format of this call is not applied to it.
        engine.setCustomAudioSource(true, 8000, 1);
        assertEquals(source, last("attachAudioCapture").get(0));

        assertEquals(0, engine.pushCustomAudioFrame(new byte[4], 20));
        // Index 0 of the native call is the data; indexes 1 to 3 are the timestamp widened to
        // long, the sample rate and the channel count.
        assertEquals(Arrays.asList(20L, 44100, 2), last("pushCustomAudioFrame").subList(1, 4));

        // Disabling attaches null, and pushes return -1 again.
        engine.setCustomAudioSource(false, 0, 0);
        assertNull(last("attachAudioCapture").get(0));
        assertEquals(-1, engine.pushCustomAudioFrame(new byte[4], 40));
    }
}
