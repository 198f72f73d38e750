package com.yy.yylivesdk4cloud;

/**
 * The default camera's capture settings.
 */
public class ThunderPreviewConfig {
    /**
     * ThunderPublishRoomImp.setCameraPosition writes this before the native call.
     */
    public int cameraPosition = 0;          //  0：前置，1：后置
    public int captureOrientation = 0;      //  采集方向
}
