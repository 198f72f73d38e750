package com.yy.yylivesdk4cloud;

/**
 * A custom source for the screen: the app pushes the frames of its screen recording. It keeps
 * one capture, which setCustomVideoSource attaches each time.
 */
public class ScreenRecordSource extends ThunderCustomVideoSource {
    /**
     * Superclass fields are set first, so this link to mCapture is not cleared afterwards.
     */
    public final ThunderVideoCapture mScreenCapture = new ExternalVideoSource(this);
}
