package com.yy.yylivesdk4cloud;

/**
 * How an audio stream is published to groups (Thunder mode).
 */
public class ThunderPublishAudioConfig {
    public int codecType;                   //  编码类型
    /**
     * Profile fields default to off and zero; only codecType is given at construction.
     */
    public boolean bUseAudioProfile = false;
    public int roomConfig = 0;
    public int audioConfig = 0;
    public int commutMode = 0;
    public int scenarioMode = 0;

    public ThunderPublishAudioConfig(int codecType) {
        this.codecType = codecType;
    }
}
