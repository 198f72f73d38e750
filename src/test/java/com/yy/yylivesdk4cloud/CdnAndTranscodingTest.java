/*
 * Tests CDN publishing of the origin stream and of transcoding tasks. Origin URLs are kept as a
 * set that is sent whole through updatePublishStreamUrl. Notifications of type 32 become
 * onPublishStreamToCDNStatus callbacks only for a URL in that set, and only when its status
 * changes. A transcoding task is sent as a map from task id to LiveTranscodingParams through
 * updateTranscodingParams, and the users in its layout decide which rooms are subscribed and which
 * user streams are reported. idle() runs the callbacks posted to the main looper before events are
 * read.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.serviceConfig.TranscodingConfigManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import stub.nativecore.ShadowThunderNative;

public class CdnAndTranscodingTest extends EngineTestBase {

    /**
     * Reads the first argument of the latest updateTranscodingParams call as the task map and
     * returns the entry for taskId; if no such call was made, last returns null and this throws.
     */
    private static LiveTranscodingParams sentTask(String taskId) {
        return ((HashMap<String, LiveTranscodingParams>) last("updateTranscodingParams").get(0)).get(taskId);
    }

    @Test
    public void originUrlsAreKeptAndEachStatusChangeOfAKnownUrlIsReported() {
        join("r1", "alice");
        assertEquals(0, engine.addPublishOriginStreamUrl("rtmp://a"));
        // A duplicate URL returns -1, and the set that was sent holds it once.
        assertEquals(-1, engine.addPublishOriginStreamUrl("rtmp://a"));
        assertEquals(new HashSet<>(Arrays.asList("rtmp://a")), last("updatePublishStreamUrl").get(0));

        // Four statuses are sent: a/0, a/0 again, b/1 and a/3. Only "a 0" and "a 3" are expected:
        // the repeat of 0 is not reported, and b was never added.
        for (Object[] status : new Object[][] {{"rtmp://a", 0}, {"rtmp://a", 0}, {"rtmp://b", 1}, {"rtmp://a", 3}}) {
            ThunderNative.onNotification(32, new ThunderNotification.RtmpStreamNotify2Service((String) status[0], (Integer) status[1]));
        }
        idle();
        assertEquals(Arrays.asList("onPublishStreamToCDNStatus rtmp://a 0", "onPublishStreamToCDNStatus rtmp://a 3"),
                events.of("onPublishStreamToCDNStatus"));

        // Removal succeeds once and then returns -1; once the empty set has been sent, a later
        // status for a is not reported, so the count stays at 2.
        assertEquals(0, engine.removePublishOriginStreamUrl("rtmp://a"));
        assertEquals(-1, engine.removePublishOriginStreamUrl("rtmp://a"));
        assertEquals(Collections.emptySet(), last("updatePublishStreamUrl").get(0));
        ThunderNative.onNotification(32, new ThunderNotification.RtmpStreamNotify2Service("rtmp://a", 5));
        idle();
        assertEquals(2, events.of("onPublishStreamToCDNStatus").size());
    }

    @Test
    public void transcodingUrlsNeedAValidTaskId() {
        // "task-1", which has a hyphen, and a 22-character id are both refused with -2; removing a
        // URL from a task that has none gives -3.
        assertEquals(-2, engine.addPublishTranscodingStreamUrl("task-1", "rtmp://t"));
        assertEquals(-2, engine.addPublishTranscodingStreamUrl("t123456789012345678901", "rtmp://t"));
        assertEquals(-3, engine.removePublishTranscodingStreamUrl("task1", "rtmp://t"));
        // A URL can be added before the task has a layout, but no task update is sent until
        // setLiveTranscodingTask; a repeat add gives -1.
        assertEquals(0, engine.addPublishTranscodingStreamUrl("task1", "rtmp://t"));
        assertEquals(-1, engine.addPublishTranscodingStreamUrl("task1", "rtmp://t"));
        assertNull(last("updateTranscodingParams"));
        // An empty task id gives -2. Removing task1 gives -3 even though it holds a URL, because
        // no layout was set for it.
        assertEquals(-2, engine.setLiveTranscodingTask("", new LiveTranscoding()));
        assertEquals(-3, engine.removeLiveTranscodingTask("task1"));
    }

    @Test
    public void aTaskCarriesItsModesConfigUrlsAndFollowsItsLayoutUsersStreams() {
        // The mode 5 config is registered before the task is set, and the sent task carries that
        // config string.
        TranscodingConfigManager.instance().setTranscodingCfg(5, "{\"fps\":15}");
        join("r1", "alice");
        engine.addPublishTranscodingStreamUrl("task1", "rtmp://t");
        // bob first publishes with the first flag false, which yields only the a_bob_r2 stream;
        // the later call with both flags true switches the reported set to v_bob_r2.
        ShadowThunderNative.remotePublish("r2", "bob", false, true);
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.setTransCodingMode(5);
        transcoding.addUser(new LiveTranscoding.TranscodingUser("bob", "r2"));
        assertEquals(0, engine.setLiveTranscodingTask("task1", transcoding));

        assertEquals("{\"fps\":15}", sentTask("task1").transcodingCofig);
        assertEquals(new HashSet<>(Arrays.asList("rtmp://t")), sentTask("task1").transcodingStreamUrls);
        // bob is in r2, a room that was not joined, so setting the task subscribes to that room
        // with room and then uid.
        assertEquals(Arrays.asList("r2", "bob"), last("subscribeBroadcast"));
        idle();
        assertEquals(new HashSet<>(Arrays.asList("a_bob_r2")), last("updateTranscodingUserStreams").get(0));
        ShadowThunderNative.remotePublish("r2", "bob", true, true);
        idle();
        assertEquals(new HashSet<>(Arrays.asList("v_bob_r2")), last("updateTranscodingUserStreams").get(0));
        // Adding a URL to a task that already has a layout resends the task, now with both URLs.
        assertEquals(0, engine.addPublishTranscodingStreamUrl("task1", "rtmp://u"));
        assertEquals(2, sentTask("task1").transcodingStreamUrls.size());

        // task2 follows r2 through carol. Narrowing task1 to alice in r1 therefore leaves r2
        // subscribed, and only removing task2 unsubscribes it.
        LiveTranscoding withCarol = new LiveTranscoding();
        withCarol.addUser(new LiveTranscoding.TranscodingUser("carol", "r2"));
        engine.setLiveTranscodingTask("task2", withCarol);
        LiveTranscoding alone = new LiveTranscoding();
        alone.addUser(new LiveTranscoding.TranscodingUser("alice", "r1"));
        assertEquals(0, engine.setLiveTranscodingTask("task1", alone));
        assertNull(last("unSubscribeBroadcast"));   //  carol@r2 is still followed
        assertEquals("[alice@r1]", sentTask("task1").userToString());
        engine.removeLiveTranscodingTask("task2");
        assertEquals(Arrays.asList("r2"), last("unSubscribeBroadcast"));

        // Removing a task sends its entry with a null layout; a second removal gives -3.
        assertEquals(0, engine.removeLiveTranscodingTask("task1"));
        assertNull(sentTask("task1").usersLayout);
        assertEquals(-3, engine.removeLiveTranscodingTask("task1"));
    }
}
