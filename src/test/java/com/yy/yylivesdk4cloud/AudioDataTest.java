/*
 * Checks that the engine forwards audio indication, PCM-callback, spectrum and frame-observer
 * settings to the native layer with the expected arguments. Each test calls engine setters, then
 * reads back the argument list of the latest native call of a given name through last(name) from
 * EngineTestBase. The render-PCM test also counts native calls, which shows that a refused setting
 * makes no call at all.
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;

import org.junit.Test;

import java.util.Arrays;

public class AudioDataTest extends EngineTestBase {

    @Test
    public void indicationsAndDataSettingsReachTheNativeCore() {
        // The fourth argument of both volume-indication setters is expected not to be forwarded:
        // the native calls carry only the first three values.
        engine.setAudioVolumeIndication(200, 10, 5, 0);
        engine.enableCaptureVolumeIndication(300, 20, 15, 0);
        engine.enableAudioDataIndication(true);
        engine.enableCapturePcmDataCallBack(true, 16000, 1);
        engine.enableAudioPlaySpectrum(true);
        engine.setAudioPlaySpectrumInfo(64, 100);
        engine.setExternalAudioProcessor(1234L);
        assertEquals(Arrays.asList(200, 10, 5), last("setPlayVolumeInterval"));
        assertEquals(Arrays.asList(300, 20, 15), last("setCaptureVolumeInterval"));
        assertEquals(true, last("enableAudioDataIndication").get(0));
        assertEquals(Arrays.asList(true, 16000, 1), last("enableCapturePcmDataCallBack"));
        assertEquals(true, last("enableAudioPlaySepctrum").get(0));
        assertEquals(Arrays.asList(64, 100), last("setAudioPlaySepctrumInfo"));
        assertEquals(1234L, last("setExternalAudioProcessor").get(0));
    }

    @Test
    public void audioFrameObserverAndItsFormats() {
        // Both callbacks return true, but only the observer's identity is checked, so their bodies
        // never run here.
        IAudioFrameObserver observer = new IAudioFrameObserver() {
            @Override public boolean onRecordAudioFrame(byte[] data, int sampleRate, int channel, long timeStamp) { return true; }
            @Override public boolean onPlaybackAudioFrame(byte[] data, int sampleRate, int channel, long timeStamp) { return true; }
        };
        engine.registerAudioFrameObserver(observer);
        // The same observer instance is expected to arrive at the native layer, not a wrapper.
        assertEquals(observer, last("registerAudioFrameObserver").get(0));
        engine.setRecordingAudioFrameParameters(16000, 1, 0, 320);
        engine.setPlaybackAudioFrameParameters(48000, 2, 2, 960);
        assertEquals(Arrays.asList(16000, 1, 0, 320), last("setRecordingAudioFrameParameters"));
        assertEquals(Arrays.asList(48000, 2, 2, 960), last("setPlaybackAudioFrameParameters"));
    }

    @Test
    public void renderPcmAcceptsTheListedRatesAndChannelsOnly() {
        // 44100 Hz stereo and 48000 Hz with channel -1 are both accepted, and each returns true
        // and forwards its values unchanged.
        assertTrue(engine.enableRenderPcmDataCallBack(true, 44100, 2));
        assertEquals(Arrays.asList(true, 44100, 2), last("enableRenderPcmDataCallBack"));
        assertTrue(engine.enableRenderPcmDataCallBack(true, 48000, -1));
        assertEquals(Arrays.asList(true, 48000, -1), last("enableRenderPcmDataCallBack"));

        // 22050 Hz and 3 channels are refused with false before any native call, so the native
        // call count stays at the two accepted calls.
        assertFalse(engine.enableRenderPcmDataCallBack(true, 22050, 1));
        assertFalse(engine.enableRenderPcmDataCallBack(true, 16000, 3));
        assertEquals(2, calls("enableRenderPcmDataCallBack").size());
    }
}
