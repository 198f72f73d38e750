/*
 * Runs the app's flow once and prints the return value of each step instead of asserting it. A
 * config service is started from a JSON file, and its URL is placed in a system property before
 * the engine is created. A printing EventLog is passed to the engine, so each callback also
 * appears on the console. Between steps, idle() runs the work posted to the main looper. The flow
 * ends by leaving the room, destroying the engine, stopping the service and clearing the property.
 */
package com.yy.yylivesdk4cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yy.yylivesdk4cloud.video.serviceConfig.ArgoServiceImp;
import com.yy.yylivesdk4cloud.video.serviceConfig.TranscodingConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.argo.ConfigService;
import stub.nativecore.ShadowThunderNative;

/**
 * The app's part, under Robolectric with the stand-ins of stubs/: join a room, hear and see a
 * remote user, publish to a CDN and transcode, leave. Run with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The service serves this JSON file, and its URL is set as a system property before
        // createEngine runs.
        ConfigService argo = new ConfigService(new File("stubs/core/argo-config.json"));
        System.setProperty(ArgoServiceImp.URL_PROPERTY, argo.url());
        Context context = RuntimeEnvironment.getApplication();

        ThunderEngine engine = ThunderEngine.createEngine(context, "1001", 0, new EventLog(true));
        System.out.println("version " + ThunderEngine.getVersion());
        System.out.println("joinRoom " + engine.joinRoom(null, "room1", "alice"));
        // Running the main looper lets the join's answers arrive before the audio engine is
        // enabled.
        idle();
        System.out.println("enableAudioEngine " + engine.enableAudioEngine());

        // bob publishes twice in room1, with the first flag false and then true, so the room has
        // both his audio and his video before they are played.
        ShadowThunderNative.remotePublish("room1", "bob", false, true);
        ShadowThunderNative.remotePublish("room1", "bob", true, true);
        idle();
        // The type 2 renderer view becomes bob's remote canvas.
        Object view = engine.CreateRendererView(context, 2);
        System.out.println("setRemoteVideoCanvas " + engine.setRemoteVideoCanvas(new ThunderVideoCanvas(view, 1, "bob")));
        System.out.println("stopRemoteAudioStream bob " + engine.stopRemoteAudioStream("bob", true));
        System.out.println("resume bob's audio " + engine.stopRemoteAudioStream("bob", false));

        System.out.println("addPublishOriginStreamUrl " + engine.addPublishOriginStreamUrl("rtmp://cdn.invalid/live/alice"));
        // Polls at most 100 times, 50 ms apart, for about 5 s in all, for the mode 1 config; the
        // run continues even if the config is still null.
        for (int i = 0; i < 100 && TranscodingConfigManager.instance().getTranscodingCfgByMode(1) == null; i++) {
            Thread.sleep(50);    //  the config service's answer comes off the main thread
        }
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.setTransCodingMode(1);
        transcoding.addUser(new LiveTranscoding.TranscodingUser("alice", "room1"));
        transcoding.addUser(new LiveTranscoding.TranscodingUser("bob", "room1"));
        System.out.println("setLiveTranscodingTask " + engine.setLiveTranscodingTask("task1", transcoding));
        // The URL is added after the layout is set, so this add resends task1, and the latest
        // update holds both the users and the URL.
        System.out.println("addPublishTranscodingStreamUrl " + engine.addPublishTranscodingStreamUrl("task1", "rtmp://cdn.invalid/live/mix"));
        // Reads task1 from the latest task map that was sent; this throws if no update was sent.
        LiveTranscodingParams params = ((java.util.HashMap<String, LiveTranscodingParams>)
                ShadowThunderNative.last("updateTranscodingParams").get(0)).get("task1");
        System.out.println("transcoding task1: users " + params.userToString() + " config " + params.transcodingCofig
                + " urls " + params.transcodingStreamUrls);
        idle();

        System.out.println("leaveRoom " + engine.leaveRoom());
        ThunderEngine.destroyEngine();
        idle();
        argo.stop();
        // The property is cleared because system properties are global to the JVM and would
        // otherwise stay set for later tests.
        System.clearProperty(ArgoServiceImp.URL_PROPERTY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
