package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view that the native core draws a remote user's video into.
 */
public class ThunderPlayerView extends FrameLayout {
    /**
     * Adds nothing to FrameLayout; only its type marks it as a remote video target.
     */
    public ThunderPlayerView(Context context) {
        super(context);
    }
}
