/*
 * Tests playing, stopping and adjusting remote audio per uid. Each test joins a room, has the
 * native shadow publish a remote user's audio, and inspects the native player calls the harness
 * records. Audio stream names follow "a_<uid>_<room>". names() pulls those names out of the stream
 * list that a recorded call took as its first argument.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.nativecore.ShadowThunderNative;

public class RemoteAudioTest extends EngineTestBase {

    /**
     * The cast takes the call's first argument to be a list of ThunderStream, and last(call) must
     * be non-null, meaning the call has already happened.
     */
    private static List<String> names(String call) {
        List<String> names = new ArrayList<>();
        for (ThunderStream stream : (ArrayList<ThunderStream>) last(call).get(0)) {
            names.add(stream.streamName);
        }
        return names;
    }

    @Test
    public void remoteAudioIsStoppedAllOrPerUidAndThePerUidChoiceWins() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r1", "bob", false, true);
        idle();
        assertEquals(Arrays.asList("onRemoteAudioStopped bob false"), events.of("onRemoteAudioStopped"));
        assertEquals(Arrays.asList("a_bob_r1"), names("startPlayStreams"));

        // Stopping all audio stops bob's playing stream. carol, published afterwards, is not
        // started, so startPlayStreams stays at one call.
        assertEquals(0, engine.stopAllRemoteAudioStreams(true));
        assertEquals(Arrays.asList("a_bob_r1"), names("stopPlayStreams"));
        ShadowThunderNative.remotePublish("r1", "carol", false, true);
        idle();
        assertEquals(1, calls("startPlayStreams").size());

        // Unmuting carol alone starts her stream even though all audio is still stopped: the
        // per-uid choice wins over the global one.
        assertEquals(0, engine.stopRemoteAudioStream("carol", false));
        assertEquals(Arrays.asList("a_carol_r1"), names("startPlayStreams"));
        assertEquals(0, engine.stopRemoteAudioStream("carol", true));
        assertEquals(Arrays.asList("a_carol_r1"), names("stopPlayStreams"));

        // Resuming all audio restarts both streams in one call, bob then carol; carol's own stop
        // at the line above is overridden.
        assertEquals(0, engine.stopAllRemoteAudioStreams(false));
        assertEquals(Arrays.asList("a_bob_r1", "a_carol_r1"), names("startPlayStreams"));
    }

    @Test
    public void volumesPositionAndLoudspeakerGoToTheStreamOfTheUid() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r1", "bob", false, true);
        idle();
        long bob = ShadowThunderNative.uidNumber("bob");

        assertEquals(0, engine.setRemoteAudioStreamsVolume("bob", 40));
        assertEquals(bob, ((ThunderStream) last("setPlayVolume").get(1)).speakerUid);
        // -2 is returned for a uid that has no stream in the room, for volume and position alike.
        assertEquals(-2, engine.setRemoteAudioStreamsVolume("nobody", 40));
        assertEquals(0, engine.setRemoteUidVoicePosition("bob", 90, 50));
        // The first two recorded arguments are the position values passed in, 90 and 50.
        assertEquals(Arrays.asList(90, 50), last("setRemoteUidVoicePosition").subList(0, 2));
        assertEquals(-2, engine.setRemoteUidVoicePosition("nobody", 90, 50));
        assertEquals(0, engine.setLoudSpeakerVolume(70));
        assertEquals(70, last("setSpeakerVolume").get(0));

        assertEquals(0, engine.enableLoudspeaker(true));
        assertTrue(engine.isLoudspeakerEnabled());
    }

    @Test
    public void thunderModeMutesThroughThePlayer() {
        engine.setRoomConfig(2, 0);
        // In Thunder mode, setting a volume before joining is refused with -1.
        assertEquals(-1, engine.setRemoteAudioStreamsVolume("bob", 40));
        engine.joinRoom(null, "r1", "alice");
        idle();
        engine.stopAllRemoteAudioStreams(true);
        // In Thunder mode, stopping all audio goes through enableAllMute rather than
        // stopPlayStreams.
        assertEquals(true, last("enableAllMute").get(0));
        // Maps 77 to "bob" so that the per-uid mute below can find a stream whose speakerUid is
        // 77.
        ThunderNative.onNotification(9, new ThunderNotification.UidInt2String(77, "bob", true));
        idle();
        engine.stopRemoteAudioStream("bob", true);
        assertEquals(Arrays.asList(true, "bob"), last("enableMuteByUid"));
        assertEquals(true, last("enableMuteStream").get(0));
        assertEquals(77, ((ThunderStream) last("enableMuteStream").get(1)).speakerUid);
    }
}
