package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that the native core draws the local preview into.
 */
public class ThunderPreviewView extends FrameLayout {
    /**
     * Adds nothing to FrameLayout; it is passed to setLocalVideoView for the local preview.
     */
    public ThunderPreviewView(Context context) {
        super(context);
    }
}
