/*
 * Tests subscription to users of another room, and app messages. addSubscribe and removeSubscribe
 * refuse the joined room with -1. For another room, they subscribe to it or unsubscribe from it,
 * and start or stop playing the subscribed uid's streams there, leaving other publishers in that
 * room unplayed. Sent messages are forwarded as bytes, and notifications 17 and 18 become the
 * receive and send-failure callbacks.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import stub.nativecore.ShadowThunderNative;

public class CrossRoomAndMessagesTest extends EngineTestBase {

    @Test
    public void onlySubscribedUidsOfAnotherRoomArePlayedUntilUnsubscribed() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r2", "bob", false, true);
        ShadowThunderNative.remotePublish("r2", "carol", false, true);
        // r1 is the joined room, so a subscription there is refused with -1.
        assertEquals(-1, engine.addSubscribe("r1", "bob"));
        assertEquals(0, engine.addSubscribe("r2", "bob"));
        assertEquals(Arrays.asList("r2", "bob"), last("subscribeBroadcast"));
        idle();
        // Only bob's audio starts, reported as stopped=false; carol also publishes in r2 but is
        // not played, so one stream is started.
        assertEquals(Arrays.asList("onRemoteAudioStopped bob false"), events.of("onRemoteAudioStopped"));
        ArrayList<ThunderStream> played = (ArrayList<ThunderStream>) last("startPlayStreams").get(0);
        assertEquals("a_bob_r2", played.get(0).streamName);
        assertEquals(1, played.size());

        // Unsubscribing stops bob's stream and leaves room r2.
        assertEquals(-1, engine.removeSubscribe("r1", "bob"));
        assertEquals(0, engine.removeSubscribe("r2", "bob"));
        assertEquals("a_bob_r2", ((ArrayList<ThunderStream>) last("stopPlayStreams").get(0)).get(0).streamName);
        assertEquals(Arrays.asList("r2"), last("unSubscribeBroadcast"));
        // Subscribing again plays bob once more, making a second startPlayStreams call.
        engine.addSubscribe("r2", "bob");
        idle();
        assertEquals(2, calls("startPlayStreams").size());   //  the room's streams are played again
        assertEquals("a_bob_r2", ((ArrayList<ThunderStream>) last("startPlayStreams").get(0)).get(0).streamName);
    }

    @Test
    public void appMessagesAreSentAndReceivedWithTheSendersUid() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r1", "bob", false, true);
        idle();
        assertEquals(0, engine.sendUserAppMsgData("hi".getBytes()));
        assertEquals("hi", new String((byte[]) last("sendUserAppMsgData").get(0)));
        // A null message makes no native call, so the count stays at 1.
        engine.sendUserAppMsgData(null);
        assertEquals(1, calls("sendUserAppMsgData").size());

        // The sender is given by its number from uidNumber, and the callback reports the uid
        // string "bob" for it.
        ThunderNative.onNotification(17, new ThunderNotification.UserAppMsgData(ShadowThunderNative.uidNumber("bob"), "yo".getBytes()));
        ThunderNative.onNotification(18, new ThunderNotification.AppMsgDataFailedStatus(3));
        idle();
        assertEquals(Arrays.asList("onRecvUserAppMsgData yo bob"), events.of("onRecvUserAppMsgData"));
        assertEquals(Arrays.asList("onSendAppMsgDataFailedStatus 3"), events.of("onSendAppMsgDataFailedStatus"));
    }
}
