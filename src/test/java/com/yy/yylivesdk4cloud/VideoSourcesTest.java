/*
 * Checks that the engine's video entry points reach the native layer with the expected arguments,
 * by reading back the recorded native calls. One test registers face, texture, capture and decode
 * observers, then changes the room config. Another writes a real PNG and checks watermark sizing
 * and refusals. The last checks which capture object is attached for custom, screen and default
 * sources, and that turning video on after a join never starts a preview.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.IVideoDecodeObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class VideoSourcesTest extends EngineTestBase {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the watermark PNG
     * never outlives its test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoObserversReachTheNativeCoreOutsideThunderMode() {
        // Empty implementations are enough because the test only checks that these same instances
        // arrive at the native setters; nothing calls them.
        IFaceDetection face = new IFaceDetection() {};
        IGPUProcess gpu = new IGPUProcess() {};
        IVideoCaptureObserver capture = (width, height, data, dataSize, imageFormat) -> {};
        IVideoDecodeObserver decode = (uid, width, height, data, dataSize, renderTimeMs) -> {};
        // Each registration reports success with 0 under the default room config.
        assertEquals(0, engine.registerFaceDetection(face));
        assertEquals(0, engine.registerVideoCaptureTextureObserver(gpu));
        assertEquals(0, engine.registerVideoCaptureFrameObserver(capture));
        assertEquals(0, engine.registerVideoDecodeFrameObserver("bob", decode));
        // assertEquals falls back to identity for these anonymous objects, so the native side must
        // receive the caller's instance, not a wrapper.
        assertEquals(face, last("setFaceDetection").get(0));
        assertEquals(gpu, last("setGPUProcess").get(0));
        assertEquals(capture, last("setVideoCaptureObserver").get(0));
        // The decode observer is registered per uid, so its native call carries the uid followed
        // by the observer.
        assertEquals(Arrays.asList("bob", decode), last("setVideoDecodeObserver"));

        engine.setRoomConfig(2, 0);
        // After setRoomConfig(2, 0), the same decode registration is refused with -2.
        assertEquals(-2, engine.registerVideoDecodeFrameObserver("bob", decode));
    }

    @Test
    public void watermarkIsScaledToItsSizeAndZeroSizeIsRefused() throws Exception {
        File png = folder.newFile("mark.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 200x100 bitmap gives the watermark decode a real image, so the sizes can be
            // checked after scaling.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThunderBoltImage image = new ThunderBoltImage();
        image.url = png.getPath();
        image.x = 10;
        image.y = 20;
        // Width and height have not been set yet, so the call is refused before any decode.
        assertEquals(-1, engine.setVideoWatermark(image));
        image.width = 100;
        image.height = 25;    //  scale factors 0.5 and 0.25
        ShadowBitmapFactory.setAllowInvalidImageData(false);   //  as on a device, a missing file decodes to null
        image.url = png.getPath() + ".missing";
        assertEquals(-1, engine.setVideoWatermark(image));
        // A failed decode must not reach the native setter, so no setWatermark call is recorded at
        // all.
        assertNull(last("setWatermark"));
        image.url = png.getPath();
        assertEquals(0, engine.setVideoWatermark(image));
        Bitmap placed = (Bitmap) last("setWatermark").get(2);
        // The position passes through unchanged at (10, 20), while the bitmap shrinks from 200x100
        // to 200*0.5 = 100 by 100*0.25 = 25.
        assertEquals(Arrays.asList(10, 20, 100, 25), Arrays.asList(last("setWatermark").get(0), last("setWatermark").get(1), placed.getWidth(), placed.getHeight()));

        assertEquals(0, engine.setVideoWatermark(null));
        // A null image clears the watermark: the call still succeeds and the native side receives
        // (0, 0, null).
        assertEquals(Arrays.asList(0, 0, null), last("setWatermark"));
    }

    @Test
    public void customAndScreenSourcesReplaceTheCameraAndPublishWithoutPreview() {
        ThunderCustomVideoSource custom = new ThunderCustomVideoSource();
        assertEquals(0, engine.setCustomVideoSource(custom));
        // The custom source is wrapped in a new capture object, fetched here from the attach call,
        // whose config is the source itself.
        ThunderVideoCapture capture = (ThunderVideoCapture) last("attachVideoCapture").get(0);
        assertEquals(custom, capture.getCaptureConfig());
        custom.pushVideoFrame(new byte[12], 4, 2, 33);
        // The expected 33L must be a Long to match the widened timestamp; the frame bytes at index
        // 1 are not compared.
        assertEquals(Arrays.asList(capture, 4, 2, 33L), Arrays.asList(last("pushCustomVideoFrame").get(0),
                last("pushCustomVideoFrame").get(2), last("pushCustomVideoFrame").get(3), last("pushCustomVideoFrame").get(4)));

        join("r1", "alice");
        engine.enableVideoEngine();
        assertEquals(true, last("setVideoEnable").get(0));

        ScreenRecordSource screen = new ScreenRecordSource();
        engine.setCustomVideoSource(screen);
        // A screen source attaches its own capture object instead of a new wrapper.
        assertEquals(screen.mScreenCapture, last("attachVideoCapture").get(0));
        engine.setCustomVideoSource(null);
        // Clearing the source puts the publisher's default camera back.
        assertEquals(ThunderAPI.sharedInstance().getPublisher().getDefaultCamera(), last("attachVideoCapture").get(0));
        // No step of this test, including enabling video in a joined room, may have started a
        // preview.
        assertNull(last("startVideoPreview"));
    }
}
