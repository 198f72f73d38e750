package com.yy.yylivesdk4cloud;

import com.yy.yylivesdk4cloud.helper.ThunderNative;

/**
 * A video source of the app's own, set with ThunderEngine.setCustomVideoSource. The app pushes
 * its frames (NV21) with pushVideoFrame; they are published while the source is attached.
 */
public class ThunderCustomVideoSource {
    ThunderVideoCapture mCapture = null;    //  挂载时的采集对象

    public void pushVideoFrame(byte[] data, int width, int height, long timeStamp) {
        // The field is read once, so it cannot become null between the check and the call.
        ThunderVideoCapture capture = mCapture;
        // Frames pushed while no capture is attached are dropped without notice.
        if (capture != null) {
            ThunderNative.pushCustomVideoFrame(capture, data, width, height, timeStamp);
        }
    }
}
