/*
 * Checks the engine's sound-effect setters, which come in two kinds. Plain switches and modes are
 * forwarded as given. The equalizer, reverb and compressor setters validate their input first:
 * they return a negative code and make no native call when the input is bad, and return 0 and
 * forward the values when it is good. The limiter setter only refuses null.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AudioEffectsTest extends EngineTestBase {

    @Test
    public void effectsAndTheirSwitchesReachThePublisher() {
        engine.setSoundEffect(3);
        engine.setVoiceChanger(4);
        engine.setEnableEqualizer(true);
        engine.setEnableReverb(true);
        engine.setEnableCompressor(true);
        // false is included so that the test shows a disabled switch is forwarded too, and not
        // only an enabled one.
        engine.setEnableLimiter(false);
        assertEquals(3, last("setSoundEffect").get(0));
        assertEquals(4, last("setVoiceChanger").get(0));
        assertEquals(true, last("enableEqualizer").get(0));
        assertEquals(true, last("enableReverb").get(0));
        assertEquals(true, last("enableCompressor").get(0));
        assertEquals(false, last("enableLimiter").get(0));
    }

    @Test
    public void equalizerGainsMustBeElevenValuesWithinTwelveDecibels() {
        // Traced codes: null gives -1, ten gains give -2 because eleven are needed, and eleven
        // gains with one at 13 give -3; no native setEqGains call follows any of them.
        assertEquals(-1, engine.setEqGains(null));
        assertEquals(-2, engine.setEqGains(new int[10]));
        int[] gains = new int[11];
        gains[10] = 13;
        assertEquals(-3, engine.setEqGains(gains));
        assertNull(last("setEqGains"));
        // -12 is accepted, so the low end of the allowed range reaches at least -12, while 13 is
        // over the limit.
        gains[10] = -12;
        assertEquals(0, engine.setEqGains(gains));
        // The arrays are compared by content, so the native layer need not receive the same array
        // object.
        assertArrayEquals(gains, (int[]) last("setEqGains").get(0));
    }

    @Test
    public void reverbAndCompressorOutOfRangeAreRefusedAndTheLimiterIsNotChecked() {
        ThunderEngine.ReverbExParameter reverb = new ThunderEngine.ReverbExParameter();
        // 201 is refused with -2 and 200 is accepted, so 200 is the highest pre-delay allowed; the
        // value reaches the native call as float 200 in its second argument.
        reverb.mPreDelay = 201;
        assertEquals(-2, engine.setReverbExParameter(reverb));
        reverb.mPreDelay = 200;
        reverb.mWetGain = -20;
        assertEquals(0, engine.setReverbExParameter(reverb));
        assertEquals(200f, last("setReverbExParameter").get(1));

        ThunderEngine.CompressorParam compressor = new ThunderEngine.CompressorParam();
        // Threshold 1 is refused; threshold -40 with attack time 0 is still refused; attack time 5
        // then passes. Each bad field alone yields -2.
        compressor.mReleaseTime = 1;
        compressor.mAttackTime = 1;
        compressor.mThreshold = 1;
        assertEquals(-2, engine.setCompressorParam(compressor));
        compressor.mThreshold = -40;
        compressor.mAttackTime = 0;
        assertEquals(-2, engine.setCompressorParam(compressor));
        compressor.mAttackTime = 5;
        assertEquals(0, engine.setCompressorParam(compressor));
        assertEquals(-40, last("setCompressorParam").get(0));

        // Only null is refused (-1): a ceiling of 99 is accepted and forwarded as 99f, which shows
        // that no range check applies to the limiter.
        assertEquals(-1, engine.setLimiterParam(null));
        ThunderEngine.LimterParam limiter = new ThunderEngine.LimterParam();
        limiter.fCeiling = 99;
        assertEquals(0, engine.setLimiterParam(limiter));
        assertEquals(99f, last("setLimiterParam").get(0));
    }
}
