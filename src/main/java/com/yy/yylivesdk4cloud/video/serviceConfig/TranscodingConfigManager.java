package com.yy.yylivesdk4cloud.video.serviceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transcoding configs that the ARGO service gives, by transcoding mode.
 */
public class TranscodingConfigManager {
    /**
     * One instance per process, so a config set by one test is still there in later tests of the
     * same run.
     */
    private static final TranscodingConfigManager INSTANCE = new TranscodingConfigManager();
    private final Map<Integer, String> mConfigs = new ConcurrentHashMap<>();

    public static TranscodingConfigManager instance() {
        return INSTANCE;
    }

    /**
     * A later call for the same mode replaces the earlier config. A null config throws, because
     * ConcurrentHashMap takes no null values.
     */
    public void setTranscodingCfg(int mode, String config) {
        mConfigs.put(mode, config);
    }

    /** @return the config of this mode, or null when the service gave none */
    public String getTranscodingCfgByMode(int mode) {
        return mConfigs.get(mode);
    }
}
