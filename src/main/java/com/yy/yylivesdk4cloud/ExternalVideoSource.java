package com.yy.yylivesdk4cloud;

/**
 * The capture that carries a ThunderCustomVideoSource's frames to the native core.
 */
public class ExternalVideoSource implements ThunderVideoCapture {
    private final ThunderCustomVideoSource mSource;

    public ExternalVideoSource(ThunderCustomVideoSource source) {
        mSource = source;
        // Links the source to this capture; a later capture built on the same source replaces the
        // link.
        source.mCapture = this;
    }

    @Override
    public ThunderCustomVideoSource getCaptureConfig() {
        return mSource;
    }
}
