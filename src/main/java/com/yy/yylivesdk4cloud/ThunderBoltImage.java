package com.yy.yylivesdk4cloud;

/**
 * A watermark: the image file at url, drawn at (x, y) scaled to width x height.
 */
public class ThunderBoltImage {
    /**
     * Every field starts at zero or empty until the caller sets it.
     */
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public String url = "";
}
