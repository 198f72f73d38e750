/*
 * Declares the Java side of the native core and routes the core's notifications back into Java.
 * init stores a dispatcher before native initialisation starts. Each call to onNotification then
 * asks the dispatcher for the current handlers and posts one Message per handler, so the handlers'
 * own threads process the notification, not the calling native thread. The remaining static
 * natives are grouped by area and bind to native functions by name and parameter types.
 */
package com.yy.yylivesdk4cloud.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.ExternalAudioSource;
import com.yy.yylivesdk4cloud.IThunderLogCallback;
import com.yy.yylivesdk4cloud.LiveTranscodingParams;
import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.ThunderGroup;
import com.yy.yylivesdk4cloud.ThunderPlayerView;
import com.yy.yylivesdk4cloud.ThunderPreviewView;
import com.yy.yylivesdk4cloud.ThunderPublishAudioConfig;
import com.yy.yylivesdk4cloud.ThunderServiceChannel;
import com.yy.yylivesdk4cloud.ThunderStream;
import com.yy.yylivesdk4cloud.ThunderVideoCapture;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.IVideoDecodeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The JNI boundary to the native core (library yylivesdk4cloud). The native core reports back
 * through onNotification.
 */
public class ThunderNative {

    /** Collects the handlers that native notifications are sent to; ThunderAPI implements it. */
    public interface NotificationDispatcher {
        /**
         * Each registered handler later receives Messages whose what is the notification type and
         * whose obj is the notification object.
         */
        void registerNotificationHandler(Handler handler);

        void unregisterNotificationHandler(Handler handler);

        /** @return the registered handlers, or null when there are none */
        Object[] collectNotificationHandlers();
    }

    /**
     * The dispatcher is null until init. Notifications raised before that are dropped. It is
     * volatile because native threads read it.
     */
    private static volatile NotificationDispatcher sDispatcher = null;

    public static int init(long appId, long sceneId, Context context, ThunderDeviceInfo deviceInfo,
                           NotificationDispatcher dispatcher) {
        // The dispatcher is stored before nativeInit, so notifications that the core sends while
        // it initialises already reach the handlers.
        sDispatcher = dispatcher;
        return nativeInit(appId, sceneId, context, deviceInfo);
    }

    /**
     * Called by the native core: sends a Message (what = type, obj = notification) to every
     * handler that the dispatcher collects.
     */
    public static void onNotification(int type, Object notification) {
        // The field is read once into a local, so a concurrent init cannot swap the dispatcher
        // halfway through this loop.
        NotificationDispatcher dispatcher = sDispatcher;
        Object[] handlers = dispatcher == null ? null : dispatcher.collectNotificationHandlers();
        if (handlers == null) {
            return;
        }
        // Every handler gets its own Message, because a Message can be queued only once. All of
        // them share the same notification object. Each element must be a Handler, or the cast
        // throws.
        for (Object handler : handlers) {
            ((Handler) handler).sendMessage(Message.obtain((Handler) handler, type, notification));
        }
    }

    /**
     * The Java log is set first, then the native one. Note that ThunderLog.enable takes the level
     * before the folder and the callback. The callback stays on the Java side; the native side
     * receives only enable, level and folder.
     */
    public static void enableLog(boolean enable, IThunderLogCallback callback, int level, String dir) {
        ThunderLog.enable(enable, level, dir, callback);
        nativeEnableLog(enable, level, dir);
    }

    /**
     * nativeInit is private so that the only way in is through init, which sets the dispatcher
     * first.
     */
    private static native int nativeInit(long appId, long sceneId, Context context, ThunderDeviceInfo deviceInfo);
    private static native void nativeEnableLog(boolean enable, int level, String dir);

    //  SDK
    public static native void fini();
    /**
     * getVersion and getVersionInt read the version from the native core.
     */
    public static native String getVersion();
    public static native int getVersionInt();
    public static native void fetchedLogConfig();
    public static native void setAreaType(int areaType);
    public static native void setSceneId(long sceneId);
    public static native void setRoomConfig(int channelProfile);
    public static native void enableLowLatency(boolean enable);
    public static native void enableVad(boolean enable);
    public static native void enableWebSdkCompatibility(boolean enabled);
    public static native void tbPublishGroup(boolean publishToGroup);
    /**
     * ArgoServiceImp builds such a map, with int keys and int values from its answer's "configs"
     * object, and hands it to ThunderAPI.setArgoConfig.
     */
    public static native void setArgoConfig(HashMap<Integer, Integer> configPairs);
    /**
     * ThunderHttpsRequestHandler hands ThunderAPI.setHttpsBinaryResponse values of this shape: the
     * request URL, the body (null after a failure), the HTTP status, errCode 0 or -1, and the
     * target it was given, unchanged.
     */
    public static native void setHttpsBinaryResponse(String reqUrl, byte[] response, int statusCode, int errCode, int target);
    public static native void setHttpsTextResponse(String reqUrl, String response, int statusCode, int errCode, int target);
    /**
     * ThunderNetStateService passes its NET_* codes here: 0 to 5 for connected networks and 127
     * for none.
     */
    public static native void setNetState(int netState);
    /**
     * ThunderForeBackgroundListener sends true when the first activity starts and false once no
     * started activity remains.
     */
    public static native void setAppForeground(boolean foreground);

    //  房间
    public static native void setVoiceOnlySdk(boolean voiceOnly);
    public static native void setChannelName(String channelName);
    public static native void setUserInfo(long uid, int sid);
    public static native void setUserRole(int userRole);
    public static native void updateToken(byte[] token, String stream);
    /**
     * The two joinMedia overloads differ only in the uid type. Overloaded natives bind by their
     * JNI name with the argument signature, so each needs its own native function.
     */
    public static native void joinMedia(long uid, long channelId, long sid);
    public static native void joinMedia(String uid, long channelId, long sid);
    public static native void leaveMedia();
    /**
     * joinChannel takes a string uid plus the is32BitUid flag and the user role.
     */
    public static native void joinChannel(String channelId, String uid, boolean is32BitUid, int userRole);
    public static native void leaveChannel();
    public static native void duplicatedUid(long uid, String strUid);
    public static native void sendUserAppMsgData(byte[] data);

    //  服务频道
    public static native void initServiceChannel(long appId, ThunderServiceChannel channel);
    public static native void finiServiceChannel();
    /**
     * Subscribing takes a room and a uid, but unsubscribing takes only the room, which ends all of
     * that room's subscriptions. ThunderServiceChannel mirrors this by dropping a room's whole uid
     * set.
     */
    public static native void subscribeBroadcast(String channel, String uid);
    public static native void unSubscribeBroadcast(String channel);

    //  旁路推流与转码
    public static native void updatePublishStreamUrl(HashSet<String> urls);
    public static native void updateTranscodingParams(HashMap<String, LiveTranscodingParams> params);
    public static native void queryTransCodingChannelStream(HashSet<String> channels);
    public static native void updateTranscodingUserStreams(HashSet<String> streamNames);

    //  播放
    public static native void startPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups);
    public static native void stopPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups);
    public static native void enableLoudSpeaker(boolean enable);
    public static native boolean getLoudSpeakerEnabled();
    public static native void enableAllMute(boolean mute);
    public static native void enableMuteByUid(boolean mute, String uid);
    public static native void enableMuteStream(boolean mute, ThunderStream stream);
    public static native boolean setSpeakerVolume(int volume);
    public static native boolean setPlayVolume(int volume, ThunderStream stream);
    public static native boolean setRemoteUidVoicePosition(int azimuth, int gain, ThunderStream stream);
    /**
     * The observer gets the decoded frames of the given uid, passed back as that uid string.
     */
    public static native void setVideoDecodeObserver(String uid, IVideoDecodeObserver observer);
    public static native void setPlayViewScaleMode(ThunderPlayerView view, int mode);

    //  音频
    public static native void startPublishAudio(String streamName, ArrayList<String> groups, ThunderPublishAudioConfig config);
    public static native void stopPublishAudio();
    public static native void setAudioSourceType(int sourceType);
    public static native void setSoundEffect(int mode);
    public static native void setVoiceChanger(int mode);
    public static native boolean setMicVolume(int volume);
    public static native boolean enableInEarMonitor(boolean enable);
    public static native void enableEqualizer(boolean enable);
    public static native void setEqGains(int[] gains);
    public static native void enableReverb(boolean enable);
    /**
     * These nine floats bind by position, so the order here must match the native side. The same
     * holds for setLimiterParam.
     */
    public static native void setReverbExParameter(float roomSize, float preDelay, float reverberance, float hfDamping,
                                                   float toneLow, float toneHigh, float wetGain, float dryGain, float stereoWidth);
    public static native void enableCompressor(boolean enable);
    public static native void setCompressorParam(int threshold, int makeupGain, int ratio, int knee, int releaseTime, int attackTime);
    public static native void enableLimiter(boolean enable);
    public static native void setLimiterParam(float ceiling, float threshold, float preGain, float release, float attack,
                                              float lookahead, float lookaheadRatio, float rms, float stLink);
    public static native void setPlayVolumeInterval(int interval, int moreThanThd, int lessThanThd);
    public static native void setCaptureVolumeInterval(int interval, int moreThanThd, int lessThanThd);
    public static native boolean startAudioSaver(String fileName, int saverMode, int fileMode);
    public static native boolean stopAudioSaver();
    public static native void setExternalAudioProcessor(long eap);
    public static native void enableAudioPlaySepctrum(boolean enable);
    public static native void setAudioPlaySepctrumInfo(int spectrumLen, int interval);
    public static native void enableAudioDataIndication(boolean enable);
    public static native void enableCapturePcmDataCallBack(boolean enable, int samplesPerSec, int channel);
    public static native void enableRenderPcmDataCallBack(boolean enable, int samplesPerSec, int channel);
    public static native void enableVoicePosition(boolean enable);
    /**
     * The observer's callbacks deliver frames in the formats set by the two calls below it.
     */
    public static native void registerAudioFrameObserver(IAudioFrameObserver observer);
    public static native void setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    public static native void setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    public static native void attachAudioCapture(ExternalAudioSource source);
    public static native void pushCustomAudioFrame(byte[] data, long timeStamp, int sampleRate, int channel);
    /**
     * The long returned here is the value that destroyAudioFilePlayer takes.
     */
    public static native long createAudioFilePlayer();
    public static native void destroyAudioFilePlayer(long player);

    //  视频
    public static native void attachVideoCapture(ThunderVideoCapture capture);
    /**
     * The capture object tells the core which source the pushed frame belongs to.
     */
    public static native void pushCustomVideoFrame(ThunderVideoCapture capture, byte[] data, int width, int height, long timeStamp);
    public static native void updateProfile(int roomConfig, int audioConfig, int commutMode, int scenarioMode);
    public static native void setAudioEnable(boolean enable);
    public static native void setVideoEnable(boolean enable);
    /**
     * playType and publishMode are the two fields of ThunderVideoEncoderConfiguration;
     * startVideoPreview takes the same pair.
     */
    public static native void updatePlayTypeAndPublishMode(int playType, int publishMode);
    public static native void setLocalVideoView(ThunderPreviewView view);
    public static native void startVideoPreview(int playType, int publishMode);
    public static native void stopVideoPreview();
    public static native void stopAndRecoverVideoEncode(boolean stop);
    public static native int setPreviewRenderMode(int renderMode);
    public static native int setWatermark(int x, int y, Bitmap bitmap);
    public static native boolean setCameraPosition(int position);
    public static native void setOrientation(int orientation);
    public static native void enablePreviewMirror(boolean enable);
    public static native void enableMirror(boolean enable);
    public static native void setFaceDetection(IFaceDetection faceDetection);
    public static native void setGPUProcess(IGPUProcess process);
    public static native void setVideoCaptureObserver(IVideoCaptureObserver observer);
}
