/*
 * Logs every message to logcat at info or error priority. While enabled, a message whose level
 * reaches the threshold also goes to the callback if there is one, else to a log file that is
 * appended to. enable swaps these outputs under the class lock. write formats the message outside
 * that lock and takes the lock only to reach the output, so callback calls and file writes never
 * overlap with each other or with enable.
 */
package com.yy.yylivesdk4cloud.helper;

import android.util.Log;

import com.yy.yylivesdk4cloud.IThunderLogCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's log. Every line goes to android.util.Log; while enabled, lines at or above the level
 * also go to the callback, or without one to a log file in the given folder.
 */
public class ThunderLog {
    /**
     * The levels are ordered: a message passes when its level is at least sLevel. With sLevel 1,
     * release and error messages pass and info messages are dropped.
     */
    public static final int LEVEL_INFO = 0;
    public static final int LEVEL_RELEASE = 1;
    public static final int LEVEL_ERROR = 2;
    public static final String LOG_FILE_NAME = "yylivesdk4cloud.log";

    /**
     * These four fields are read and written only under the ThunderLog.class lock, which is held
     * by both the synchronized enable and the block in write.
     */
    private static boolean sEnabled = false;
    private static int sLevel = LEVEL_INFO;
    private static IThunderLogCallback sCallback = null;
    private static Writer sWriter = null;
    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);   //  只在类锁内使用

    /**
     * @param enable 是否启用日志
     * @param level 最低输出等级
     * @param dir 日志文件目录，无回调时使用
     * @param callback 日志回调，优先于文件
     */
    public static synchronized void enable(boolean enable, int level, String dir, IThunderLogCallback callback) {
        // Any open file is closed first, so calling enable again or disabling never leaves an
        // older writer open.
        if (sWriter != null) {
            try {
                sWriter.close();
            } catch (IOException e) {
                Log.e("ThunderLog", "close log file: " + e);
            }
            sWriter = null;
        }
        sEnabled = enable;
        sLevel = level;
        sCallback = callback;
        // The file is opened only when there is no callback and the folder is non-empty. If it
        // cannot be opened, sWriter stays null and messages reach only logcat.
        if (enable && callback == null && dir != null && !dir.isEmpty()) {
            try {
                new File(dir).mkdirs();
                sWriter = new FileWriter(new File(dir, LOG_FILE_NAME), true);
            } catch (IOException e) {
                Log.e("ThunderLog", "open log file in " + dir + ": " + e);
            }
        }
    }

    public static void info(String tag, String format, Object... args) {
        write(LEVEL_INFO, tag, format, args);
    }

    public static void release(String tag, String format, Object... args) {
        write(LEVEL_RELEASE, tag, format, args);
    }

    public static void error(String tag, String format, Object... args) {
        write(LEVEL_ERROR, tag, format, args);
    }

    private static void write(int level, String tag, String format, Object[] args) {
        String msg = format;
        // With no args the format is used as it is, so a literal "%" in a plain message is never
        // parsed. A format that does not match its args falls back to the raw format.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (IllegalFormatException e) {
                msg = format;
            }
        }
        // Logcat gets every message, whether or not the log is enabled.
        if (level == LEVEL_ERROR) {
            Log.e(tag, msg);
        } else {
            Log.i(tag, msg);
        }
        synchronized (ThunderLog.class) {
            if (!sEnabled || level < sLevel) {
                return;
            }
            if (sCallback != null) {
                // The callback runs while the class lock is held, so enable waits until it
                // returns.
                sCallback.onThunderLogWithLevel(level, tag, msg);
            } else if (sWriter != null) {
                try {
                    String time = sTimeFormat.format(new Date());
                    sWriter.write(time + " [" + tag + "] " + msg + "\n");
                    // Each line is flushed at once, so the file is up to date if the process
                    // stops.
                    sWriter.flush();
                } catch (IOException e) {
                    Log.e("ThunderLog", "write log file: " + e);
                }
            }
        }
    }
}
