/*
 * Tests binding a ThunderPlayerView to a remote user's video through a ThunderVideoCanvas,
 * stopping and resuming remote video, and reporting video size and first frame. A canvas may be
 * set before or after the user's video is published. The engine attaches, detaches or moves the
 * view by restarting play streams, which the tests see in the recorded startPlayStreams and
 * stopPlayStreams calls. Video stream names follow "v_<uid>_<room>".
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stub.nativecore.ShadowThunderNative;

public class RemoteVideoTest extends EngineTestBase {
    /**
     * One view is shared by every canvas in a test, so giving it to carol must take it away from
     * bob.
     */
    private final Object mView = new ThunderPlayerView(RuntimeEnvironment.getApplication());

    /**
     * Asserts that the last call carried exactly one stream and returns it.
     */
    private static ThunderStream lastStream(String call) {
        ArrayList<ThunderStream> streams = (ArrayList<ThunderStream>) last(call).get(0);
        assertEquals(1, streams.size());
        return streams.get(0);
    }

    @Test
    public void aCanvasBindsItsViewToTheUsersVideoBeforeOrAfterItArrives() {
        join("r1", "alice");
        // The canvas is set before bob publishes; its view and scale mode 2 appear on the stream
        // started when his video arrives.
        assertEquals(0, engine.setRemoteVideoCanvas(new ThunderVideoCanvas(mView, 2, "bob")));
        ShadowThunderNative.remotePublish("r1", "bob", true, true);
        idle();
        assertEquals(Arrays.asList("onRemoteVideoStopped bob false"), events.of("onRemoteVideoStopped"));
        assertEquals(mView, lastStream("startPlayStreams").toView);
        assertEquals(2, lastStream("startPlayStreams").scaleMode);

        ShadowThunderNative.remotePublish("r1", "carol", true, true);
        idle();
        assertNull(lastStream("startPlayStreams").toView);
        assertEquals(0, engine.setRemoteVideoCanvas(new ThunderVideoCanvas(mView, 1, "carol")));
        //  bob lets go of the view (restarted without it), then carol is restarted into it.
        assertEquals("v_carol_r1", lastStream("startPlayStreams").streamName);
        assertEquals(mView, lastStream("startPlayStreams").toView);
        // Calls 0 and 1 are the first plays of bob and carol, so call 2 is bob's restart, the one
        // without the view.
        ThunderStream bob = (ThunderStream) ((ArrayList<?>) calls("startPlayStreams").get(2)[0]).get(0);
        assertEquals("v_bob_r1", bob.streamName);
        assertNull(bob.toView);

        // The mode change goes to the view at once through setPlayViewScaleMode with the view and
        // 0.
        assertEquals(0, engine.setRemoteCanvasScaleMode("carol", 0));
        assertEquals(Arrays.asList(mView, 0), last("setPlayViewScaleMode"));
        // Unpublishing and republishing carol's video makes the engine start her stream again from
        // its stored canvas.
        ShadowThunderNative.remotePublish("r1", "carol", true, false);
        ShadowThunderNative.remotePublish("r1", "carol", true, true);
        idle();
        assertEquals(0, lastStream("startPlayStreams").scaleMode);   //  the mode is kept for a later start
        // A null canvas is refused with -1.
        assertEquals(-1, engine.setRemoteVideoCanvas(null));
    }

    @Test
    public void remoteVideoIsStoppedPerUidOrAllAndResumedIntoItsCanvas() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r1", "bob", true, true);
        idle();
        engine.setRemoteVideoCanvas(new ThunderVideoCanvas(mView, 2, "bob"));
        assertEquals(0, engine.stopRemoteVideoStream("bob", true));
        assertEquals("v_bob_r1", lastStream("stopPlayStreams").streamName);
        // Starts counted before bob's audio is published; that publish and the resume below each
        // add one start.
        int starts = calls("startPlayStreams").size();
        // This publishes bob's audio; his stopped video is not restarted, so the latest start is
        // the audio stream.
        ShadowThunderNative.remotePublish("r1", "bob", false, true);
        idle();
        assertEquals("a_bob_r1", lastStream("startPlayStreams").streamName);

        assertEquals(0, engine.stopAllRemoteVideoStreams(false));
        assertEquals(mView, lastStream("startPlayStreams").toView);
        // Resuming all video restarts bob's video into the view, the second start after the count
        // taken above.
        assertEquals(starts + 2, calls("startPlayStreams").size());
        assertEquals(0, engine.stopAllRemoteVideoStreams(true));
        assertEquals("v_bob_r1", lastStream("stopPlayStreams").streamName);

        ShadowThunderNative.remotePublish("r1", "bob", true, false);
        idle();
        // Unpublishing bob's video reports "true", after the "false" from when it arrived.
        assertEquals(Arrays.asList("onRemoteVideoStopped bob false", "onRemoteVideoStopped bob true"), events.of("onRemoteVideoStopped"));
    }

    @Test
    public void videoSizeAndFirstFrameAreReportedForThePlayingStream() {
        join("r1", "alice");
        ShadowThunderNative.remotePublish("r1", "bob", true, true);
        idle();
        ThunderStream playing = lastStream("startPlayStreams");
        // Both notifications carry the stream that is actually playing, so the engine can match
        // them to bob. The size from the first is repeated in the play event raised by the status
        // 4 notification.
        ThunderNative.onNotification(13, new ThunderNotification.ResolutionChangeInfo(playing, 640, 360));
        ThunderNative.onNotification(2, new ThunderNotification.PlayStatusInfo(playing, 4));
        idle();
        assertEquals(Arrays.asList("onVideoSizeChanged bob 640 360"), events.of("onVideoSizeChanged"));
        assertEquals(Arrays.asList("onRemoteVideoPlay bob 640 360"), events.of("onRemoteVideoPlay"));
    }
}
