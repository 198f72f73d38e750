package com.yy.yylivesdk4cloud;

/**
 * The device camera, captured by the native core with its ThunderPreviewConfig.
 */
public class ThunderDefaultCamera implements ThunderVideoCapture {
    private final ThunderPreviewConfig mConfig = new ThunderPreviewConfig();

    @Override
    public ThunderPreviewConfig getCaptureConfig() {
        // The same mutable config is returned each time; setCameraPosition writes its position
        // into it.
        return mConfig;
    }
}
