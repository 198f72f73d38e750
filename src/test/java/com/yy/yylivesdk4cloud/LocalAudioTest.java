/*
 * Tests publishing of local audio in two room setups. With the default room config,
 * enableAudioEngine sends the audio profile and turns audio on through setAudioEnable, and
 * stopLocalAudioStream toggles that flag. After setRoomConfig(2, 0), audio is published to the
 * group "g_<room>" through startPublishAudio, and muting works through the mic volume instead. In
 * both setups, a second enable returns -2.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LocalAudioTest extends EngineTestBase {

    @Test
    public void roomAudioIsPublishedStoppedAndResumedWithItsSourceType() {
        // The config and source type are set before joining, and reach the native layer as profile
        // 0, 3, 1, 2 when audio is enabled.
        engine.setAudioConfig(3, 1, 2);
        engine.setAudioSourceType(1);
        join("r1", "alice");
        assertEquals(0, engine.enableAudioEngine());
        assertEquals(Arrays.asList(0, 3, 1, 2), last("updateProfile"));
        assertEquals(true, last("setAudioEnable").get(0));
        // The source type has been sent twice by the time audio is enabled, and resuming the
        // stream sends it a third time.
        assertEquals(2, calls("setAudioSourceType").size());
        assertEquals(-2, engine.enableAudioEngine());

        engine.stopLocalAudioStream(true);
        assertEquals(false, last("setAudioEnable").get(0));
        engine.stopLocalAudioStream(false);
        assertEquals(true, last("setAudioEnable").get(0));
        assertEquals(3, calls("setAudioSourceType").size());

        assertEquals(0, engine.setMicVolume(60));
        assertEquals(60, last("setMicVolume").get(0));
        assertEquals(0, engine.setEnableInEarMonitor(true));
        assertEquals(true, last("enableInEarMonitor").get(0));

        engine.disableAudioEngine();
        assertEquals(false, last("setAudioEnable").get(0));
    }

    @Test
    public void thunderModePublishesToTheRoomGroupAndMutesByMicVolume() {
        engine.setRoomConfig(2, 0);
        // In this room config, enabling before joining is refused with -1.
        assertEquals(-1, engine.enableAudioEngine());
        engine.joinRoom(null, "r1", "alice");
        idle();
        assertEquals(0, engine.enableAudioEngine());
        // The stream name is "a_<uid>_<room>" and the group list is ["g_<room>"].
        assertEquals("a_alice_r1", last("startPublishAudio").get(0));
        assertEquals(Arrays.asList("g_r1"), last("startPublishAudio").get(1));
        assertEquals(-2, engine.enableAudioEngine());

        engine.stopLocalAudioStream(true);
        // Muting sets mic volume 0, and resuming sets it to 80.
        assertEquals(0, last("setMicVolume").get(0));
        engine.stopLocalAudioStream(false);
        assertEquals(80, last("setMicVolume").get(0));

        engine.disableAudioEngine();
        // Disabling stops publishing with one native stopPublishAudio call.
        assertEquals(1, calls("stopPublishAudio").size());
    }
}
