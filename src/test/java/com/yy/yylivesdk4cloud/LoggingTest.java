/*
 * Tests the engine's logging switches: a log folder, a log callback and a log level, each set
 * through static ThunderEngine methods. Each test drives ordinary engine calls such as setArea or
 * joinRoom, then reads the lines that come out. The native "enableLog" call recorded by the
 * harness is read through last() to see the arguments logging was switched with. The @After hook
 * puts the level back to 0 and clears the callback, so one test's logging settings never carry
 * into the next.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.yylivesdk4cloud.helper.ThunderLog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LoggingTest extends EngineTestBase {
    /**
     * TemporaryFolder gives each test a fresh root that is deleted afterwards, so the log folder
     * path is unique to this run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopLogging() {
        ThunderEngine.setLogLevel(0);
        ThunderEngine.setLogCallback(null);
    }

    @Test
    public void logFilePathWritesTheSdkLinesToAFileInThatFolder() throws Exception {
        // The "logs" subfolder is not created here; reading the file below only succeeds if
        // setting the path makes the folder.
        File dir = new File(folder.getRoot(), "logs");
        ThunderEngine.setLogFilePath(dir.getPath());
        engine.setArea(1);

        // The file is read straight after setArea with no idle(), so the line must already be
        // written when setArea returns.
        String log = new String(Files.readAllBytes(new File(dir, ThunderLog.LOG_FILE_NAME).toPath()), "UTF-8");
        assertTrue(log, log.contains("[yrtc] setArea: area=1"));
        // The third argument of the recorded enableLog call carries the folder path that was set.
        assertEquals(dir.getPath(), last("enableLog").get(2));
    }

    @Test
    public void logCallbackGetsTheLinesAtOrAboveTheLevel() {
        final List<String> lines = new ArrayList<>();
        // Each line is flattened to "level tag msg", so the checks can match a whole line, e.g.
        // LEVEL_RELEASE followed by " yrtc setArea: area=2".
        IThunderLogCallback callback = (level, tag, msg) -> lines.add(level + " " + tag + " " + msg);
        ThunderEngine.setLogCallback(callback);
        engine.setArea(2);
        assertTrue(lines.toString(), lines.contains(ThunderLog.LEVEL_RELEASE + " yrtc setArea: area=2"));

        //  The level takes effect when logging is set again; release lines are then left out.
        ThunderEngine.setLogLevel(ThunderLog.LEVEL_ERROR);
        ThunderEngine.setLogCallback(callback);
        lines.clear();
        engine.setArea(1);
        engine.joinRoom(null, "bad room", "alice");
        // setArea only logs at release level and is dropped now; the room name "bad room" contains
        // a space, which yields exactly one error line.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith(ThunderLog.LEVEL_ERROR + " yrtc found invalid char"));
    }

    @Test
    public void disablingLogStopsTheCallbackAndArgumentlessLinesAreNotFormatted() {
        final List<String> lines = new ArrayList<>();
        ThunderEngine.setLogCallback((level, tag, msg) -> lines.add(msg));
        // The message has no arguments; had it been formatted, "%%" would collapse to "%", so the
        // unchanged text shows the formatting step is skipped.
        ThunderLog.release("t", "100%% sure");
        assertEquals("100%% sure", lines.get(lines.size() - 1));

        ThunderEngine.setLogCallback(null);
        int count = lines.size();
        engine.setArea(1);
        // With the callback cleared, setArea adds no line, and the first enableLog argument being
        // false shows logging was switched off.
        assertEquals(count, lines.size());
        assertFalse((Boolean) last("enableLog").get(0));
    }
}
