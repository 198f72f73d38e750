/*
 * Tests joining and leaving a room: argument checks, 32- and 64-bit uids, when onJoinRoomSuccess
 * is raised, dropping the user's own streams and lists with a duplicated uid, and Thunder-mode
 * joins through the room group. Joining success waits for the mapping notification of the user's
 * own uid, type 9, which the first test holds back on the main looper and then re-sends by hand.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;

import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.helper.UidMap;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import stub.nativecore.ShadowThunderNative;

public class RoomJoinTest extends EngineTestBase {

    @Test
    public void joinSucceedsOnceTheUidMapAndStreamsArriveAndLeaveReportsIt() {
        idle();
        assertEquals(0, engine.joinRoom("t1".getBytes(), "r1", "alice"));
        //  The own uid's mapping is held back until the room's streams are in: no success before it.
        Message mapping = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        Object ownUid = mapping.obj;
        assertEquals(9, mapping.what);
        // Drops every type 9 message of that handler so the idle() below cannot deliver the
        // mapping.
        mapping.getTarget().removeMessages(9);
        idle();
        assertTrue(events.of("onJoinRoomSuccess").isEmpty());
        ThunderNative.onNotification(9, ownUid);
        idle();
        assertEquals(Arrays.asList("onJoinRoomSuccess r1 alice"), events.of("onJoinRoomSuccess"));
        assertEquals(ShadowThunderNative.uidNumber("alice"), last("setUserInfo").get(0));
        assertEquals("alice", last("joinChannel").get(1));

        engine.updateToken("t2".getBytes());
        assertEquals("t2", new String((byte[]) last("updateToken").get(0)));

        assertEquals(0, engine.leaveRoom());
        assertEquals(Arrays.asList("onLeaveRoom"), events.of("onLeaveRoom"));
        assertEquals(1, calls("leaveChannel").size());
        // Leaving clears alice's mapping, so her long uid reads 0, and a second leave returns -2.
        assertEquals(0, UidMap.getLongUid("alice"));
        assertEquals(-2, engine.leaveRoom());
    }

    @Test
    public void badRoomNamesAndUidsAreRefused() {
        // A room name with a space, or an empty one, gives -1; a uid with a character such as "!"
        // gives -2. Neither reaches joinChannel.
        assertEquals(-1, engine.joinRoom(null, "r 1", "alice"));
        assertEquals(-1, engine.joinRoom(null, "", "alice"));
        assertEquals(-2, engine.joinRoom(null, "r1", "al!ce"));
        engine.setUse64bitUid(false);
        // In 32-bit mode the uid must be decimal digits within the unsigned 32-bit range:
        // 4294967296 is one past 4294967295, which is accepted below.
        assertEquals(-2, engine.joinRoom(null, "r1", "42a"));
        assertEquals(-2, engine.joinRoom(null, "r1", "4294967296"));
        assertTrue(calls("joinChannel").isEmpty());
    }

    @Test
    public void a32BitUidJoinsWithItsNumber() {
        engine.setUse64bitUid(false);
        assertEquals(0, engine.joinRoom(null, "r1", "4294967295"));
        // In 32-bit mode joinMedia receives the uid's number as a long.
        assertEquals(4294967295L, last("joinMedia").get(0));
        idle();
        assertEquals(Arrays.asList("onJoinRoomSuccess r1 4294967295"), events.of("onJoinRoomSuccess"));
    }

    @Test
    public void ownStreamsAreNotPlayedAndADuplicatedUidDropsTheList() {
        join("r1", "alice");
        // A stream published under the user's own uid is not played and raises no event.
        ShadowThunderNative.remotePublish("r1", "alice", false, true);
        idle();
        assertTrue(events.of("onRemoteAudioStopped").isEmpty());

        // The impostor reuses alice's number under another uid. The engine reports the number and
        // string through duplicatedUid, then ignores the whole list: no event and no play.
        ThunderStream impostor = new ThunderStream();
        impostor.strUid = "mallory";
        impostor.speakerUid = ShadowThunderNative.uidNumber("alice");
        impostor.streamName = "a_mallory_r1";
        ThunderNative.onNotification(24, new ThunderNotification.StreamsNotify("r1", new ArrayList<>(Arrays.asList(impostor))));
        idle();
        assertEquals(Arrays.asList(impostor.speakerUid, "mallory"), last("duplicatedUid"));
        assertTrue(events.of("onRemoteAudioStopped").isEmpty());
        assertTrue(calls("startPlayStreams").isEmpty());
    }

    @Test
    public void thunderModeJoinsAndLeavesThroughTheRoomGroup() {
        // setRoomConfig returns the mode it was given; mode 2 joins without joinChannel.
        assertEquals(2, engine.setRoomConfig(2, 0));
        assertEquals(0, engine.joinRoom(null, "r1", "alice"));
        idle();
        assertEquals(Arrays.asList("onJoinRoomSuccess r1 alice"), events.of("onJoinRoomSuccess"));
        // The second argument of startPlayStreams is a group list; the room group is named "g_r1".
        ThunderGroup group = ((ArrayList<ThunderGroup>) last("startPlayStreams").get(1)).get(0);
        assertEquals("g_r1", group.groupName);
        assertTrue(calls("joinChannel").isEmpty());

        assertEquals(0, engine.leaveRoom());
        idle();
        assertEquals(Arrays.asList("onLeaveRoom"), events.of("onLeaveRoom"));
        // In Thunder mode, leaving goes through leaveMedia, and onLeaveRoom is raised after
        // idle().
        assertEquals(1, calls("leaveMedia").size());
    }
}
