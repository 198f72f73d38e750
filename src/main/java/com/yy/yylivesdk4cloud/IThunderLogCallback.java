package com.yy.yylivesdk4cloud;

/**
 * Receives the SDK's log lines once ThunderEngine.setLogCallback has set it.
 */
public interface IThunderLogCallback {
    /**
     * Called once per log line, with its level, tag and text.
     */
    void onThunderLogWithLevel(int level, String tag, String msg);
}
