package com.yy.yylivesdk4cloud;

/**
 * A local video source that the publish room attaches: the default camera, an app's custom
 * source or the screen. The native core reads its capture config when capturing starts.
 */
public interface ThunderVideoCapture {
    /**
     * Typed as Object, so this interface fixes no config class.
     */
    Object getCaptureConfig();
}
