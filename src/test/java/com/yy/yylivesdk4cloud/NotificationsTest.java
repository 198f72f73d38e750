/*
 * Tests how native notifications turn into app events by calling ThunderNative.onNotification with
 * a numeric type and a notification object. idle() then drains the main looper on which events are
 * delivered. Most tests first join "r1" and have the native shadow publish "bob", so bob has a
 * numeric uid. That mapping decides whether notifications keyed by number reach the app, and under
 * which string uid. Recorded events are compared as "name args" strings.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import stub.nativecore.ShadowThunderNative;

public class NotificationsTest extends EngineTestBase {
    /**
     * Number the shadow assigned to "bob", set by joinWithBob and used to key notifications for
     * that user.
     */
    private long mBob;

    private void joinWithBob(String uid) {
        join("r1", uid);
        ShadowThunderNative.remotePublish("r1", "bob", false, true);
        idle();
        mBob = ShadowThunderNative.uidNumber("bob");
    }

    /**
     * Posts every notification under the same type in order, then idles once so all of them are
     * delivered before the caller asserts.
     */
    private static void send(int type, Object... notifications) {
        for (Object notification : notifications) {
            ThunderNative.onNotification(type, notification);
        }
        idle();
    }

    @Test
    public void firstFramesAndVolumesOfMappedSpeakers() {
        joinWithBob("alice");
        // Video and audio statuses of 0 each give one first-frame event; the second audio status,
        // 1, adds nothing, so both counts stay at 1.
        send(0, new ThunderNotification.PublishStatusInfo("v", true, 0), new ThunderNotification.PublishStatusInfo("a", false, 0),
                new ThunderNotification.PublishStatusInfo("a", false, 1));
        assertEquals(1, events.of("onFirstLocalVideoFrameSent").size());
        assertEquals(1, events.of("onFirstLocalAudioFrameSent").size());

        send(4, new ThunderNotification.ThunderAudioCaptureVolume(50, 7, 80));
        assertEquals(Arrays.asList("onCaptureVolumeIndication 50 7 80"), events.of("onCaptureVolumeIndication"));

        HashMap<Long, ThunderNotification.ThunderVolumeInfo> volumes = new HashMap<>();
        // The volume info lists bob and the unmapped number 999; only bob is named in the event,
        // giving "bob:30 30".
        volumes.put(mBob, new ThunderNotification.ThunderVolumeInfo(Arrays.asList(mBob, 999L), 30, 5));
        send(5, new ThunderNotification.AudioVolumeInfo(volumes));
        assertEquals(Arrays.asList("onPlayVolumeIndication bob:30 30"), events.of("onPlayVolumeIndication"));
    }

    @Test
    public void authResultsTrackTheBanAndAskForTokens() {
        engine.joinRoom("tok".getBytes(), "r1", "alice");
        idle();
        // Of these five results, the expected events show a ban set and later cleared, one token
        // request, and one expiry warning carrying the join token "tok". Each result also gives
        // its own onSdkAuthResult.
        for (int result : new int[] {10008, 0, 0, 10005, 10007}) {
            send(7, new ThunderNotification.SdkAuthResult(1001, 1, result));
        }
        send(6, new ThunderNotification.BizAuthResult(true, null, null, 4));
        assertEquals(Arrays.asList("onUserBanned true", "onUserBanned false"), events.of("onUserBanned"));
        assertEquals(5, events.of("onSdkAuthResult").size());
        assertEquals(1, events.of("onTokenRequested").size());
        assertEquals(Arrays.asList("onTokenWillExpire tok"), events.of("onTokenWillExpire"));
        assertEquals(Arrays.asList("onBizAuthResult true 4"), events.of("onBizAuthResult"));
    }

    @Test
    public void audioDataIsDeliveredOnlyForMappedUidsIn64BitMode() {
        joinWithBob("alice");
        send(14, new ThunderNotification.AudioDataInfo(mBob, 20, 1, 2, "pcm".getBytes()),
                new ThunderNotification.AudioDataInfo(999L, 20, 1, 2, "x".getBytes()));
        // The false flag removes bob's mapping, so the data sent next is dropped. The single
        // expected event comes from the first send, and 999 never maps to anyone.
        send(9, new ThunderNotification.UidInt2String(mBob, "bob", false));
        send(14, new ThunderNotification.AudioDataInfo(mBob, 20, 1, 2, "pcm".getBytes()));
        assertEquals(Arrays.asList("onAudioPlayData pcm 1 2 bob"), events.of("onAudioPlayData"));

        send(15, new ThunderNotification.AudioPlaySpectrumData("sp".getBytes()));
        send(16, new ThunderNotification.AudioCapturePcmData("cap".getBytes(), 16000, 1));
        send(19, new ThunderNotification.AudioRenderPcmData("ren".getBytes(), 20, 44100, 2));
        assertEquals(Arrays.asList("onAudioPlaySpectrumData sp"), events.of("onAudioPlaySpectrumData"));
        // The number after the data is its byte length, 3 for "cap" and "ren", followed by the
        // notification's own fields.
        assertEquals(Arrays.asList("onAudioCapturePcmData cap 3 16000 1"), events.of("onAudioCapturePcmData"));
        assertEquals(Arrays.asList("onAudioRenderPcmData ren 3 20 44100 2"), events.of("onAudioRenderPcmData"));

        //  A string uid given a second number keeps it when the first number is removed.
        send(9, new ThunderNotification.UidInt2String(501, "ray", true), new ThunderNotification.UidInt2String(502, "ray", true),
                new ThunderNotification.UidInt2String(501, "ray", false));
        // After 501 is removed, "ray" still resolves to 502, as the speakerUid of the stream
        // passed to setPlayVolume shows.
        assertEquals(0, engine.setRemoteAudioStreamsVolume("ray", 20));
        assertEquals(502, ((ThunderStream) last("setPlayVolume").get(1)).speakerUid);
    }

    @Test
    public void userEventsAreForwardedInThunderModeOnlyAndQualityAndStatsAlways() {
        joinWithBob("alice");
        send(28, new ThunderNotification.UserJoined("bob"));
        // In the default mode a user-joined notification gives no event, while quality and stats
        // below are forwarded.
        assertTrue(events.of("onUserJoined").isEmpty());
        send(30, new ThunderNotification.NetworkQuality("bob", 1, 2));
        send(31, new ThunderNotification.RoomStats(5, 100, 200));
        assertEquals(Arrays.asList("onNetworkQuality bob 1 2"), events.of("onNetworkQuality"));
        // RoomStats(5, 100, 200) is reported as "100 200"; its first field does not appear in the
        // event.
        assertEquals(Arrays.asList("onRoomStats 100 200"), events.of("onRoomStats"));
        engine.leaveRoom();

        // Mode 2 switches the engine to Thunder mode before joining, so user joined, muted and
        // offline notifications are forwarded.
        engine.setRoomConfig(2, 0);
        engine.joinRoom(null, "r1", "alice");
        idle();
        send(28, new ThunderNotification.UserJoined("carol"));
        send(27, new ThunderNotification.UserMuteAudio("carol", true));
        send(29, new ThunderNotification.UserOffline("carol", 1));
        assertEquals(Arrays.asList("onUserJoined carol"), events.of("onUserJoined"));
        // bob's "false" comes from the first join's publish; carol's "true" comes from the
        // UserMuteAudio notification.
        assertEquals(Arrays.asList("onRemoteAudioStopped bob false", "onRemoteAudioStopped carol true"), events.of("onRemoteAudioStopped"));
        assertEquals(Arrays.asList("onUserOffline carol 1"), events.of("onUserOffline"));
    }

    @Test
    public void notificationsBeforeAnyHandlerIsRegisteredAreDropped() {
        // Without a join beforehand, the quality notification yields no event.
        send(30, new ThunderNotification.NetworkQuality("bob", 1, 2));
        assertTrue(events.of("onNetworkQuality").isEmpty());
    }
}
