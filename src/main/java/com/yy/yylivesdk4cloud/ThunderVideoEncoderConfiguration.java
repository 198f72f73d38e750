package com.yy.yylivesdk4cloud;

/**
 * Video publishing settings that startVideoPreview hands to the publish room.
 */
public class ThunderVideoEncoderConfiguration {
    /**
     * Both go unchanged to the two int arguments of startVideoPreview. 0 is the default for each.
     */
    public int playType = 0;        //  播放类型
    public int publishMode = 0;     //  推流模式
}
