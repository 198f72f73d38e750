package com.yy.yylivesdk4cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.nativecore.ShadowThunderNative;

/**
 * Creates the engine (app id 1001) with an EventLog before each test and destroys it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected final EventLog events = new EventLog(false);
    protected ThunderEngine engine;

    @Before
    public void createEngine() {
        // The recorded calls are cleared before the engine is created, so calls() and last() see
        // only this test.
        ShadowThunderNative.reset();
        engine = ThunderEngine.createEngine(RuntimeEnvironment.getApplication(), "1001", 0, events);
    }

    @After
    public void destroyEngine() {
        ThunderEngine.destroyEngine();
        // Runs callbacks posted to the main looper during destroy, so they don't spill into the
        // next test.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Joins (not in Thunder mode) and lets the stand-in's answers arrive. */
    protected void join(String room, String uid) {
        engine.joinRoom(null, room, uid);
        idle();
    }

    protected static List<Object[]> calls(String name) {
        return ShadowThunderNative.calls(name);
    }

    /**
     * Returns null when no call of this name has been recorded, which tests use to assert that a
     * call never happened.
     */
    protected static List<Object> last(String name) {
        return ShadowThunderNative.last(name);
    }
}
