/*
 * Stand-in for the native core (library yylivesdk4cloud) and the servers behind it, which can't be
 * had: a Robolectric shadow of ThunderNative's native methods. It keeps what it is told (each call
 * by name with its arguments, see calls/last), answers from that, and returns success where the
 * Java code checks a result. Like the servers, it answers a join (the joining uid's number, the
 * room's stream list, the transport link), a group play in voice-only mode, stream queries of
 * rooms, and reports the service link when the service channel starts. remotePublish has a remote
 * user publish or stop a stream. Everything else the servers would send, tests feed through
 * ThunderNative.onNotification.
 */
package stub.nativecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.ExternalAudioSource;
import com.yy.yylivesdk4cloud.LiveTranscodingParams;
import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.ThunderGroup;
import com.yy.yylivesdk4cloud.ThunderNotification;
import com.yy.yylivesdk4cloud.ThunderPlayerView;
import com.yy.yylivesdk4cloud.ThunderPreviewView;
import com.yy.yylivesdk4cloud.ThunderPublishAudioConfig;
import com.yy.yylivesdk4cloud.ThunderServiceChannel;
import com.yy.yylivesdk4cloud.ThunderStream;
import com.yy.yylivesdk4cloud.ThunderVideoCapture;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.IVideoDecodeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(ThunderNative.class)
public class ShadowThunderNative {
    public static final String VERSION = "0.1.0-standin";
    public static final int VERSION_INT = 100;
    private static final long FIRST_UID = 10000000L;

    private static final List<Object[]> sCalls = new ArrayList<>();             //  {name, args...}
    private static final Map<String, Long> sUidNumbers = new HashMap<>();
    private static final Map<String, Map<String, Boolean>> sRoomStreams = new HashMap<>();  //  房间 -> 流名称 -> 是否视频
    private static final Set<String> sSubscribedRooms = new HashSet<>();
    private static ThunderServiceChannel sServiceChannel = null;
    private static String sRoom = null;
    private static boolean sIs32BitUid = false;
    private static boolean sVoiceOnly = false;
    private static long sNextPlayer = 0;

    /** Forgets everything: the state of a fresh native core. */
    public static synchronized void reset() {
        sCalls.clear();
        sUidNumbers.clear();
        sRoomStreams.clear();
        sSubscribedRooms.clear();
        sServiceChannel = null;
        sRoom = null;
        sIs32BitUid = false;
        sVoiceOnly = false;
        sNextPlayer = 0;
    }

    /** @return the arguments of every call of this name, oldest first */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] call : sCalls) {
            if (call[0].equals(name)) {
                Object[] args = new Object[call.length - 1];
                System.arraycopy(call, 1, args, 0, args.length);
                result.add(args);
            }
        }
        return result;
    }

    /** @return the arguments of the last call of this name, or null when there was none */
    public static List<Object> last(String name) {
        List<Object[]> all = calls(name);
        return all.isEmpty() ? null : java.util.Arrays.asList(all.get(all.size() - 1));
    }

    /**
     * A remote user publishes (or stops) an audio or video stream in a room; the room's new stream
     * list goes out when the local user is in that room or follows it.
     */
    public static synchronized void remotePublish(String room, String uid, boolean video, boolean publish) {
        Map<String, Boolean> streams = sRoomStreams.get(room);
        if (streams == null) {
            streams = new LinkedHashMap<>();
            sRoomStreams.put(room, streams);
        }
        String streamName = (video ? "v_" : "a_") + uid + "_" + room;
        if (publish) {
            streams.put(streamName, video);
        } else {
            streams.remove(streamName);
        }
        if (room.equals(sRoom) || sSubscribedRooms.contains(room)) {
            sendStreams(room);
        }
    }

    /** @return the number the servers gave this string uid (in 32-bit mode the number itself) */
    public static synchronized long uidNumber(String uid) {
        Long number = sUidNumbers.get(uid);
        if (number == null) {
            number = sIs32BitUid ? Long.parseLong(uid) : FIRST_UID + sUidNumbers.size();
            sUidNumbers.put(uid, number);
        }
        return number;
    }

    private static synchronized void told(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            //  The caller may change its collections afterwards: keep them as they were told.
            if (arg instanceof ArrayList) {
                arg = new ArrayList<>((ArrayList<?>) arg);
            } else if (arg instanceof HashSet) {
                arg = new HashSet<>((HashSet<?>) arg);
            } else if (arg instanceof HashMap) {
                arg = new HashMap<>((HashMap<?, ?>) arg);
            }
            call[i + 1] = arg;
        }
        sCalls.add(call);
    }

    private static synchronized void sendStreams(String room) {
        ArrayList<ThunderStream> list = new ArrayList<>();
        Map<String, Boolean> streams = sRoomStreams.get(room);
        if (streams != null) {
            for (Map.Entry<String, Boolean> entry : streams.entrySet()) {
                String name = entry.getKey();
                String uid = name.substring(2, name.length() - room.length() - 1);
                ThunderStream stream = new ThunderStream();
                stream.streamName = name;
                stream.bVideo = entry.getValue();
                stream.strUid = uid;
                stream.speakerUid = uidNumber(uid);
                list.add(stream);
            }
        }
        ThunderNative.onNotification(24, new ThunderNotification.StreamsNotify(room, list));
    }

    private static void answerGroups(ArrayList<ThunderGroup> groups, int status) {
        if (!sVoiceOnly || groups == null) {
            return;
        }
        for (ThunderGroup group : groups) {
            ThunderStream stream = new ThunderStream();
            stream.streamName = group.groupName;
            stream.appId = group.appId;
            ThunderNotification.PlayStatusInfo info = new ThunderNotification.PlayStatusInfo(stream, status);
            ThunderNative.onNotification(2, info);
        }
    }

    //  SDK
    @Implementation protected static int nativeInit(long appId, long sceneId, Context context, ThunderDeviceInfo deviceInfo) { told("init", appId, sceneId, deviceInfo); return 0; }
    @Implementation protected static void nativeEnableLog(boolean enable, int level, String dir) { told("enableLog", enable, level, dir); }
    @Implementation protected static void fini() { told("fini"); }
    @Implementation protected static String getVersion() { return VERSION; }
    @Implementation protected static int getVersionInt() { return VERSION_INT; }
    @Implementation protected static void fetchedLogConfig() { told("fetchedLogConfig"); }
    @Implementation protected static void setAreaType(int areaType) { told("setAreaType", areaType); }
    @Implementation protected static void setSceneId(long sceneId) { told("setSceneId", sceneId); }
    @Implementation protected static void setRoomConfig(int profile) { told("setRoomConfig", profile); }
    @Implementation protected static void enableLowLatency(boolean enable) { told("enableLowLatency", enable); }
    @Implementation protected static void enableVad(boolean enable) { told("enableVad", enable); }
    @Implementation protected static void enableWebSdkCompatibility(boolean enabled) { told("enableWebSdkCompatibility", enabled); }
    @Implementation protected static void tbPublishGroup(boolean publishToGroup) { told("tbPublishGroup", publishToGroup); }
    @Implementation protected static void setArgoConfig(HashMap<Integer, Integer> pairs) { told("setArgoConfig", pairs); }
    @Implementation protected static void setHttpsBinaryResponse(String url, byte[] response, int status, int errCode, int target) { told("setHttpsBinaryResponse", url, response, status, errCode, target); }
    @Implementation protected static void setHttpsTextResponse(String url, String response, int status, int errCode, int target) { told("setHttpsTextResponse", url, response, status, errCode, target); }
    @Implementation protected static void setNetState(int netState) { told("setNetState", netState); }
    @Implementation protected static void setAppForeground(boolean foreground) { told("setAppForeground", foreground); }

    //  房间
    @Implementation protected static void setVoiceOnlySdk(boolean voiceOnly) { told("setVoiceOnlySdk", voiceOnly); sVoiceOnly = voiceOnly; }
    @Implementation protected static void setChannelName(String name) { told("setChannelName", name); }
    @Implementation protected static void setUserInfo(long uid, int sid) { told("setUserInfo", uid, sid); }
    @Implementation protected static void setUserRole(int role) { told("setUserRole", role); }
    @Implementation protected static void updateToken(byte[] token, String stream) { told("updateToken", token, stream); }
    @Implementation protected static void joinMedia(long uid, long channelId, long sid) { told("joinMedia", uid, channelId, sid); }
    @Implementation protected static void joinMedia(String uid, long channelId, long sid) { told("joinMedia", uid, channelId, sid); }
    @Implementation protected static void leaveMedia() { told("leaveMedia"); }
    @Implementation protected static void duplicatedUid(long uid, String strUid) { told("duplicatedUid", uid, strUid); }
    @Implementation protected static void sendUserAppMsgData(byte[] data) { told("sendUserAppMsgData", data); }

    @Implementation
    protected static synchronized void joinChannel(String room, String uid, boolean is32BitUid, int role) {
        told("joinChannel", room, uid, is32BitUid, role);
        sRoom = room;
        sIs32BitUid = is32BitUid;
        ThunderNative.onNotification(9, new ThunderNotification.UidInt2String(uidNumber(uid), uid, true));
        sendStreams(room);
        ThunderNative.onNotification(33, new ThunderNotification.TransLinkStatus(1));
    }

    @Implementation protected static synchronized void leaveChannel() { told("leaveChannel"); sRoom = null; }

    //  服务频道
    @Implementation
    protected static synchronized void initServiceChannel(long appId, ThunderServiceChannel channel) {
        told("initServiceChannel", appId, channel);
        sServiceChannel = channel;
        //  The service link comes up a moment later, as the server's answer would.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThunderServiceChannel current = sServiceChannel;
                if (current != null) {
                    current.onServiceLinkStatus(3);
                }
            }
        });
    }

    @Implementation protected static synchronized void finiServiceChannel() { told("finiServiceChannel"); sServiceChannel = null; }
    @Implementation protected static synchronized void subscribeBroadcast(String room, String uid) { told("subscribeBroadcast", room, uid); sSubscribedRooms.add(room); }
    @Implementation protected static synchronized void unSubscribeBroadcast(String room) { told("unSubscribeBroadcast", room); sSubscribedRooms.remove(room); }

    //  旁路推流与转码
    @Implementation protected static void updatePublishStreamUrl(HashSet<String> urls) { told("updatePublishStreamUrl", urls); }
    @Implementation protected static void updateTranscodingParams(HashMap<String, LiveTranscodingParams> params) { told("updateTranscodingParams", params); }
    @Implementation protected static void updateTranscodingUserStreams(HashSet<String> names) { told("updateTranscodingUserStreams", names); }

    @Implementation
    protected static void queryTransCodingChannelStream(HashSet<String> rooms) {
        told("queryTransCodingChannelStream", rooms);
        for (String room : rooms) {
            sendStreams(room);
        }
    }

    //  播放
    @Implementation protected static void startPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups) { told("startPlayStreams", streams, groups); answerGroups(groups, 0); }
    @Implementation protected static void stopPlayStreams(ArrayList<ThunderStream> streams, ArrayList<ThunderGroup> groups) { told("stopPlayStreams", streams, groups); answerGroups(groups, 2); }
    @Implementation protected static void enableLoudSpeaker(boolean enable) { told("enableLoudSpeaker", enable); }
    @Implementation protected static boolean getLoudSpeakerEnabled() { List<Object> last = last("enableLoudSpeaker"); return last != null && (Boolean) last.get(0); }
    @Implementation protected static void enableAllMute(boolean mute) { told("enableAllMute", mute); }
    @Implementation protected static void enableMuteByUid(boolean mute, String uid) { told("enableMuteByUid", mute, uid); }
    @Implementation protected static void enableMuteStream(boolean mute, ThunderStream stream) { told("enableMuteStream", mute, stream); }
    @Implementation protected static boolean setSpeakerVolume(int volume) { told("setSpeakerVolume", volume); return true; }
    @Implementation protected static boolean setPlayVolume(int volume, ThunderStream stream) { told("setPlayVolume", volume, stream); return true; }
    @Implementation protected static boolean setRemoteUidVoicePosition(int azimuth, int gain, ThunderStream stream) { told("setRemoteUidVoicePosition", azimuth, gain, stream); return true; }
    @Implementation protected static void setVideoDecodeObserver(String uid, IVideoDecodeObserver observer) { told("setVideoDecodeObserver", uid, observer); }
    @Implementation protected static void setPlayViewScaleMode(ThunderPlayerView view, int mode) { told("setPlayViewScaleMode", view, mode); }

    //  音频
    @Implementation protected static void startPublishAudio(String name, ArrayList<String> groups, ThunderPublishAudioConfig config) { told("startPublishAudio", name, groups, config); }
    @Implementation protected static void stopPublishAudio() { told("stopPublishAudio"); }
    @Implementation protected static void setAudioSourceType(int type) { told("setAudioSourceType", type); }
    @Implementation protected static void setSoundEffect(int mode) { told("setSoundEffect", mode); }
    @Implementation protected static void setVoiceChanger(int mode) { told("setVoiceChanger", mode); }
    @Implementation protected static boolean setMicVolume(int volume) { told("setMicVolume", volume); return true; }
    @Implementation protected static boolean enableInEarMonitor(boolean enable) { told("enableInEarMonitor", enable); return true; }
    @Implementation protected static void enableEqualizer(boolean enable) { told("enableEqualizer", enable); }
    @Implementation protected static void setEqGains(int[] gains) { told("setEqGains", (Object) gains); }
    @Implementation protected static void enableReverb(boolean enable) { told("enableReverb", enable); }
    @Implementation protected static void setReverbExParameter(float roomSize, float preDelay, float reverberance, float hfDamping, float toneLow, float toneHigh, float wetGain, float dryGain, float stereoWidth) { told("setReverbExParameter", roomSize, preDelay, reverberance, hfDamping, toneLow, toneHigh, wetGain, dryGain, stereoWidth); }
    @Implementation protected static void enableCompressor(boolean enable) { told("enableCompressor", enable); }
    @Implementation protected static void setCompressorParam(int threshold, int makeupGain, int ratio, int knee, int releaseTime, int attackTime) { told("setCompressorParam", threshold, makeupGain, ratio, knee, releaseTime, attackTime); }
    @Implementation protected static void enableLimiter(boolean enable) { told("enableLimiter", enable); }
    @Implementation protected static void setLimiterParam(float ceiling, float threshold, float preGain, float release, float attack, float lookahead, float lookaheadRatio, float rms, float stLink) { told("setLimiterParam", ceiling, threshold, preGain, release, attack, lookahead, lookaheadRatio, rms, stLink); }
    @Implementation protected static void setPlayVolumeInterval(int interval, int more, int less) { told("setPlayVolumeInterval", interval, more, less); }
    @Implementation protected static void setCaptureVolumeInterval(int interval, int more, int less) { told("setCaptureVolumeInterval", interval, more, less); }
    @Implementation protected static boolean startAudioSaver(String fileName, int saverMode, int fileMode) { told("startAudioSaver", fileName, saverMode, fileMode); return true; }
    @Implementation protected static boolean stopAudioSaver() { told("stopAudioSaver"); return true; }
    @Implementation protected static void setExternalAudioProcessor(long eap) { told("setExternalAudioProcessor", eap); }
    @Implementation protected static void enableAudioPlaySepctrum(boolean enable) { told("enableAudioPlaySepctrum", enable); }
    @Implementation protected static void setAudioPlaySepctrumInfo(int len, int interval) { told("setAudioPlaySepctrumInfo", len, interval); }
    @Implementation protected static void enableAudioDataIndication(boolean enable) { told("enableAudioDataIndication", enable); }
    @Implementation protected static void enableCapturePcmDataCallBack(boolean enable, int rate, int channel) { told("enableCapturePcmDataCallBack", enable, rate, channel); }
    @Implementation protected static void enableRenderPcmDataCallBack(boolean enable, int rate, int channel) { told("enableRenderPcmDataCallBack", enable, rate, channel); }
    @Implementation protected static void enableVoicePosition(boolean enable) { told("enableVoicePosition", enable); }
    @Implementation protected static void registerAudioFrameObserver(IAudioFrameObserver observer) { told("registerAudioFrameObserver", observer); }
    @Implementation protected static void setRecordingAudioFrameParameters(int rate, int channel, int mode, int samples) { told("setRecordingAudioFrameParameters", rate, channel, mode, samples); }
    @Implementation protected static void setPlaybackAudioFrameParameters(int rate, int channel, int mode, int samples) { told("setPlaybackAudioFrameParameters", rate, channel, mode, samples); }
    @Implementation protected static void attachAudioCapture(ExternalAudioSource source) { told("attachAudioCapture", source); }
    @Implementation protected static void pushCustomAudioFrame(byte[] data, long timeStamp, int rate, int channel) { told("pushCustomAudioFrame", data, timeStamp, rate, channel); }
    @Implementation protected static synchronized long createAudioFilePlayer() { told("createAudioFilePlayer"); return ++sNextPlayer; }
    @Implementation protected static void destroyAudioFilePlayer(long player) { told("destroyAudioFilePlayer", player); }

    //  视频
    @Implementation protected static void attachVideoCapture(ThunderVideoCapture capture) { told("attachVideoCapture", capture); }
    @Implementation protected static void pushCustomVideoFrame(ThunderVideoCapture capture, byte[] data, int width, int height, long timeStamp) { told("pushCustomVideoFrame", capture, data, width, height, timeStamp); }
    @Implementation protected static void updateProfile(int roomConfig, int audioConfig, int commutMode, int scenarioMode) { told("updateProfile", roomConfig, audioConfig, commutMode, scenarioMode); }
    @Implementation protected static void setAudioEnable(boolean enable) { told("setAudioEnable", enable); }
    @Implementation protected static void setVideoEnable(boolean enable) { told("setVideoEnable", enable); }
    @Implementation protected static void updatePlayTypeAndPublishMode(int playType, int publishMode) { told("updatePlayTypeAndPublishMode", playType, publishMode); }
    @Implementation protected static void setLocalVideoView(ThunderPreviewView view) { told("setLocalVideoView", view); }
    @Implementation protected static void startVideoPreview(int playType, int publishMode) { told("startVideoPreview", playType, publishMode); }
    @Implementation protected static void stopVideoPreview() { told("stopVideoPreview"); }
    @Implementation protected static void stopAndRecoverVideoEncode(boolean stop) { told("stopAndRecoverVideoEncode", stop); }
    @Implementation protected static int setPreviewRenderMode(int mode) { told("setPreviewRenderMode", mode); return 0; }
    @Implementation protected static int setWatermark(int x, int y, Bitmap bitmap) { told("setWatermark", x, y, bitmap); return 0; }
    @Implementation protected static boolean setCameraPosition(int position) { told("setCameraPosition", position); return true; }
    @Implementation protected static void setOrientation(int orientation) { told("setOrientation", orientation); }
    @Implementation protected static void enablePreviewMirror(boolean enable) { told("enablePreviewMirror", enable); }
    @Implementation protected static void enableMirror(boolean enable) { told("enableMirror", enable); }
    @Implementation protected static void setFaceDetection(IFaceDetection detection) { told("setFaceDetection", detection); }
    @Implementation protected static void setGPUProcess(IGPUProcess process) { told("setGPUProcess", process); }
    @Implementation protected static void setVideoCaptureObserver(IVideoCaptureObserver observer) { told("setVideoCaptureObserver", observer); }
}
