/*
 * Checks the engine lifecycle. Creation, done in EngineTestBase, is expected to pass app id 1001
 * to native init as a long and to expose the native version string and number. destroyEngine while
 * in a room is expected to leave the room with one onLeaveRoom callback, and to finish the native
 * core and the service channel once each. After that, getVersion returns null.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

import stub.nativecore.ShadowThunderNative;

public class EngineLifecycleTest extends EngineTestBase {

    @Test
    public void createReportsVersionAndDestroyFinishesTheNativeCore() {
        assertEquals(ShadowThunderNative.VERSION, ThunderEngine.getVersion());
        assertEquals(ShadowThunderNative.VERSION_INT, ThunderAPI.sharedInstance().getVersionInt());
        assertEquals(1001L, last("init").get(0));

        join("r1", "alice");
        ThunderEngine.destroyEngine();

        assertEquals(Arrays.asList("onLeaveRoom"), events.of("onLeaveRoom"));
        assertEquals(1, calls("leaveChannel").size());
        assertEquals(1, calls("fini").size());
        assertEquals(1, calls("finiServiceChannel").size());
        assertNull(ThunderEngine.getVersion());
    }
}
