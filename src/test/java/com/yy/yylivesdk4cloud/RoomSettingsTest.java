/*
 * Tests settings that are forwarded to the native core: room mode and profile, area, scene id, web
 * SDK compatibility and JSON parameters. It also checks when a room setting is refused, both while
 * joined and after a stream list arrives once the room has been left.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.junit.Test;

import java.util.ArrayList;

public class RoomSettingsTest extends EngineTestBase {

    @Test
    public void roomConfigChoosesLowLatencyAndIsRefusedOnceJoining() {
        // The first argument is returned and the second goes to the native setRoomConfig; mode 1
        // enables low latency and mode 0 disables it.
        assertEquals(1, engine.setRoomConfig(1, 3));
        assertEquals(3, last("setRoomConfig").get(0));
        assertEquals(true, last("enableLowLatency").get(0));
        assertEquals(0, engine.setRoomConfig(0, 0));
        assertEquals(false, last("enableLowLatency").get(0));

        join("r1", "alice");
        // While joined, a change is refused with -1 and the engine stays out of Thunder mode.
        assertEquals(-1, engine.setRoomConfig(2, 1));
        assertEquals(false, engine.getIsThunder());

        //  A stream list that comes in after leaving counts as being in a room again.
        engine.leaveRoom();
        ThunderNative.onNotification(24, new ThunderNotification.StreamsNotify("r1", new ArrayList<ThunderStream>()));
        idle();
        // This refusal gives -2, a different code from the -1 returned while joined.
        assertEquals(-2, engine.setRoomConfig(2, 1));
    }

    @Test
    public void areaMapsToTheNativeAreaAndAnUnknownAreaIsRefused() {
        assertEquals(0, engine.setArea(2));
        // Area 2 is sent as 101; unknown area 9 gives -1 and the native area type is reset to 0.
        assertEquals(101, last("setAreaType").get(0));
        assertEquals(-1, engine.setArea(9));
        assertEquals(0, last("setAreaType").get(0));
    }

    @Test
    public void sceneWebCompatibilityAndParametersReachTheNativeCore() {
        engine.setSceneId(7);
        assertEquals(7L, last("setSceneId").get(0));
        assertEquals(0, engine.enableWebSdkCompatibility(true));
        assertEquals(true, last("enableWebSdkCompatibility").get(0));

        // With JoinWithSubscribeGroup false, PublishAudioToGroup true becomes
        // tbPublishGroup(true). A JoinWithSubscribeGroup of true is refused with -1 and makes no
        // further tbPublishGroup call.
        assertEquals(0, engine.setParameters("{\"JoinWithSubscribeGroup\":false,\"PublishAudioToGroup\":true}"));
        assertEquals(true, last("tbPublishGroup").get(0));
        assertEquals(-1, engine.setParameters("{\"JoinWithSubscribeGroup\":true}"));
        assertEquals(1, calls("tbPublishGroup").size());
    }
}
