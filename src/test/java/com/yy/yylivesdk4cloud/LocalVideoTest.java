/*
 * Tests local video: renderer views, encoder config, canvas, preview, publishing, the capture
 * switch, the camera and mirror modes. The main rule tested is that stopping the preview while
 * publishing keeps the native preview running: it calls stopAndRecoverVideoEncode(true), and the
 * next startVideoPreview recovers with false instead of starting anew. camera() reads the default
 * camera of the shared publisher, so tests can inspect and change its capture config.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.stream.Collectors;

public class LocalVideoTest extends EngineTestBase {

    private ThunderDefaultCamera camera() {
        return ThunderAPI.sharedInstance().getPublisher().getDefaultCamera();
    }

    @Test
    public void previewIsPublishedAndStoppingItOnlyReleasesTheCamera() {
        // Type 2 gives a ThunderPlayerView, type 3 gives null, and a type 1 view is used as the
        // local canvas.
        assertTrue(engine.CreateRendererView(RuntimeEnvironment.getApplication(), 2) instanceof ThunderPlayerView);
        assertNull(engine.CreateRendererView(RuntimeEnvironment.getApplication(), 3));
        Object view = engine.CreateRendererView(RuntimeEnvironment.getApplication(), 1);
        ThunderVideoEncoderConfiguration config = new ThunderVideoEncoderConfiguration();
        config.playType = 1;
        config.publishMode = 4;
        assertEquals(0, engine.setVideoEncoderConfig(config));
        // playType and publishMode are forwarded in this order, and startVideoPreview later sends
        // the same pair, 1 and 4.
        assertEquals(Arrays.asList(1, 4), last("updatePlayTypeAndPublishMode"));
        assertEquals(0, engine.setLocalVideoCanvas(new ThunderVideoCanvas(view, 0, "alice")));
        assertEquals(0, engine.setLocalCanvasScaleMode(2));
        assertEquals(2, last("setPreviewRenderMode").get(0));

        assertEquals(0, engine.startVideoPreview());
        assertEquals(Arrays.asList(1, 4), last("startVideoPreview"));
        assertEquals(view, last("setLocalVideoView").get(0));
        // Changing the canvas during preview hands the new view to the native layer right away.
        Object other = engine.CreateRendererView(RuntimeEnvironment.getApplication(), 1);
        engine.setLocalVideoCanvas(new ThunderVideoCanvas(other, 0, "alice"));
        assertEquals(other, last("setLocalVideoView").get(0));
        join("r1", "alice");
        assertEquals(0, engine.enableVideoEngine());
        assertEquals(true, last("setVideoEnable").get(0));

        // While publishing, stopping the preview only pauses the encoder (true) and makes no
        // native stopVideoPreview call; restarting recovers it (false).
        assertEquals(0, engine.stopVideoPreview());
        assertEquals(true, last("stopAndRecoverVideoEncode").get(0));
        assertNull(last("stopVideoPreview"));
        assertEquals(0, engine.startVideoPreview());
        assertEquals(false, last("stopAndRecoverVideoEncode").get(0));

        assertEquals(0, engine.stopLocalVideoStream(true));
        assertEquals(false, last("setVideoEnable").get(0));
        assertEquals(0, engine.stopLocalVideoStream(false));
        assertEquals(true, last("setVideoEnable").get(0));

        //  camera released, publishing stopped, a new preview published: stopping it releases the camera again
        engine.stopVideoPreview();
        // With the preview already paused and publishing stopped, startVideoPreview does a real
        // native start, the second one. Stopping the preview after resuming pauses the encoder
        // again, so the flags read true, false, true, true.
        engine.stopLocalVideoStream(true);
        engine.startVideoPreview();
        assertEquals(2, calls("startVideoPreview").size());
        engine.stopLocalVideoStream(false);
        engine.stopVideoPreview();
        assertEquals(Arrays.asList(true, false, true, true), calls("stopAndRecoverVideoEncode").stream().map(c -> c[0]).collect(Collectors.toList()));
    }

    @Test
    public void localCaptureSwitchedOffStopsPublishingAndBlocksPreview() {
        engine.startVideoPreview();
        join("r1", "alice");
        engine.enableVideoEngine();
        // Switching capture off stops publishing and the native preview. After that, preview and
        // resume both return -2 until capture is switched back on.
        assertEquals(0, engine.enableLocalVideoCapture(false));
        assertEquals(false, last("setVideoEnable").get(0));
        assertEquals(1, calls("stopVideoPreview").size());
        assertEquals(-2, engine.startVideoPreview());
        assertEquals(-2, engine.stopLocalVideoStream(false));

        engine.enableLocalVideoCapture(true);
        // With capture back on, the preview is allowed again and starts natively a second time.
        assertEquals(0, engine.startVideoPreview());
        assertEquals(2, calls("startVideoPreview").size());
    }

    @Test
    public void cameraSideOrientationAndMirrorModes() {
        // The back camera is position 1. Mirror mode 1 is refused with -1 on the back camera, and
        // no enableMirror call follows.
        assertEquals(0, engine.switchFrontCamera(false));
        assertEquals(1, last("setCameraPosition").get(0));
        assertEquals(1, camera().getCaptureConfig().cameraPosition);
        assertEquals(-1, engine.setLocalVideoMirrorMode(1));
        assertNull(last("enableMirror"));

        engine.switchFrontCamera(true);
        // On the front camera, mode 3 sets preview mirroring off and published mirroring on; mode
        // 4 is refused with -1.
        assertEquals(0, engine.setLocalVideoMirrorMode(3));
        assertEquals(false, last("enablePreviewMirror").get(0));
        assertEquals(true, last("enableMirror").get(0));
        assertEquals(-1, engine.setLocalVideoMirrorMode(4));
        assertEquals(0, engine.setVideoCaptureOrientation(90));
        assertEquals(90, last("setOrientation").get(0));
    }

    @Test
    public void disablingVideoResetsTheCameraAndRefusesVideoCalls() {
        engine.switchFrontCamera(false);
        camera().getCaptureConfig().captureOrientation = 1;
        // Disabling video resets the camera position and capture orientation to 0 and attaches the
        // camera again; video calls then return -2, and a second disable returns -1.
        assertEquals(0, engine.disableVideoEngine());
        assertEquals(0, camera().getCaptureConfig().cameraPosition);
        assertEquals(0, camera().getCaptureConfig().captureOrientation);
        assertEquals(camera(), last("attachVideoCapture").get(0));
        assertEquals(-2, engine.startVideoPreview());
        assertEquals(-2, engine.setVideoEncoderConfig(new ThunderVideoEncoderConfiguration()));
        assertEquals(-1, engine.disableVideoEngine());

        engine.setRoomConfig(2, 0);
        // After setRoomConfig(2, 0) with video disabled, enabling video is refused with -2.
        assertEquals(-2, engine.enableVideoEngine());
    }
}
