/*
 * Wraps the native media stack (ThunderAPI and ThunderNative) in one process-wide engine that
 * joins rooms, publishes and plays audio and video, applies audio effects and manages CDN pushes,
 * then relays native notifications back through ThunderEventHandler. setRoomConfig picks one of
 * two modes: with isThunder set, audio runs through a shared group named "g_<room>"; otherwise the
 * engine joins a room and plays individual remote streams. Stream lists arrive as message 24 on
 * NotificationHandler, which calls onStreamsNotify to diff them per room into wholeStreams (every
 * known stream) and anchorStreams (streams asked to play), applying per-uid mute maps and remote
 * canvases. Those collections are shared between app calls and the handler thread under
 * streamLock, and UidMap converts between numeric speaker uids and string uids. createEngine or
 * createWithLoop must run first, setRoomConfig and setUse64bitUid must precede joinRoom, and
 * destroyEngine tears down both static and instance state.
 */
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.yy.mediaframework.facedetection.IFaceDetection;
import com.yy.mediaframework.gpuimage.custom.IGPUProcess;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.helper.ThunderHttpsRequestHandler;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.helper.UidMap;
import com.yy.yylivesdk4cloud.system.ThunderNetStateService;
import com.yy.yylivesdk4cloud.video.IVideoCaptureObserver;
import com.yy.yylivesdk4cloud.video.IVideoDecodeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class ThunderEngine {

    private static final String TAG = "RtcEngine";
    /**
     * Set once native initialisation has run; it stops createRtcEngine from initialising twice and
     * makes destroyEngine a no-op when nothing was created.
     */
    private static boolean mIsInited = false;
    /**
     * Parsed from the decimal appId string at creation, copied into mRoomAppId on each join and
     * used as the appId of the audio group.
     */
    private static int sMyAppId = 0;
    private static long sMySceneId = 0L;
    /**
     * Static, so NotificationHandler can reach it without the engine; resetRtcEngine nulls it, and
     * handler cases that check for null then stay silent after destroyEngine.
     */
    private static ThunderEventHandler mRtcEventHandler = null;
    private static ThunderHttpsRequestHandler mHttpsRequestHandler = null;
    /**
     * Both link states start at 2, the value checkDisconnectedStatus treats as down; messages 34
     * and 33 update them and the handler combines them before reporting connection status.
     */
    private static int mServiceLinkStatus = 2;
    private static int mTransLinkStatus = 2;

    /**
     * Own numeric uid. joinRoom parses it from the string in 32-bit mode; otherwise addUid2String
     * fills it in once the server maps our string uid, and it stays 0 until then.
     */
    private long mMyUid = 0;
    /**
     * Inverse of the setUse64bitUid argument; it selects numeric or character-set validation in
     * isValidUid and the numeric or string joinMedia call.
     */
    private boolean mIs32bitUid = false;
    private String mMyStrUid = "";
    /**
     * Set by auth result 10008 and cleared by result 0, so onUserBanned(false) is raised only
     * after a ban was reported.
     */
    private boolean mIsUserBanned = false;
    /**
     * Kept so the token-will-expire callback can hand the current token back to the app.
     */
    private byte[] mToken = null;

    private static String mLogPath = "";
    private static int mLogLevel = 0;
    private static IThunderLogCallback mYyLogCallback = null;
    /**
     * True while the "g_<room>" audio group is playing; start and stop of the group both check it,
     * so each is requested once per join.
     */
    private boolean mBGroupSubscribe = false;
    private boolean mBAudioPublish = false;
    private boolean mBVideoPublish = false;
    /**
     * Holds "a_<uid>_<room>" while Thunder mode publishes audio; cleared when publishing stops.
     */
    private String mStringName = "";
    private String mVideoStringName = "";
    private int mRoomAppId = 0;
    private String mRoomName = "";
    /**
     * Passed both to ThunderAPI.setRoomConfig and into every audio publish profile, together with
     * mAudioConfig, mCommutMode and mScenarioMode.
     */
    private int mRoomConfig = 0;
    private int mAudioConfig = 0;
    private int mCommutMode = 0;
    private int mScenarioMode = 0;
    private boolean mBEnablePlayDataIndication = false;
    /**
     * Throttle counters for log lines: the volume report is logged on every 200th callback and
     * play data on every 500th message.
     */
    private static int s_playVolumeNotifyCount = 0;
    private static int s_playDataNotifyCount = 0;
    /**
     * Single static handler for native notifications, built by the first createEngine or
     * createWithLoop, registered with ThunderAPI in joinRoom and cleared by resetRtcEngine.
     */
    private static NotificationHandler mHandler = null;


    /**
     * Eleven equaliser bands, matching the eleven entries setEqGains checks.
     */
    private int[] mEqGains = new int[11];
    private boolean mBEnableEqualizer = false;
    private boolean mBEnableCompressor = false;
    private boolean mBEnableLimiter = false;
    private boolean mBEnableReverbEx = false;
    private ReverbExParameter mReverbExGains = new ReverbExParameter();
    private CompressorParam mCompressorGains = new CompressorParam();
    private LimterParam mLimiterGains = new LimterParam();
    /**
     * Set when stopVideoPreview releases only the camera while camera video is still published, so
     * startVideoPreview resumes encoding instead of building a new preview.
     */
    private boolean mBOnlyReleaseCamera = false;
    /**
     * Players handed out by createAudioFilePlayer; resetRtcEngine destroys any still held here.
     */
    private Set<ThunderAudioFilePlayer> mAudioFilePlayerSet = new TreeSet<>();

    public String getRoomName() {
        return mRoomName;
    }

    public String getMyUid() {
        return mMyStrUid;
    }

    /**
     * Set by the first StreamsNotify in the non-Thunder mode or by play status 0 in Thunder mode;
     * many start and stop requests to the player are sent only while it is true.
     */
    private Boolean isJoinRoom = false;
    /**
     * True when setRoomConfig got config 2; video calls return -2 or -1 in this mode and audio
     * uses the group path.
     */
    private Boolean isThunder = false;
    private Boolean isBoltJoin = false;
    /**
     * Engine-level switches; when either is false, isMuteAudioStreamWithUid or
     * isMuteVideoStreamWithUid reports every stream of that kind as muted.
     */
    private Boolean isEnableAudio = true;
    private Boolean isEnableVideo = true;
    /**
     * Default mute answer for uids that have no per-uid entry in uidMuteVideoList or
     * uidMuteAudioList.
     */
    private Boolean isStopAllVideo = false;
    private Boolean isStopAllAudio = false;
    /**
     * Set by enableLocalVideoCapture(false); while set, startVideoPreview and stopLocalVideoStream
     * return -2.
     */
    private Boolean isStopLocalVideo = false;

    /**
     * True while the local preview runs; stopVideoPreview can keep it true when it only releases
     * the camera.
     */
    private Boolean isPreview = false;
    /**
     * True while a screen or external video source is attached instead of the default camera; it
     * lets video publishing start without a running preview.
     */
    private Boolean isOtherSource = false;

    /**
     * Armed by joinRoom and cleared by notifyJoinSuccess, so onJoinRoomSuccess from that path
     * fires at most once per join.
     */
    private Boolean needNotify = false;
    /**
     * Last audio source type set by the app, -1 when none; it is applied again each time audio
     * publishing is switched back on in the non-Thunder mode.
     */
    private int accompanyType = -1;
    private static Context appContext = null;
    private SurfaceView rtcSurfaceView=null;
    /**
     * Stamped by joinRoom and reset by leaveRoom; while non-zero, setRoomConfig and
     * enableVoicePosition return -1, and elapsed times in callbacks are measured from it.
     */
    private long joinStart = 0;
    private long joinEnd = 0;
    private static ThunderPreviewView mLocalPreviewView = null;
    /**
     * App-supplied view per remote string uid; consulted whenever a remote video stream starts so
     * it is rendered into the matching view.
     */
    private ArrayList<ThunderVideoCanvas> remoteCanvas = new ArrayList<ThunderVideoCanvas>(0);
    private int thunderBoltProfile = 0;
    private int playType = 0;
    private int resolutionMode = -1;
    /**
     * Its playType and publishMode are used when startVideoPreview builds a new preview.
     */
    private ThunderVideoEncoderConfiguration mThunderVideoEncoderConfiguration = new ThunderVideoEncoderConfiguration();

    /**
     * Streams currently requested from the player; each start adds here and each stop removes, and
     * several methods skip streams already present.
     */
    private ArrayList<ThunderStream> anchorStreams = new ArrayList<ThunderStream>(0);
    /**
     * Union of every room's list in channelStreamsList, rebuilt on each StreamsNotify; unmute and
     * enable calls pick streams to start from it.
     */
    private ArrayList<ThunderStream> wholeStreams = new ArrayList<ThunderStream>(0);
    /**
     * Last filtered stream list per room id, used as the baseline that the next StreamsNotify for
     * that room is diffed against.
     */
    private Map<String, ArrayList<ThunderStream>> channelStreamsList = new HashMap<>();
    /**
     * For rooms other than mRoomName, the string uids registered through addSubscribe; streams
     * from those rooms by other uids are dropped in onStreamsNotify.
     */
    private Map<String, Set<String>> subscribeStreamMap = new HashMap<String, Set<String>>();
    /**
     * Per-uid mute overrides keyed by string uid; the matching stopAll call clears them so the
     * global flag applies again.
     */
    private Map<String, Boolean> uidMuteVideoList = new HashMap<String, Boolean>();
    private Map<String, Boolean> uidMuteAudioList = new HashMap<String, Boolean>();
    /**
     * Guards the stream lists, remoteCanvas, channelStreamsList and subscribeStreamMap, which app
     * calls and the notification handler both change.
     */
    private final Object streamLock = new Object();
    /**
     * External audio source while custom audio is on; pushCustomAudioFrame returns -1 while it is
     * null.
     */
    private ExternalAudioSource mAudioSource = null;
    /**
     * Read from the setParameters JSON; the subscribe flag makes the non-Thunder mode play the
     * audio group and route remote audio mutes through the player as well.
     */
    private boolean mTbSubscribeGroup = false;
    private boolean mTbPublishGroup = false;
    /**
     * True once our numeric uid is known; notifyJoinSuccess waits for it. In 32-bit mode joinRoom
     * sets it at once.
     */
    private boolean mRecv64UidMap = false;
    /**
     * Recorded by switchFrontCamera; setLocalVideoMirrorMode returns -1 while it is false.
     */
    private boolean mIsFrontCamera = true;

    private final static String PARAMKEY_ISJOINWITHSUBSCRIBEGROUP = "JoinWithSubscribeGroup";
    private final static String PARAMKEY_ISPUBLISHAUDIOTOGROUP = "PublishAudioToGroup";

    private ThunderEngine() {

    }

    /**
     * Holder for the single instance; INSTANCE is not final so destroyEngine can null it and
     * createRtcEngine can build a new one.
     */
    private static class SingletonHolder {
        private static ThunderEngine INSTANCE = new ThunderEngine();
    }

    /**
     * Builds the instance if destroyEngine dropped it and runs native setup once; later calls
     * return the same instance and ignore their arguments until destroyEngine clears mIsInited.
     * appId must be a decimal integer, for example "12345" becomes 12345, or Integer.parseInt
     * throws NumberFormatException.
     */
    private static synchronized ThunderEngine createRtcEngine(Context context, String appId,
                                                           long sceneId, ThunderEventHandler handler) {
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new ThunderEngine();
        }
        if (!mIsInited) {
            mRtcEventHandler = handler;
            mHttpsRequestHandler=new ThunderHttpsRequestHandler();
            sMyAppId = Integer.parseInt(appId);
            sMySceneId = sceneId;
            // A failure to load either codec library is logged and swallowed, and initialisation
            // carries on.
            try {
                System.loadLibrary("ffmpeg-neon");
                System.loadLibrary("Ittiamhevcdec");
            } catch (Throwable e) {
                e.printStackTrace();
                ThunderLog.error("ycall-Java", "load ffmpeg-neon & Ittiamhevcdec failed!");
            }
            ThunderAPI.sharedInstance().initWithAppId(sMyAppId, sMySceneId, context);
            mIsInited = true;
        }
        return SingletonHolder.INSTANCE;
    }


    /**
     * Public entry point. The handler is created once with Handler's no-argument constructor, so
     * it runs on the looper of the thread that first calls this; appContext is replaced on every
     * call.
     */
    public static synchronized ThunderEngine createEngine(Context context, String appId,
                                                          long sceneId, ThunderEventHandler handler) {
        ThunderEngine rtcEngine = createRtcEngine(context, appId, sceneId, handler);
        if (mHandler == null) {
            mHandler = new NotificationHandler(rtcEngine);
        }
        appContext = context;
        return rtcEngine;
    }

    /**
     * Called from message 24 with the complete current stream list of one room. It drops own and
     * unsubscribed streams, diffs the rest against the previous list by streamName, raises stopped
     * or started callbacks, leaves muted streams out of playback, binds views, rebuilds
     * wholeStreams and finally asks the player to stop and start the differences.
     */
    public void onStreamsNotify(ThunderNotification.StreamsNotify streamInfo) {
        ArrayList<ThunderStream> curChannelStreams = streamInfo.getStreams();
        if (curChannelStreams == null)
            return;
        // Called before the loop below filters the stream list.
        ThunderAPI.sharedInstance().handleTranscodingQuerySubscribeStream(streamInfo);
        ArrayList<ThunderStream> addStreams = new ArrayList<ThunderStream>();
        ArrayList<ThunderStream> removeStreams = new ArrayList<ThunderStream>();

        synchronized (streamLock) {
            for (Iterator<ThunderStream> it = curChannelStreams.iterator(); it.hasNext(); ) {
                ThunderStream stream = it.next();
                // Another user with a different string uid holds our numeric uid: it is reported
                // to native code and the whole notification is dropped, leaving every stream list
                // unchanged.
                if (!stream.strUid.equals(mMyStrUid) && stream.speakerUid == mMyUid) {
                    ThunderLog.release("yrtc", "onStreamsNotify: duplicated uid=" + stream.speakerUid + " speakerStrUid=" + stream.strUid + " myStrUid=" + mMyStrUid);
                    ThunderNative.duplicatedUid(stream.speakerUid, stream.strUid);
                    return;
                }
                // Streams carrying a string uid feed the uid map; when the string is ours this
                // also records mMyUid and can complete the join notification.
                if (stream.strUid.length() > 0) {
                    addUid2String(stream.speakerUid, stream.strUid);
                }
                String strUid = UidMap.getStringUid(stream.speakerUid);
                // Our own streams are removed so we never play ourselves.
                if (mMyStrUid.equals(strUid)) {
                    it.remove();
                } else if (!streamInfo.getRoomId().equals(mRoomName)) {
                    Set<String> streamSet = subscribeStreamMap.get(streamInfo.getRoomId());
                    if (streamSet == null || streamSet.isEmpty() || (streamSet != null && !streamSet.contains(strUid))) {
                        it.remove();
                    }
                }
            }
            // Diff by streamName alone. Example: old {A, B} and new {B, C} give added {C} and
            // removed {A}. The first list seen for a room is added whole.
            ArrayList<ThunderStream> oldStreamsInChannel = channelStreamsList.get(streamInfo.getRoomId());
            if (oldStreamsInChannel != null) {

                for (ThunderStream newStream : curChannelStreams) {
                    boolean isFind = false;
                    for (ThunderStream oldStream : oldStreamsInChannel) {
                        if (newStream.streamName.equals(oldStream.streamName)) {
                            isFind = true;
                        }
                    }
                    if (!isFind) {
                        addStreams.add(newStream);
                    }
                }

                for (ThunderStream oldStream : oldStreamsInChannel) {
                    boolean isFind = false;
                    for (ThunderStream newStream : curChannelStreams) {
                        if (newStream.streamName.equals(oldStream.streamName)) {
                            isFind = true;
                        }
                    }
                    if (!isFind) {
                        removeStreams.add(oldStream);
                        // A stream gone from the room also leaves anchorStreams; contains and
                        // remove match through equals.
                        if (anchorStreams.contains(oldStream)) {
                            anchorStreams.remove(oldStream);
                        }
                    }
                }
            } else {
                addStreams.addAll(curChannelStreams);
            }

            // Any stream list counts as joined here, but notifyJoinSuccess still waits for
            // needNotify and mRecv64UidMap.
            isJoinRoom = true;
            notifyJoinSuccess();

            // Stopped and started callbacks fire for every removed and added stream before mute
            // filtering, so the app learns availability even for streams it has muted.
            for (ThunderStream stream : removeStreams) {
                if (stream.bVideo) {
                    ThunderLog.release("yrtc", "onRemoteVideoStopped id:" + stream.speakerUid + " isStop:" + true);
                    mRtcEventHandler.onRemoteVideoStopped(UidMap.getStringUid(stream.speakerUid), true);
                } else {
                    ThunderLog.release("yrtc", "onRemoteAudioStopped id:" + stream.speakerUid + " isStop:" + true);
                    mRtcEventHandler.onRemoteAudioStopped(UidMap.getStringUid(stream.speakerUid), true);
                }
            }
            for (ThunderStream stream : addStreams) {
                if (stream.bVideo) {
                    ThunderLog.release("yrtc", "onRemoteVideoStopped id:" + stream.speakerUid + " isStop:" + false);
                    mRtcEventHandler.onRemoteVideoStopped(UidMap.getStringUid(stream.speakerUid), false);
                } else {
                    ThunderLog.release("yrtc", "onRemoteAudioStopped id:" + stream.speakerUid + " isStop:" + false);
                    mRtcEventHandler.onRemoteAudioStopped(UidMap.getStringUid(stream.speakerUid), false);
                }
            }
            // Muted streams are taken out of addStreams, so they are neither played nor anchored,
            // but stay in wholeStreams for a later unmute.
            for (Iterator<ThunderStream> it = addStreams.iterator(); it.hasNext(); ) {
                ThunderStream stream = it.next();
                boolean isMute;
                if (stream.bVideo) {
                    isMute = isMuteVideoStreamWithUid(stream.speakerUid);
                } else {
                    isMute = isMuteAudioStreamWithUid(stream.speakerUid);
                }
                if (isMute) {
                    it.remove();
                } else {
                    // When several canvases share a uid, the last one in the list wins.
                    if (stream.bVideo && remoteCanvas != null)
                        for (ThunderVideoCanvas canvas : remoteCanvas) {
                            if (UidMap.getLongUid(canvas.mUid) == stream.speakerUid) {
                                stream.toView = canvas.mView;
                                stream.scaleMode = canvas.mRenderMode;
                            }
                        }
                }
            }
            // This room's filtered list is stored first, then wholeStreams is rebuilt from all
            // rooms.
            wholeStreams.clear();
            channelStreamsList.put(streamInfo.getRoomId(), curChannelStreams);
            for (Map.Entry<String, ArrayList<ThunderStream>> entry : channelStreamsList.entrySet()) {
                wholeStreams.addAll(entry.getValue());
            }

            anchorStreams.addAll(addStreams);
        }
        // Player calls are made after streamLock is released.
        if (removeStreams.size() > 0) {
            ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(removeStreams, null);
        }
        if (addStreams.size() > 0) {
            ThunderAPI.sharedInstance().getPlayer().startPlayStreams(addStreams, null);
        }
    }

    /**
     * Join success needs three things that can arrive in either order: the first stream list, a
     * pending join and our own numeric uid; onStreamsNotify and addUid2String both call this, and
     * needNotify is cleared so it fires once. It also starts the configured audio group before the
     * callback. Example: joinStart 1000 and now 1450 report 450 ms.
     */
    private void notifyJoinSuccess () {
        if (isJoinRoom && needNotify && mRecv64UidMap) {
            joinEnd = System.currentTimeMillis();
            needNotify = false;
            int timeElapse = (int) (joinEnd - joinStart);
            ThunderLog.release("yrtc", "onJoinRoomSuccess:" + mMyStrUid + "-" +  UidMap.getLongUid(mMyStrUid) + "," + timeElapse);
            tbGroupSubscribe();
            mRtcEventHandler.onJoinRoomSuccess(mRoomName, mMyStrUid, timeElapse);
        }
    }

    /**
     * Like createEngine, but the handler runs on the given looper, and appContext is left as it
     * was.
     */
    public static synchronized ThunderEngine createWithLoop(Context context, String appId, long sceneId, ThunderEventHandler handler, Looper loop) {
        ThunderEngine rtcEngine = createRtcEngine(context, appId, sceneId, handler);
        if (mHandler == null) {
            mHandler = new NotificationHandler(rtcEngine, loop);
        }
        return rtcEngine;
    }

    /**
     * Leaves the room while state is intact, resets mirroring, shuts down native code, then clears
     * fields and drops the instance, so the next create builds a fresh engine.
     */
    public static synchronized void destroyEngine() {
        if (!mIsInited) {
            return;
        }
        SingletonHolder.INSTANCE.leaveRoom();
        SingletonHolder.INSTANCE.setLocalVideoMirrorMode(0);
        ThunderAPI.sharedInstance().deInit();
        mIsInited = false;
        SingletonHolder.INSTANCE.resetRtcEngine();
        SingletonHolder.INSTANCE = null;
    }


    public static String getVersion() {
        return ThunderAPI.sharedInstance().getVersion();
    }

    /**
     * A null or empty path turns file logging off. The level comes from the last setLogLevel, so
     * set the level first.
     */
    public static int setLogFilePath(String filePath) {
        mLogPath = filePath;
        if (null != filePath && (!filePath.isEmpty())) {
            ThunderAPI.enableLog(true, mLogLevel, mLogPath, null);
        } else {
            ThunderAPI.enableLog(false, mLogLevel, mLogPath, null);
        }
        return 0;
    }

    /**
     * Same as setLogFilePath but with a callback: null turns logging off, and the file path is
     * passed as empty.
     */
    public static int setLogCallback(IThunderLogCallback callback) {
        mYyLogCallback = callback;
        if (null != mYyLogCallback) {
            ThunderAPI.enableLog(true, mLogLevel, "", mYyLogCallback);
        } else {
            ThunderAPI.enableLog(false, mLogLevel, "", mYyLogCallback);
        }
        return 0;
    }

    /**
     * Only stores the level; it takes effect at the next setLogFilePath or setLogCallback.
     */
    public static int setLogLevel(int filter) {
        mLogLevel = filter;
        return 0;
    }

    /**
     * Both keys are required, for example
     * {"JoinWithSubscribeGroup":true,"PublishAudioToGroup":false}. getBoolean throws on a missing
     * or non-boolean key and the catch returns -1; if only the second key fails, the first value
     * is already stored.
     */
    public int setParameters(String options) {
        try {
            JSONObject obj = new JSONObject(options);

            mTbSubscribeGroup = obj.getBoolean(PARAMKEY_ISJOINWITHSUBSCRIBEGROUP);
            mTbPublishGroup = obj.getBoolean(PARAMKEY_ISPUBLISHAUDIOTOGROUP);
            ThunderNative.tbPublishGroup(mTbPublishGroup);
            ThunderLog.release(TAG, String.format("[tbg] setParameters JoinWithSubscribeGroup=%b PublishAudioToGroup=%b", mTbSubscribeGroup, mTbPublishGroup));
            return 0;
        } catch (Exception exc) {
            ThunderLog.release(TAG, String.format("setParameters err=%s", exc.toString()));
            return -1;
        }
    }

    /**
     * Joins the audio group "g_<room>" (room "r1" gives "g_r1") in the non-Thunder mode; it does
     * nothing unless setParameters enabled group subscribing and the group isn't already playing.
     */
    private void tbGroupSubscribe() {
        ThunderLog.release(TAG, "tbGroupSubscribe");

        if (!mTbSubscribeGroup) {
            return;
        }

        if (mBGroupSubscribe) {
            return;
        }

        ArrayList<ThunderGroup> audioGroup = new ArrayList<ThunderGroup>(0);
        ThunderGroup oneGroup = new ThunderGroup();
        oneGroup.appId = mRoomAppId;
        oneGroup.groupName = "g_" + mRoomName;
        audioGroup.add(oneGroup);

        ThunderLog.release(TAG, "[tbg] tbGroupSubscribe");
        ThunderAPI.sharedInstance().getPlayer().startPlayStreams(null, audioGroup);
        mBGroupSubscribe = true;
    }

    /**
     * Mirror of tbGroupSubscribe: stops the group only if subscribing is enabled and the group is
     * playing.
     */
    private void  tbStopGroupSubscribe() {
        ThunderLog.release(TAG, "[tbg] tbStopGroupSubscribe");

        if (!mTbSubscribeGroup) {
            return;
        }

        if (mBGroupSubscribe) {
            ArrayList<ThunderGroup> audioGroup = new ArrayList<ThunderGroup>(0);
            ThunderGroup oneGroup = new ThunderGroup();
            oneGroup.appId = mRoomAppId;
            oneGroup.groupName = "g_" + mRoomName;
            audioGroup.add(oneGroup);

            ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(null, audioGroup);
            mBGroupSubscribe = false;
        }
    }

    public void setSceneId(long sceneId) {
        sMySceneId = sceneId;
        ThunderAPI.sharedInstance().setSceneId(sceneId);
    }

    /**
     * Must run before joinRoom: it returns -1 while a join is pending and -2 once joined. Config 2
     * selects Thunder mode. roomConfig 1, 3 or 4 turns low latency on, while 0 or any other value
     * leaves it off. On success the config argument itself is returned.
     */
    public int setRoomConfig(int config, int roomConfig) {

        ThunderLog.release("yrtc", "setRoomConfig: config=%d roomConfig:%d", config, roomConfig);
        if (joinStart != 0) {
            return -1;
        }

        if (isJoinRoom) {
            return -2;
        }
        ThunderLog.release("yrtc", "setChannelProfile: working");
        if (config == 2) {
            isThunder = true;
        } else {
            isThunder=false;
        }
        mRoomConfig= roomConfig;
        boolean bLowLatency = false;
        switch (mRoomConfig) {
            case 0:
                bLowLatency = false;
                break;
            case 1:
            case 3:
                bLowLatency = true;
                break;
            case 4:
                bLowLatency = true;
                break;
        }
        ThunderAPI.sharedInstance().setRoomConfig(mRoomConfig);
        ThunderAPI.sharedInstance().enableLowLatency(bLowLatency);

        return config;
    }

    /**
     * Maps area 0, 1 and 2 to 0, 100 and 101. For any other value it returns -1 and passes 0.
     */
    public int setArea (int area) {
        ThunderLog.release("yrtc", "setArea: area=%d", area);
        int iResult = 0;
        int transSdkArea = 0;
        switch (area) {
            case 0:
                transSdkArea = 0;
                break;
            case 1:
                transSdkArea = 100;
                break;
            case 2:
                transSdkArea = 101;
                break;
            default:
                iResult = -1;
                break;
        }

        ThunderAPI.sharedInstance().setAreaType(transSdkArea);
        return  iResult;
    }

    public int enableWebSdkCompatibility(boolean enabled) {
        ThunderNative.enableWebSdkCompatibility(enabled);
        return 0;
    }

    /**
     * Must be called before joinRoom, since uid validation and the join call both read
     * mIs32bitUid.
     */
    public int setUse64bitUid (boolean is64bitUid) {
        mIs32bitUid=!is64bitUid;
        ThunderAPI.sharedInstance().set32BitUid(mIs32bitUid);
        return 0;
    }

    /**
     * Validates, stores the uid (numeric in 32-bit mode, which also marks our uid as known),
     * registers the handler, sends the token, joins media with a numeric or string uid and runs
     * the mode-specific join. It returns -1 for a bad room name, -2 for a bad uid and -4 if the
     * uid won't parse; success is reported later through callbacks.
     */
    public int joinRoom(byte[] token, String roomName, String uid) {
        ThunderLog.release("yrtc", "joinRoom: roomName=%s, uid=%s, is32bitUid=%b, token=%s", getPrintString(roomName), getPrintString(uid), mIs32bitUid, getPrintString(token));

        if (!isValidRoomName(roomName)) {
            return -1;
        }

        if (!isValidUid(uid)) {
            return -2;
        }

        mMyStrUid = uid;
        if (mIs32bitUid) {
            try {
                mMyUid = Long.parseLong(uid);
                mRecv64UidMap = true;
            } catch(NumberFormatException exception) {
                return -4;
            }
        }
        mRoomName = roomName;
        mRoomAppId = sMyAppId;


        if (isThunder) {
            ThunderNative.setVoiceOnlySdk(true);
        } else {
            ThunderNative.setVoiceOnlySdk(false);
        }

        // The handler is registered before any join request so notifications for this join reach
        // it.
        ThunderAPI.sharedInstance().registerNotificationHandler(mHandler);
        ThunderAPI.sharedInstance().updateToken(token);

        ThunderNative.setChannelName(mRoomName);

        mToken = token;
        ThunderAPI.sharedInstance().updateToken(token);
        // In 32-bit mode native code gets the numeric uid now; in string mode addUid2String sets
        // it later, once the server maps the uid.
        if (mIs32bitUid) {
            ThunderNative.setUserInfo(mMyUid, 0);
            ThunderAPI.sharedInstance().joinMedia(mMyUid);
        } else {
            ThunderAPI.sharedInstance().joinMedia(mMyStrUid,0L,0L);
        }

        ThunderAPI.sharedInstance().setUserRole(1);
        if (isThunder) {
            joinRoomThunder();
        } else {
            joinRoomThunderBolt();
        }
        // Stamped after the join requests; elapsed times reported by callbacks start from here.
        joinStart = System.currentTimeMillis();
        needNotify = true;

        return 0;
    }

    /**
     * Thunder-mode join: plays the room's audio group. It returns false if the group is already
     * playing.
     */
    private boolean joinRoomThunder()
    {
        if (mBGroupSubscribe) {
            return  false;
        }
        ArrayList<ThunderGroup> audioGroup = new ArrayList<ThunderGroup>(0);
        ThunderGroup oneGroup = new ThunderGroup();
        oneGroup.appId = mRoomAppId;
        oneGroup.groupName = "g_"+ mRoomName;
        audioGroup.add(oneGroup);
        ThunderAPI.sharedInstance().getPlayer().startPlayStreams(null, audioGroup);
        mBGroupSubscribe = true;
        needNotify = false;
        return true;

    }

    /**
     * Non-Thunder join through ThunderAPI.joinRoom; a true result is recorded in isBoltJoin, and
     * true is returned whatever joinRoom reports.
     */
    private boolean joinRoomThunderBolt()
    {
        boolean res = ThunderAPI.sharedInstance().joinRoom(mRoomName, mMyStrUid, 1, mIs32bitUid);
        if (res) {
            isBoltJoin = true;
        }
        return true;
    }

    /**
     * Accepts 1 to 64 characters, each a hyphen, underscore, ASCII digit or ASCII letter. Example:
     * "room_1" passes, while "room 1" fails at the space.
     */
    private boolean isValidRoomName(String roomName) {
        if (roomName != null && !roomName.isEmpty()) {
            int length = roomName.length();

            if (length > 64)
                return false;

            int validCharCount = 0;
            for (int i = 0; i < length; ) {
                int codePoint = Character.codePointAt(roomName, i);

                if (codePoint == 45 || codePoint == 95 ||(codePoint >= 48 && codePoint <= 57) || (codePoint >= 65 && codePoint <= 90) || (codePoint >=97 && codePoint <= 122)) {
                    validCharCount++;
                }
                i++;
            }
            if (validCharCount == length)
                return true;
            else {
                ThunderLog.error("yrtc", "found invalid char in roomName!");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 32-bit mode wants a numeric string no larger than 4294967295, so "4294967296" fails. String
     * mode applies the same length and character rule as room names.
     */
    private boolean isValidUid(String uid)
    {
        if (uid!= null && !uid.isEmpty()) {
            if (mIs32bitUid) {
                if (!UidMap.isNumeric(uid)) {
                    ThunderLog.error("yrtc", "isValidUid, uid32 has invalid character");
                    return false;
                }
                try {
                    long iUid = Long.parseLong(uid, 10);
                    if (iUid > 4294967295L) {
                        return false;
                    }
                    return true;
                } catch (NumberFormatException exception) {
                    return false;
                }

            } else {
                int length = uid.length();

                if (length > 64) {
                    ThunderLog.error("yrtc", "isValidUid, StrUid more than 64 character");
                    return false;
                }

                int validCharCount = 0;
                for(int i = 0; i < length; ) {
                    int codePoint = Character.codePointAt(uid, i);
                    if (codePoint == 45 || codePoint == 95 ||(codePoint >= 48 && codePoint <= 57) || (codePoint >= 65 && codePoint <= 90) || (codePoint >=97 && codePoint <= 122)) {
                        validCharCount++;
                    }
                    i++;
                }
                if (validCharCount == length)
                    return true;
                else {
                    ThunderLog.error("yrtc", "found invalid character in StrUid");
                    return false;
                }
            }
        } else {
            return false;
        }
    }


    /**
     * In Thunder mode leaving always proceeds, even if never joined. The other mode needs
     * isJoinRoom and returns -2 otherwise. Either way the whole uid map is cleared, so string uids
     * of remote users, and our own numeric uid, are unknown until remapped. Clearing
     * mRtmpStatusMap also silences CDN status reports for URLs added earlier.
     */
    public int leaveRoom() {
        ThunderLog.release("yrtc", "leaveRoom");
        if (isThunder) {

            leaveRoomThunder();
        } else {
            if (!isJoinRoom) {
                return -2;
            }
            leaveRoomThunderBolt();
        }
        UidMap.removeAllUid2String();
        // Per-join flags go back to their defaults, so the next join starts with audio and video
        // enabled and nothing muted.
        isStopLocalVideo = false;
        accompanyType = -1;
        isJoinRoom = false;
        isEnableAudio = true;
        isEnableVideo = true;
        isStopAllVideo = false;
        isStopAllAudio = false;
        joinStart = 0;
        joinEnd = 0;
        mRoomName = "";
        mRecv64UidMap = false;
        mMyUid = 0;
        mRtmpStatusMap.clear();

        // Cleared under streamLock, like the other stream-list updates.
        synchronized (streamLock) {
            wholeStreams.clear();
            anchorStreams.clear();
            channelStreamsList.clear();
            remoteCanvas.clear();
            subscribeStreamMap.clear();
        }
        return 0;
    }

    /**
     * Returns -1 when the group was never joined. Otherwise it stops our publish, stops the group
     * and leaves media.
     */
    private int leaveRoomThunder() {

        if (!mBGroupSubscribe) {
            return -1;
        }
        tryStopPublish();
        tryStopSubscribe();
        ThunderAPI.sharedInstance().leaveMedia();

        mBGroupSubscribe = false;
        return 0;
    }

    /**
     * Stops the group, audio publish and playback, then video playback and publish, puts the
     * default camera back as capture source in place of any custom or screen source, stops the
     * preview, leaves the room and raises onLeaveRoom with an empty RoomStats.
     */
    private int leaveRoomThunderBolt() {
        tbStopGroupSubscribe();
        tryStopPublish();
        tryStopSubscribe();
        tryStopVideoSubscribe();
        tryStopVideoPublish();
        ThunderAPI.sharedInstance().getPublishRoom().attachVideoCapture(ThunderAPI.sharedInstance().getPublisher().getDefaultCamera());
        tryStopVideoPreview();
        ThunderAPI.sharedInstance().leaveRoom();
        ThunderEventHandler.RoomStats status = new ThunderEventHandler.RoomStats();

        mRtcEventHandler.onLeaveRoom(status);
        return 0;
    }


    /**
     * Stores the token for the token-will-expire callback and passes it to native code.
     */
    public int updateToken(byte[] token) {
        ThunderLog.release("yrtc", "updateToken: %s ", getPrintString(token));
        mToken = token;
        ThunderAPI.sharedInstance().updateToken(token);
        return 0;
    }

    /**
     * Thunder mode needs the group playing (-1 if not) and no audio publish yet (-2); it publishes
     * the mic to the group with the stored profile. Example: uid "u1" in room "r1" publishes
     * "a_u1_r1" to "g_r1". Otherwise it starts the optional group and, once joined, plays every
     * unmuted audio stream not yet anchored and switches publishing on. Before a join it only sets
     * isEnableAudio.
     */
    public int enableAudioEngine() {

        ThunderLog.release("yrtc",  "enableAudioEngine isThunder:" + isThunder);
        isEnableAudio = true;
        if (isThunder) {
            if (!mBGroupSubscribe) {
                return -1;
            }

            if (mBAudioPublish) {
                return -2;
            }
            mStringName = "a_" + mMyStrUid + "_" + mRoomName;
            String groupName= "g_" + mRoomName;
            ArrayList<String> groupList= new ArrayList<String>();
            groupList.add(groupName);
            ThunderPublishAudioConfig config = new ThunderPublishAudioConfig(2);

            config.bUseAudioProfile = true;
            config.roomConfig= mRoomConfig;
            config.audioConfig= mAudioConfig;
            config.commutMode= mCommutMode;
            config.scenarioMode= mScenarioMode;

            mBAudioPublish = true;
            ThunderAPI.sharedInstance().getPublisher().startPublishAudio(mStringName,groupList, config);

        } else {

            // The optional group subscribe happens before the -2 check, so it also runs when audio
            // is already published.
            tbGroupSubscribe();

            if (mBAudioPublish) {
                return -2;
            }

            if (isJoinRoom) {
                ArrayList<ThunderStream>  startStreams= new ArrayList<ThunderStream>(0);
                synchronized (streamLock) {
                    for (ThunderStream oneStream : wholeStreams) {
                        if (!oneStream.bVideo) {
                            if (!anchorStreams.contains(oneStream)) {
                                boolean isMute = isMuteAudioStreamWithUid(oneStream.speakerUid);
                                if (!isMute) {
                                    startStreams.add(oneStream);
                                    anchorStreams.add(oneStream);
                                }
                            }
                        }
                    }
                }
                if (startStreams.size() > 0) {
                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
                }
                if (!mBAudioPublish) {
                    ThunderAPI.sharedInstance()
                            .getPublishRoom()
                            .updateProfile(mRoomConfig, mAudioConfig, mCommutMode, mScenarioMode);
                    ThunderAPI.sharedInstance().getPublishRoom().setAudioEnable(true);
                    if (accompanyType >= 0) {
                        ThunderAPI.sharedInstance().getPublisher().setAudioSourceType(accompanyType);
                    }
                    mBAudioPublish = true;
                }

            }
        }
        return 0;
    }

    /**
     * Thunder mode only stops our publish and leaves isEnableAudio set. The other mode does
     * nothing if audio is already disabled; otherwise it stops the group, stops playing anchored
     * audio, stops publishing, removes audio from anchorStreams and clears isEnableAudio, so later
     * stream lists treat every audio stream as muted.
     */
    public int disableAudioEngine() {
        ThunderLog.release("yrtc", "disableAudioEngine isThunder:" + isThunder);

        if (isThunder) {
            tryStopPublish();
        } else {
            if (!isEnableAudio) {
                return 0;
            }

            tbStopGroupSubscribe();

            ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
            synchronized (streamLock) {
                for (ThunderStream oneStream : anchorStreams) {
                    if (!oneStream.bVideo) {
                        stopStreams.add(oneStream);
                    }
                }
            }
            ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);

            tryStopPublish();

            ArrayList<ThunderStream> audioStreams = new ArrayList<ThunderStream>(0);

            synchronized (streamLock) {
                for (ThunderStream oneStream : anchorStreams) {
                    if (!oneStream.bVideo) {
                        audioStreams.add(oneStream);
                    }
                }
                for (ThunderStream oneStream : audioStreams) {
                    anchorStreams.remove(oneStream);
                }
            }
            audioStreams.clear();
            isEnableAudio = false;
        }
        return 0;
    }

    /**
     * Only stored; the values are applied the next time audio publishing starts.
     */
    public int setAudioConfig(int profile, int commutMode, int scenarioMode) {
        ThunderLog.release("yrtc", "setAudioConfig: profile=%d, commutMode=%d, scenarioMode=%d", profile, commutMode, scenarioMode);

        mAudioConfig = profile;
        mCommutMode = commutMode;
        mScenarioMode = scenarioMode;
        return 0;
    }

    /**
     * Same pre-join gate as setRoomConfig: -1 while a join is pending, -2 once joined.
     */
    public int enableVoicePosition(boolean enable) {
        ThunderLog.release("yrtc", "enableVoicePosition: enable=%b", enable);
        if (joinStart != 0) {
            return -1;
        }

        if (isJoinRoom) {
            return -2;
        }
        ThunderLog.release("yrtc", "enableVoicePosition: working");
        ThunderAPI.sharedInstance().enableVoicePosition(enable);
        return 0;
    }

    public int enableLoudspeaker(boolean enabled) {
        ThunderLog.release("yrtc", "enableLoudspeaker: %b", enabled);
        ThunderAPI.sharedInstance().getPlayer().enableLoudSpeaker(enabled);
        return 0;
    }

    public boolean isLoudspeakerEnabled() {
        return ThunderAPI.sharedInstance().getPlayer().getLoudSpeakerEnabled();
    }

    public int setAudioVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        ThunderLog.release("yrtc", "setAudioVolumeIndication: interval=%d,moreThanThd=%d, lessThanThd=%d, smooth=%d", interval,moreThanThd, lessThanThd, smooth);

        ThunderAPI.sharedInstance().setPlayVolumeInterval(interval, moreThanThd, lessThanThd);
        return 0;
    }

    public int enableCaptureVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        ThunderLog.release("yrtc", "enableCaptureVolumeIndication: interval=%d,moreThanThd=%d, lessThanThd=%d, smooth=%d", interval, moreThanThd, lessThanThd, smooth);
        ThunderAPI.sharedInstance().setCaptureVolumeInterval(interval, moreThanThd, lessThanThd);
        return 0;
    }

    /**
     * An empty file name returns false without calling native code.
     */
    public boolean startAudioSaver(String fileName, int saverMode, int fileMode) {
        ThunderLog.release("yrtc", "startAudioSaver: fileName=%s,saverMode=%d, fileMode=%d",
                getPrintString(fileName),saverMode,fileMode);
        if (fileName.isEmpty()) {
            return false;
        }
        return ThunderAPI.sharedInstance().startAudioSaver(fileName, saverMode, fileMode);
    }

    public boolean stopAudioSaver() {
        ThunderLog .release("yrtc",  "stopAudioSaver");
        return ThunderAPI.sharedInstance().stopAudioSaver();
    }

    public void setSoundEffect(int mode) {
        ThunderLog.release("yrtc", "ThunderEngine::setSoundEffect %d", mode);
        ThunderAPI.sharedInstance().getPublisher().setSoundEffect(mode);
    }

    public void setVoiceChanger(int mode) {
        ThunderLog.release("yrtc", "ThunderEngine::setVoiceChanger %d", mode);
        ThunderAPI.sharedInstance().getPublisher().setVoiceChanger(mode);
    }

    /**
     * Thunder mode mutes by setting the mic volume to 0 and unmutes by setting 80, not the
     * previous level. The other mode switches publish-room audio, turning it back on only while
     * joined and reapplying the stored source type.
     */
    public int stopLocalAudioStream(boolean stop) {
        ThunderLog.release("yrtc",  "stopLocalAudioStream: %b isThunder:%b", stop, isThunder);

        if (isThunder) {
            int volume = 80;
            if(stop){
                volume=0;
            }
            ThunderAPI.sharedInstance().getPublisher().setMicVolume(volume);
        } else {
            if (stop) {
                if (mBAudioPublish) {
                    ThunderAPI.sharedInstance().getPublishRoom().setAudioEnable(false);
                    mBAudioPublish = false;
                }
            } else {
                if (!mBAudioPublish) {
                    if (isJoinRoom) {
                        ThunderAPI.sharedInstance().getPublishRoom().setAudioEnable(true);
                        if (accompanyType >= 0) {
                            ThunderAPI.sharedInstance().getPublisher().setAudioSourceType(accompanyType);
                        }
                        mBAudioPublish = true;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * In Thunder or group-subscribe mode the player mutes everything. The other mode stores the
     * global flag, clears per-uid overrides and returns -2 if audio is disabled. Otherwise stop
     * removes every anchored audio stream and start anchors each audio stream in wholeStreams
     * whose speaker has no anchored audio. anchorStreams changes even before a join; the player is
     * called only after one.
     */
    public int stopAllRemoteAudioStreams(boolean stop) {
        ThunderLog.release("yrtc", "stopAllRemoteAudioStreams: %b isThunder:%b isEnableAudio:%b isJoinRoom:%b", stop, isThunder, isEnableAudio,isJoinRoom);

        if (isThunder || mTbSubscribeGroup) {
            ThunderAPI.sharedInstance().getPlayer().enableAllMute(stop);
        }

        if (!isThunder) {
            isStopAllAudio = stop;

            if (!isEnableAudio) {
                return -2;
            }

            uidMuteAudioList.clear();

            if ( stop) {
                ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
                synchronized (streamLock) {
                    for (ThunderStream oneStream : anchorStreams) {
                        if (!oneStream.bVideo) {
                            stopStreams.add(oneStream);
                        }
                    }
                    for (ThunderStream oneStream : stopStreams) {
                        anchorStreams.remove(oneStream);
                    }
                }
                if (isJoinRoom) {
                    ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
                }
            } else {
                ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);
                synchronized (streamLock) {
                    for (ThunderStream oneStream : wholeStreams) {
                        boolean isPlaying = false;
                        if (!oneStream.bVideo) {
                            for (ThunderStream anStream : anchorStreams) {
                                if (anStream.speakerUid == oneStream.speakerUid && !anStream.bVideo) {
                                    isPlaying = true;
                                    break;
                                }
                            }
                            if (!isPlaying) {
                                startStreams.add(oneStream);
                                anchorStreams.add(oneStream);
                            }
                        }
                    }
                }
                if (isJoinRoom)
                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
            }
        }
        return 0;
    }


    /**
     * The group path mutes by string uid and then by numeric uid in string mode, skipping the
     * numeric call when the uid maps to 0; 32-bit mode mutes by numeric uid. The stream path
     * records the override and starts or stops that speaker's audio. Unmuting a speaker with no
     * known audio stream returns 0 after storing the override, so a later stream list starts it.
     */
    public int stopRemoteAudioStream(String uid, boolean stop) {
        ThunderLog.release("yrtc", "stopRemoteAudioStream: uid=%s, %b isThunder:%b isEnableAudio:%b isJoinRoom:%b", getPrintString(uid), stop, isThunder, isEnableAudio, isJoinRoom);

        if (isThunder || mTbSubscribeGroup) {
            ThunderStream stream = new ThunderStream();
            stream.speakerUid = UidMap.getLongUid(uid);

            if (!mIs32bitUid) {
                if (uid == null) {
                    return -2;
                }

                ThunderAPI.sharedInstance().getPlayer().enableMute(stop, uid);

                if (stream.speakerUid == 0) {
                    return 0;
                }
            }
            ThunderAPI.sharedInstance().getPlayer().enableMute(stop, stream);
        }

        if (!isThunder) {

            if (!isEnableAudio) {
                return -2;
            }
            uidMuteAudioList.put(uid, stop);
            long lUid = UidMap.getLongUid(uid);
            if (!stop) {
                ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);
                ThunderStream newStream = null;
                boolean alreadyPlay = false;
                synchronized (streamLock) {

                    for (ThunderStream oneStream : wholeStreams) {
                        if (lUid == oneStream.speakerUid && !oneStream.bVideo) {
                            newStream = oneStream;
                            break;
                        }
                    }

                    if (newStream == null) {
                        return 0;
                    }

                    for (ThunderStream oneStream : anchorStreams) {
                        if (lUid == oneStream.speakerUid && !oneStream.bVideo) {
                            alreadyPlay = true;
                            break;
                        }
                    }
                    if (!alreadyPlay) {
                        startStreams.add(newStream);
                        anchorStreams.add(newStream);
                    }
                }
                if (isJoinRoom) {
                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
                }


            } else {
                ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
                synchronized (streamLock) {
                    for (ThunderStream oneStream : anchorStreams) {
                        if (lUid == oneStream.speakerUid && !oneStream.bVideo) {
                            stopStreams.add(oneStream);
                        }
                    }
                    for (ThunderStream oneStream : stopStreams) {
                        anchorStreams.remove(oneStream);
                    }
                }
                if (isJoinRoom) {
                    ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
                }
            }
        }
        return 0;
    }


    public int setLoudSpeakerVolume(int volume) {
        ThunderLog.release ("yrtc", "setSpeakerphoneVolume: %d", volume);
        boolean bResult = ThunderAPI.sharedInstance().getPlayer().setSpeakerVolume(volume);
        if (bResult)
            return 0;
        else
            return -1;
    }

    public int setMicVolume(int volume) {
        ThunderLog.release ("yrtc", "setMicVolume: %d", volume);
        boolean bResult = ThunderAPI.sharedInstance().getPublisher().setMicVolume(volume);
        if (bResult)
            return 0;
        else
            return -1;
    }



    /**
     * Thunder mode needs the group playing (-1). In string mode an unmapped uid (numeric 0) gives
     * -2. A player refusal gives -4.
     */
    public int setRemoteAudioStreamsVolume(String uid, int volume) {
        ThunderLog.release("yrtc", "setRemoteAudioStreamsVolume: uid=%s, volume=%d", getPrintString(uid), volume);

        if (isThunder) {
            if (!mBGroupSubscribe) {
                return -1;
            }
        }

        ThunderStream stream = new ThunderStream();
        stream.speakerUid = UidMap.getLongUid(uid);

        if (!mIs32bitUid) {
            if (stream.speakerUid == 0) {
                return -2;
            }
        }


        boolean bResult = ThunderAPI.sharedInstance().getPlayer().setPlayVolume(volume, stream);
        if (bResult) {
            return 0;
        } else {
            return -4;
        }
    }

    /**
     * Same gates and return codes as setRemoteAudioStreamsVolume; azimuth and gain go to the
     * player with the numeric uid.
     */
    public int setRemoteUidVoicePosition(String uid, int azimuth, int gain) {
        ThunderLog.release("yrtc", "setRemoteUidVoicePosition: uid=%s, azimuth=%d, gain=%d", getPrintString(uid), azimuth, gain);
        if (isThunder) {
            if (!mBGroupSubscribe) {
                return -1;
            }
        }

        ThunderStream stream = new ThunderStream();
        stream.speakerUid = UidMap.getLongUid(uid);

        if (!mIs32bitUid) {
            if (stream.speakerUid == 0) {
                return -2;
            }
        }

        boolean bResult = ThunderAPI.sharedInstance().getPlayer().setRemoteUidVoicePosition(azimuth, gain, stream);
        if (bResult) {
            return 0;
        } else {
            return -4;
        }
    }

    /**
     * The player is tracked so resetRtcEngine can destroy it if the app doesn't.
     */
    public ThunderAudioFilePlayer createAudioFilePlayer() {
        ThunderLog.release("yrtc", "createAudioFilePlayer");
        ThunderAudioFilePlayer audioFilePlayer = new ThunderAudioFilePlayer();
        mAudioFilePlayerSet.add(audioFilePlayer);
        return audioFilePlayer;
    }

    /**
     * A null player is ignored; otherwise it is destroyed before it leaves the tracked set.
     */
    public void destroyAudioFilePlayer(ThunderAudioFilePlayer audioFilePlayer) {
        ThunderLog.release("yrtc", "destroyAudioFilePlayer: %s", getPrintString(audioFilePlayer) );
        if (audioFilePlayer == null)
            return;

        audioFilePlayer.destroyAudioFilePlayer();
        mAudioFilePlayerSet.remove(audioFilePlayer);
    }

    public int setEnableEqualizer(boolean enabled) {
        mBEnableEqualizer = enabled;

        ThunderAPI.sharedInstance().getPublisher().EnableEqualizer(enabled);

        return 0;
    }

    /**
     * Needs at least 11 gains, each from -12 to 12; only indexes 0 to 10 are checked. Example: a
     * gain of 13 in any band returns -3 and nothing is applied. The caller's array is stored by
     * reference, not copied.
     */
    public int setEqGains(int[] gains) {
        if (gains == null) {
            return -1;
        } else if (gains.length < 11) {
            return -2;
        }

        for (int i = 0; i <= 10; ++i) {
            if (gains[i] < -12 || gains[i] > 12) {
                return -3;
            }
        }

        mEqGains = gains;
        ThunderAPI.sharedInstance().getPublisher().SetEqGains(gains);

        return 0;
    }

    public int setEnableReverb(boolean enabled) {
        mBEnableReverbEx= enabled;

        ThunderAPI.sharedInstance().getPublisher().EnableReverb(enabled);

        return 0;
    }

    /**
     * Room size, reverberance, HF damping, tone low, tone high and stereo width must be 0 to 100,
     * pre-delay 0 to 200, and wet and dry gain -20 to 10. Any value out of range returns -2 and
     * nothing is applied. The all-zero defaults pass.
     */
    public int setReverbExParameter(ReverbExParameter param) {
        if (param == null) {
            return -1;
        }

        if (param.mRoomSize < 0.0 || param.mRoomSize > 100.0
                || param.mPreDelay < 0.0 || param.mPreDelay > 200.0
                || param.mReverberance < 0.0 || param.mReverberance > 100.0
                || param.mHfDamping < 0.0 || param.mHfDamping > 100.0
                || param.mToneLow < 0.0 || param.mToneLow > 100.0
                || param.mToneHigh < 0.0 || param.mToneHigh > 100.0
                || param.mWetGain < -20.0 || param.mWetGain > 10.0
                || param.mDryGain < -20.0 || param.mDryGain > 10.0
                || param.mStereoWidth < 0.0 || param.mStereoWidth > 100.0) {
            return -2;
        } else {
            mReverbExGains = param;

            ThunderAPI.sharedInstance().getPublisher().setReverbExParameter (param.mRoomSize, param.mPreDelay, param.mReverberance	, param.mHfDamping
            ,param.mToneLow,param.mToneHigh,param.mWetGain, param.mDryGain, param.mStereoWidth);
            return 0;
        }
    }

    public int setEnableCompressor(boolean enabled)  {
        mBEnableCompressor = enabled;
        ThunderAPI.sharedInstance().getPublisher().EnableCompressor(enabled);

        return 0;
    }

    /**
     * Threshold must be -40 to 0, and release and attack times must be above 0; makeup gain, ratio
     * and knee are not checked. A default CompressorParam is rejected with -2 because its times
     * are 0.
     */
    public int setCompressorParam(CompressorParam param) {
        if (param == null) {
            return -1;
        }

        if(param.mThreshold < -40 || param.mThreshold > 0
                || param.mReleaseTime <= 0 || param.mAttackTime <= 0) {
            return -2;
        } else {
            mCompressorGains = param;

            ThunderAPI.sharedInstance().getPublisher().SetCompressorParam(param.mThreshold,param.mMakeupGain,param.mRatio,param.mKnee,
                    param.mReleaseTime,param.mAttackTime);

            return 0;
        }
    }

    public int setEnableLimiter(boolean enabled) {
        mBEnableLimiter = enabled;

        ThunderAPI.sharedInstance().getPublisher().EnableLimiter(enabled);
        return 0;
    }

    /**
     * No range checks: every non-null parameter set is passed to the publisher in field order.
     */
    public int setLimiterParam(LimterParam param) {
        if (param == null) {
            return -1;
        }
        mLimiterGains = param;
        ThunderAPI.sharedInstance().getPublisher().SetLimiterParam(param.fCeiling,param.fThreshold,
                param.fPreGain,param.fRelease,param.fAttack,param.fLookahead,param.fLookaheadRatio,param.fRMS,param.fStLink);
        return 0;
    }

    public void setExternalAudioProcessor(long eap) {
        ThunderAPI.sharedInstance().setExternalAudioProcessor(eap);
    }

    public void enableAudioPlaySpectrum(boolean enable) {
        ThunderAPI.sharedInstance().enableAudioPlaySpectrum(enable);
    }

    public void setAudioPlaySpectrumInfo(int spectrumLen, int notifyIntervalMS) {
        ThunderAPI.sharedInstance().setAudioPlaySpectrumInfo(spectrumLen, notifyIntervalMS);
    }

    public int sendUserAppMsgData(byte[] msgData) {
        ThunderAPI.sharedInstance().sendUserAppMsgData(msgData);
        return 0;
    }

    /**
     * The flag is kept; play data then arrives as message 14 and is handed to onAudioPlayData.
     */
    public void enableAudioDataIndication(boolean enablePlay) {
        mBEnablePlayDataIndication = enablePlay;
        ThunderAPI.sharedInstance().enableAudioDataIndication(enablePlay);
    }

    public void enableCapturePcmDataCallBack(boolean enable, int sampleRate, int channel) {
        ThunderAPI.sharedInstance().enableCapturePcmDataCallBack(enable, sampleRate, channel);
    }

    public boolean enableRenderPcmDataCallBack(boolean enable, int sampleRate, int channel) {
        ThunderLog.release("yrtc", "enableRenderPcmDataCallBack enable = %b sampleRate: %d, channel = %d ", enable, sampleRate, channel);
        return ThunderAPI.sharedInstance().enableRenderPcmDataCallBack(enable, sampleRate, channel);
    }

    /**
     * Stored in accompanyType, so audio publishing re-applies it when it is switched back on.
     */
    public void setAudioSourceType(int sourceType) {
        ThunderLog.release("ycall-Java", "setAudioSourceType: mode=%d", sourceType);
        ThunderAPI.sharedInstance().getPublisher().setAudioSourceType(sourceType);
        accompanyType = sourceType;
    }

    public int setEnableInEarMonitor(boolean enable) {
        ThunderLog.release("ycall-Java", "setEnableInEarMonitor: %b", enable);
        if (ThunderAPI.sharedInstance().getPublisher().enableInEarMonitor(enable)) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Type 1 gives a ThunderPreviewView for the local canvas and type 2 a ThunderPlayerView for
     * remote canvases; any other type gives null.
     */
    public Object CreateRendererView(Context context, int type) {
        Object view = null;
        switch (type) {
            case 1:
                view = new ThunderPreviewView(context);
                break;
            case 2:
                view = new ThunderPlayerView(context);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * Returns -2 in Thunder mode. Once joined, it plays every unmuted video stream not yet
     * anchored, bound to its canvas, and turns video publishing on if a preview or custom source
     * is running. Before a join it only sets isEnableVideo, and later stream lists start video.
     */
    public int enableVideoEngine() {
        if (isThunder) {
            return -2;
        }

        isEnableVideo = true;
        ThunderLog.release ("yrtc", "enableVideoEngine ," + isOtherSource);
        if (isJoinRoom) {
            synchronized (streamLock) {
                ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);
                for (ThunderStream stream : wholeStreams) {
                    if (stream.bVideo) {
                        if (!anchorStreams.contains(stream)) {
                            boolean isMute = isMuteVideoStreamWithUid(stream.speakerUid);
                            if (!isMute) {
                                for (ThunderVideoCanvas canvas : remoteCanvas) {
                                    if (UidMap.getLongUid(canvas.mUid) == stream.speakerUid) {
                                        stream.toView = canvas.mView;
                                        stream.scaleMode = canvas.mRenderMode;
                                    }
                                }
                                startStreams.add(stream);
                                anchorStreams.add(stream);
                            }
                        }
                    }
                }
                if (startStreams.size() > 0) {
                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
                }
            }
        }

        if (isJoinRoom && (isPreview || isOtherSource) && !mBVideoPublish) {
            ThunderAPI.sharedInstance().getPublishRoom().setVideoEnable(true);
            mBVideoPublish = true;
        }

        return 0;
    }

    public int disableVideoEngine() {
        ThunderLog.release("yrtc", "disableVideoEngine ");
        // Returns -1 when video is already disabled or in Thunder mode.
        if (!isEnableVideo || isThunder) {
            return -1;
        }
        tryStopVideoSubscribe();
        tryStopVideoPublish();

        ThunderDefaultCamera camera = ThunderAPI.sharedInstance().getPublisher().getDefaultCamera();
        ThunderPreviewConfig config = camera.getCaptureConfig();
        config.cameraPosition = 0;
        config.captureOrientation = 0;

        // Mirroring is reset while isEnableVideo is still true; setLocalVideoMirrorMode returns -2
        // once it is cleared below.
        if (isPreview) {
            setLocalVideoMirrorMode(0);
        }


        ThunderAPI.sharedInstance().getPublishRoom().attachVideoCapture(ThunderAPI.sharedInstance().getPublisher().getDefaultCamera());
        tryStopVideoPreview();

        mLocalPreviewView = null;
        isEnableVideo = false;
        isOtherSource = false;
        return 0;
    }


    /**
     * Stores the configuration; its playType and publishMode are used again by startVideoPreview.
     * It returns -2 when video is disabled or in Thunder mode.
     */
    public int setVideoEncoderConfig(ThunderVideoEncoderConfiguration yyVideoConfig) {
        ThunderLog.release("yrtc", "setVideoEncoderConfig playtype:" + yyVideoConfig.playType + " publishmode:" + yyVideoConfig.publishMode + " isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        mThunderVideoEncoderConfiguration = yyVideoConfig;
        ThunderAPI.sharedInstance().getPublishRoom().updatePlayTypeAndPublishMode(yyVideoConfig.playType, yyVideoConfig.publishMode);

        return 0;
    }

    /**
     * Returns 0 even when ignored, that is with video disabled, in Thunder mode or with a null
     * view. The view must be a ThunderPreviewView or the cast throws. It is attached at once if a
     * preview runs, and is otherwise kept for startVideoPreview.
     */
    public int setLocalVideoCanvas(ThunderVideoCanvas local) {
        ThunderLog.release("yrtc", "setLocalVideoCanvas view:" + (local != null ? local.mView : null) + " isEnableVideo:" + isEnableVideo);

        if (!isEnableVideo || isThunder) {
            return 0;
        }
        if (local == null || local.mView == null) {
            return 0;
        }
        if (isPreview)
            ThunderAPI.sharedInstance().getPublishRoom().setLocalVideoView((ThunderPreviewView) local.mView);

        mLocalPreviewView = (ThunderPreviewView) local.mView;

        return 0;
    }

    /**
     * Binds a view to a remote uid. Views match by identity. If the view showed another uid, that
     * uid's anchored video is restarted with no view and scale mode 1, and the canvas is
     * repointed; otherwise a new canvas is added. The new uid's anchored video is restarted onto
     * the view unless already there, and its wholeStreams entry is updated for later starts.
     * Example: view V showing "u1", called with V for "u2", moves V to u2.
     */
    public int setRemoteVideoCanvas(ThunderVideoCanvas remote) {
        ThunderLog.release("yrtc", "setRemoteVideoCanvas view:" + (remote != null ? remote.mView : null) + "uid:" + (remote != null ? remote.mUid : null) + " isEnableVideo:" + isEnableVideo);

        if (!isEnableVideo || isThunder) {
            return -2;
        }

        if (remote == null) {
            return -1;
        }

        boolean isFind = false;
        ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);

        Long lUid;
        if (remote.mView != null) {
            synchronized (streamLock) {
                for (ThunderVideoCanvas oneCanvas : remoteCanvas) {
                    if (oneCanvas.mView == remote.mView) {
                        if (!oneCanvas.mUid.equals(remote.mUid)) {
                            lUid = UidMap.getLongUid(oneCanvas.mUid);
                            ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
                            for (ThunderStream oneStream : anchorStreams) {
                                if (oneStream.bVideo && lUid == oneStream.speakerUid) {
                                    oneStream.toView = null;
                                    oneStream.scaleMode = 1;
                                    stopStreams.add(oneStream);
                                    // Restarts the stream with toView cleared.
                                    ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
                                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(stopStreams, null);
                                    break;
                                }
                            }
                            for (ThunderStream oneStream : wholeStreams) {
                                if (oneStream.bVideo && lUid == oneStream.speakerUid) {
                                    oneStream.toView = null;
                                    oneStream.scaleMode = 1;
                                    break;
                                }
                            }
                        }
                        isFind = true;
                        oneCanvas.mUid = remote.mUid;
                        oneCanvas.mRenderMode = remote.mRenderMode;

                        break;
                    }
                }
                if (!isFind) {
                    remoteCanvas.add(remote);
                }

                lUid = UidMap.getLongUid(remote.mUid);
                for (ThunderStream oneStream : anchorStreams) {
                    if (oneStream.bVideo && lUid == oneStream.speakerUid) {
                        if (oneStream.toView == remote.mView)
                            break;
                        oneStream.toView = remote.mView;
                        oneStream.scaleMode = remote.mRenderMode;
                        startStreams.add(oneStream);
                        break;
                    }
                }
                // Stopped and started again so the stream plays with the new view and scale mode.
                if (startStreams.size() > 0) {
                    ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(startStreams, null);
                    ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
                    startStreams.clear();
                }

                for (ThunderStream oneStream : wholeStreams) {
                    if (oneStream.bVideo && lUid == oneStream.speakerUid) {
                        oneStream.toView = remote.mView;
                        oneStream.scaleMode = remote.mRenderMode;
                        break;
                    }
                }
            }
        }
        return 0;
    }

    public int setLocalCanvasScaleMode(int mode) {
        ThunderLog.release("yrtc", "setLocalCanvasScaleMode mode:" + mode + " isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        ThunderAPI.sharedInstance().setPreviewRenderMode(mode);

        return 0;
    }

    /**
     * Updates every canvas registered for the uid: the stored mode is used at the next start, and
     * the live view is changed through native code. The view is cast to ThunderPlayerView.
     */
    public int setRemoteCanvasScaleMode(String uid, int mode) {
        ThunderLog.release("yrtc", "setRemoteCanvasScaleMode Uid:" + uid + " mode:" + mode + " isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }

        synchronized (streamLock) {
            for (ThunderVideoCanvas oneCanvas : remoteCanvas) {
                if (uid.equals(oneCanvas.mUid)) {
                    ThunderPlayerView remote =(ThunderPlayerView) oneCanvas.mView;
                    oneCanvas.mRenderMode = mode;
                    ThunderNative.setPlayViewScaleMode(remote,mode);

                }
            }
        }
        return 0;
    }

    /**
     * Returns -2 when video is disabled, in Thunder mode or after capture was disabled. A running
     * preview returns 0 unless the camera was only released; in that case, while camera video is
     * still published, encoding resumes. Otherwise a new preview is started with the stored
     * encoder config and local view.
     */
    public int startVideoPreview () {
        ThunderLog.release("yrtc", "startVideoPreview  isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder || isStopLocalVideo) {
            return -2;
        }
        if (isPreview && !mBOnlyReleaseCamera) {
            return 0;
        }

        if (mBVideoPublish && !isOtherSource && mBOnlyReleaseCamera) {
            ThunderNative.stopAndRecoverVideoEncode(false);
            mBOnlyReleaseCamera = false;
        } else {
            ThunderAPI.sharedInstance()
                    .getPublishRoom()
                    .startVideoPreview(mThunderVideoEncoderConfiguration.playType, mThunderVideoEncoderConfiguration.publishMode);
            ThunderAPI.sharedInstance().getPublishRoom().setLocalVideoView(mLocalPreviewView);
            mBOnlyReleaseCamera = false;
        }

        isPreview= true;
        return 0;
    }

    /**
     * Three cases while previewing: camera already released while publishing means nothing to do;
     * publishing camera video releases the camera but keeps encoding state, so isPreview stays
     * true; otherwise the preview stops fully and isPreview is cleared.
     */
    public int stopVideoPreview () {
        ThunderLog.release("yrtc", "stopVideoPreview  isEnableVideo:" + isEnableVideo + " isPreview " + isPreview + " mBVideoPublish " + mBVideoPublish);
        if (!isEnableVideo || isThunder) {
            return -2;
        }

        if (isPreview) {
            if (mBVideoPublish && mBOnlyReleaseCamera) {
                ThunderLog.release("yrtc", "stopVideoPreview  isEnableVideo:" + isEnableVideo + " isPreview " + isPreview + " mBVideoPublish " + mBVideoPublish + " mBOnlyReleaseCamera " + mBOnlyReleaseCamera);
                return 0;
            }
            if (mBVideoPublish && !isOtherSource && !mBOnlyReleaseCamera) {
                ThunderNative.stopAndRecoverVideoEncode(true);
                mBOnlyReleaseCamera = true;
            } else {
                ThunderAPI.sharedInstance().getPublishRoom().stopVideoPreview();
                isPreview= false;
            }
        }


        return 0;
    }

    /**
     * Disabling stops video publishing first, so the preview stop that follows takes the full-stop
     * branch of stopVideoPreview, then blocks further preview and publish calls until it is
     * re-enabled.
     */
    public int enableLocalVideoCapture (boolean enable) {
        ThunderLog.release("yrtc", "enableLocalVideoCapture  isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        if (!enable) {
            tryStopVideoPublish();
            tryStopVideoPreview();
            isStopLocalVideo = true;
        } else {
            isStopLocalVideo = false;
        }
        return 0;
    }

    /**
     * Stopping drops video publishing. Resuming needs a join and a running preview or custom
     * source. Returns -2 when video is disabled, in Thunder mode or with capture disabled.
     */
    public int stopLocalVideoStream(boolean stop) {
        ThunderLog.release("yrtc", "stopVideoPreview stopLocalVideoStream:" + stop + " isEnableVideo:" + isEnableVideo+ ",isOtherSource"+isOtherSource+" isMuteLocalVideo " + isStopLocalVideo+ " isPreview "+isPreview);
        if (!isEnableVideo || isThunder || isStopLocalVideo) {
            return -2;
        }
        if (stop) {
            if (mBVideoPublish) {
                ThunderAPI.sharedInstance().getPublishRoom().setVideoEnable(false);
                mBVideoPublish = false;
                mVideoStringName = "";
            }
        }  else {
            if (isJoinRoom) {
                if (!mBVideoPublish && (isPreview || isOtherSource)) {
                    ThunderAPI.sharedInstance().getPublishRoom().setVideoEnable(true);
                    mBVideoPublish = true;
                }
            }
        }
        return 0;
    }


    /**
     * Video counterpart of the stream path in stopRemoteAudioStream: it stores the override and
     * starts or stops that speaker's video, binding its canvas on start. Unmuting a speaker with
     * no known video stream returns 0, leaving later stream lists to start it.
     */
    public int stopRemoteVideoStream (String uid, boolean stop) {
        ThunderLog.release("yrtc", "stopRemoteVideoStream Uid:" + uid + " stop:" + stop + " isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        uidMuteVideoList.put(uid, stop);
        long lUid = UidMap.getLongUid(uid);
        if (!stop) {
            ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);
            ThunderStream newStream = null;
            boolean alreadyPlay = false;
            synchronized (streamLock) {
                for (ThunderStream oneStream : wholeStreams) {
                    if (lUid == oneStream.speakerUid && oneStream.bVideo) {
                        newStream = oneStream;
                        break;
                    }
                }
                if (newStream == null) {
                    return 0;
                }

                for (ThunderStream oneStream : anchorStreams) {
                    if (lUid == oneStream.speakerUid && oneStream.bVideo) {
                        alreadyPlay = true;
                        break;
                    }
                }
                if (!alreadyPlay) {
                    if (remoteCanvas != null) {
                        for (ThunderVideoCanvas oneCanvas : remoteCanvas) {
                            if (UidMap.getLongUid(oneCanvas.mUid) == newStream.speakerUid) {
                                newStream.toView = oneCanvas.mView;
                                newStream.scaleMode = oneCanvas.mRenderMode;
                            }
                        }
                    }
                    startStreams.add(newStream);
                    anchorStreams.add(newStream);
                }
            }
            if (isJoinRoom) {
                ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
            }
        } else {
            ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
            synchronized (streamLock) {
                for (ThunderStream oneStream : anchorStreams) {
                    if (lUid == oneStream.speakerUid && oneStream.bVideo) {
                        stopStreams.add(oneStream);
                    }
                }
                for (ThunderStream oneStream : stopStreams) {
                    anchorStreams.remove(oneStream);
                }
            }
            if (isJoinRoom) {
                ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
            }
        }
        return 0;
    }

    /**
     * Stores the global video flag and clears per-uid overrides. Stop removes every anchored video
     * stream; start anchors, with canvas binding, each video stream whose speaker has no anchored
     * video. The player is called only after a join.
     */
    public int stopAllRemoteVideoStreams (boolean stop) {
        ThunderLog.release("yrtc", "stopAllRemoteVideoStreams  stop:" + stop + " isEnableVideo:" + isEnableVideo);
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        isStopAllVideo = stop;
        uidMuteVideoList.clear();
        if (stop) {
            ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
            synchronized (streamLock) {
                for (ThunderStream oneStream : anchorStreams) {
                    if (oneStream.bVideo) {
                        stopStreams.add(oneStream);
                    }
                }
                for (ThunderStream oneStream : stopStreams) {
                    anchorStreams.remove(oneStream);
                }
            }
            if (isJoinRoom) {
                ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
            }
        } else {
            ArrayList<ThunderStream> startStreams = new ArrayList<ThunderStream>(0);
            synchronized (streamLock) {
                for (ThunderStream oneStream : wholeStreams) {
                    boolean isPlaying = false;
                    if (oneStream.bVideo) {
                        for (ThunderStream anStream : anchorStreams) {
                            if (anStream.speakerUid == oneStream.speakerUid && anStream.bVideo) {
                                isPlaying = true;
                                break;
                            }
                        }
                        if (!isPlaying) {
                            if (remoteCanvas != null) {
                                for (ThunderVideoCanvas oneCanvas : remoteCanvas) {
                                    if (UidMap.getLongUid(oneCanvas.mUid) == oneStream.speakerUid) {
                                        oneStream.toView = oneCanvas.mView;
                                        oneStream.scaleMode = oneCanvas.mRenderMode;
                                    }
                                }
                            }
                            startStreams.add(oneStream);
                            anchorStreams.add(oneStream);
                        }
                    }
                }
            }
            if (isJoinRoom) {
                ThunderAPI.sharedInstance().getPlayer().startPlayStreams(startStreams, null);
            }

        }
        return 0;
    }

    /**
     * This and the next three registration calls return -2 when video is disabled or in Thunder
     * mode, and otherwise hand the observer to native code.
     */
    public int registerFaceDetection(IFaceDetection faceDetection) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        ThunderAPI.sharedInstance().getPublisher().setMobileFaceDetection(faceDetection);
        return 0;
    }

    public int registerVideoCaptureTextureObserver(IGPUProcess observer) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        ThunderAPI.sharedInstance().getPublisher().setVideoCaptureTexture(observer);

        return 0;
    }

    public int registerVideoCaptureFrameObserver(IVideoCaptureObserver observer) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        ThunderAPI.sharedInstance().getPublisher().setVideoCaptureFrame(observer);

        return 0;
    }

    public int registerVideoDecodeFrameObserver(String uid, IVideoDecodeObserver observer) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }

        ThunderAPI.sharedInstance().getPlayer().setVideoFrameObserver(uid, observer);
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer ) {
        return ThunderAPI.sharedInstance().registerAudioFrameObserver(observer);
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int room ,int mode, int samplesPerCall) {
        return ThunderAPI.sharedInstance().setRecordingAudioFrameParameters(sampleRate, room, mode, samplesPerCall);
    }

    public int setPlaybackAudioFrameParameters(int sampleRate, int room ,int mode, int samplesPerCall) {
        return ThunderAPI.sharedInstance().setPlaybackAudioFrameParameters(sampleRate, room, mode, samplesPerCall);
    }

    /**
     * A null watermark clears it by passing a null bitmap at (0, 0). Zero width or height, or an
     * image file that can't be decoded, returns -1. The image file is scaled to the requested
     * size. Example: a 200x100 file with width 100 and height 50 gives scale factors 0.5 and 0.5.
     */
    public int setVideoWatermark(ThunderBoltImage watermark) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }

        Bitmap bitmap = null;
        int x = 0, y = 0;
        if (watermark != null) {
            if (watermark.width == 0 || watermark.height == 0) {
                return -1;
            }
            x = watermark.x;
            y = watermark.y;
            Bitmap tmpBitmap = BitmapFactory.decodeFile(watermark.url);
            if (tmpBitmap == null) {
                return -1;
            }
            int w = tmpBitmap.getWidth();
            int h = tmpBitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleW = (float) watermark.width / w;
            float scaleH = (float) watermark.height / h;
            matrix.postScale(scaleW, scaleH);
            bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, w, h, matrix, true);
        }

        return ThunderAPI.sharedInstance().getPublishRoom().setWatermark(x,y,bitmap);

    }

    /**
     * Enabling keeps an existing source, so a second call with another rate or channel count is
     * ignored until custom audio is disabled. Disabling attaches null.
     */
    public int setCustomAudioSource(boolean enabled,int sampleRate, int channel) {
        if (enabled) {
            if (mAudioSource == null)
                mAudioSource = new ExternalAudioSource(sampleRate,channel);
        } else {
            mAudioSource = null;
        }
        ThunderAPI.sharedInstance().getPublishRoom().attachAudioCapture(mAudioSource);
        return 0;
    }

    public int pushCustomAudioFrame(byte[] data, long timeStamp) {
        if (mAudioSource != null) {
            mAudioSource.pushCustomAudioFrame(data, timeStamp);
            return 0;
        } else {
            ThunderLog.info("yrtc", "ExternalAudioSource is null");
            return -1;
        }
    }

    /**
     * Null puts the default camera back. A ScreenRecordSource attaches its screen capture; any
     * other source is wrapped in ExternalVideoSource. isOtherSource lets video publish without a
     * preview.
     */
    public int setCustomVideoSource(ThunderCustomVideoSource videoSource) {
        ThunderLog.release("yrtc", "setCustomVideoSource  isThunder:" + isThunder + " isEnableVideo:" + isEnableVideo+ "videoSource == null ?" + (videoSource == null));
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        if (videoSource == null) {
            ThunderAPI.sharedInstance().getPublishRoom().attachVideoCapture(ThunderAPI.sharedInstance().getPublisher().getDefaultCamera());
            isOtherSource = false;
        } else{
            if (videoSource instanceof ScreenRecordSource) {
                ThunderAPI.sharedInstance().getPublishRoom().attachVideoCapture(((ScreenRecordSource) videoSource).mScreenCapture);
                isOtherSource = true;

            } else {
                ExternalVideoSource externalVideoSource = new ExternalVideoSource(videoSource);
                ThunderAPI.sharedInstance().getPublishRoom().attachVideoCapture(externalVideoSource);
                isOtherSource = true;

            }
        }
        return 0;
    }

    /**
     * Last CDN status per origin URL, -1 meaning none reported yet; message 32 reports a status
     * only for URLs present here and only when it changes.
     */
    private HashMap<String,Integer> mRtmpStatusMap = new HashMap<>();

    /**
     * Re-adding a known URL keeps its last status, so the same status isn't reported again.
     */
    public int addPublishOriginStreamUrl (String url) {
        if (!mRtmpStatusMap.containsKey(url)) {
            mRtmpStatusMap.put(url,-1);
        }
        return ThunderAPI.sharedInstance().updateSrcStreamUrlSet(true, url);
    }

    public int removePublishOriginStreamUrl (String url) {
        mRtmpStatusMap.remove(url);
        return ThunderAPI.sharedInstance().updateSrcStreamUrlSet(false, url);
    }

    public int addPublishTranscodingStreamUrl(String taskId, String url) {
        return ThunderAPI.sharedInstance().updateTranscodingStreamUrlMap(taskId, true, url);
    }

    public int removePublishTranscodingStreamUrl(String taskId, String url) {
        return ThunderAPI.sharedInstance().updateTranscodingStreamUrlMap(taskId, false, url);
    }

    /**
     * Passes false when setting a task and true when removing one, while the URL calls above pass
     * true to add.
     */
    public int setLiveTranscodingTask(String taskId, LiveTranscoding transcoding) {
        return ThunderAPI.sharedInstance().updateTranscodingMap(taskId, false, transcoding);
    }

    public int removeLiveTranscodingTask(String taskId) {
        return ThunderAPI.sharedInstance().updateTranscodingMap(taskId, true, null);
    }

    /**
     * Subscribes to a uid in another room; the own room returns -1. Registering the uid here makes
     * onStreamsNotify keep that uid's streams from roomId.
     */
    public int  addSubscribe (String roomId, String uid) {
        ThunderLog.release("yrtc", "addSubscribe roomId %s, uid %s", roomId, uid);
        if (mRoomName.equals(roomId)) {
            return -1;
        }

        synchronized (streamLock) {
            Set<String> streamSet = subscribeStreamMap.get(roomId);
            if (streamSet == null) {
                streamSet = new HashSet<String>();
            }
            streamSet.add(uid);
            subscribeStreamMap.put(roomId, streamSet);
        }

        return ThunderAPI.sharedInstance().addSubscribe(roomId, uid);
    }
    /**
     * Stops and forgets every stream whose speaker matches the uid's numeric value, in any room,
     * and removes the uid from the room's set. ThunderAPI.removeSubscribe is called, and the
     * room's baseline dropped, only when the set becomes empty; otherwise it returns 0.
     */
    public int  removeSubscribe (String roomId,String uid) {
        ThunderLog.release("yrtc", "removeSubscribe roomId %s, uid %s", roomId, uid);
        if (mRoomName.equals(roomId)) {
            return -1;
        }
        Long lUid = UidMap.getLongUid(uid);
        ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);
        synchronized (streamLock) {
            for (Iterator<ThunderStream> it = anchorStreams.iterator(); it.hasNext(); ) {
                ThunderStream stream = it.next();
                if (stream != null && lUid == stream.speakerUid) {
                    stopStreams.add(stream);
                    it.remove();
                }
            }
            for (Iterator<ThunderStream> it = wholeStreams.iterator(); it.hasNext(); ) {
                ThunderStream stream = it.next();
                if (stream != null && lUid ==  stream.speakerUid ) {
                    it.remove();
                }
            }
            if (stopStreams.size() > 0) {
                ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
            }
            Set<String> streamSet = subscribeStreamMap.get(roomId);
            if (streamSet != null && streamSet.contains(uid)) {
                streamSet.remove(uid);
                if (streamSet.size() == 0) {
                    subscribeStreamMap.remove(roomId);
                    channelStreamsList.remove(roomId);
                    return  ThunderAPI.sharedInstance().removeSubscribe(roomId, uid);
                }
            }
        }
        return 0;
    }

    /**
     * The camera choice is stored before the Thunder check, so mirror gating follows it in either
     * mode. Front maps to position 0 and back to 1; a native failure gives -1.
     */
    public int switchFrontCamera(boolean bFront) {
        boolean ret= false;
        mIsFrontCamera = bFront;
        if (isThunder) {
            return -2;
        }
        if (bFront) {
            ret = ThunderAPI.sharedInstance().getPublishRoom().setCameraPosition(0);
        } else {
            ret = ThunderAPI.sharedInstance().getPublishRoom().setCameraPosition(1);
        }
        return ret ? 0 : -1;
    }

    public int setVideoCaptureOrientation(int orientation) {
        if (!isEnableVideo || isThunder) {
            return -2;
        }
        ThunderNative.setOrientation(orientation);
        return 0;
    }

    /**
     * Mode 0 mirrors the preview only, 1 mirrors preview and encoded video, 2 neither, 3 encoded
     * video only; other modes return -1. With the back camera selected it returns -1.
     */
    public int setLocalVideoMirrorMode(int mode) {
        ThunderLog.info("ycall-Java", "setLocalVideoMirrorMode %d", mode);

        if (!isEnableVideo || isThunder) {
            return -2;
        }

        if (!mIsFrontCamera) {
            return -1;
        }

        switch (mode) {
            case 0:
                ThunderNative.enablePreviewMirror(true);
                ThunderNative.enableMirror(false);
                break;
            case 1:
                ThunderNative.enablePreviewMirror(true);
                ThunderNative.enableMirror(true);
                break;
            case 2:
                ThunderNative.enablePreviewMirror(false);
                ThunderNative.enableMirror(false);
                break;
            case 3:
                ThunderNative.enablePreviewMirror(false);
                ThunderNative.enableMirror(true);
                break;
            default:
                ThunderLog.info("ycall-Java", "invalid mirror mode");
                return -1;
        }
        return 0;
    }

    public boolean getIsThunder() {
        return isThunder;
    }

    /**
     * Thunder mode stops the named audio publish; the other mode switches publish-room audio off.
     * Both clear the stream name, and both do nothing if audio wasn't being published.
     */
    private void tryStopPublish() {
        if (isThunder) {
            if (mBAudioPublish) {
                ThunderAPI.sharedInstance().getPublisher().stopPublishAudio();
                mBAudioPublish = false;
                mStringName = "";
            }
        } else {
            if (mBAudioPublish) {
                ThunderAPI.sharedInstance().getPublishRoom().setAudioEnable(false);
                mBAudioPublish = false;
                mStringName = "";
            }
        }
    }

    private void tryStopVideoPublish() {
        if (mBVideoPublish) {
            ThunderAPI.sharedInstance().getPublishRoom().setVideoEnable(false);
            mBVideoPublish = false;
            mVideoStringName = "";
        }
    }

    /**
     * Thunder mode drops the whole audio group. The other mode stops every anchored remote audio
     * stream, under streamLock like tryStopVideoSubscribe. Callers hold no lock here.
     */
    private void tryStopSubscribe() {
        if (isThunder) {
            if (mBGroupSubscribe) {
                ArrayList<ThunderGroup> audioGroup = new ArrayList<ThunderGroup>(0);
                ThunderGroup oneGroup = new ThunderGroup();
                oneGroup.appId = mRoomAppId;
                oneGroup.groupName = "g_" + mRoomName;
                audioGroup.add(oneGroup);

                ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(null, audioGroup);
                mBGroupSubscribe = false;
            }
        } else {
            ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>();
            synchronized (streamLock) {
                for (ThunderStream oneStream : anchorStreams) {
                    if (!oneStream.bVideo) {
                        stopStreams.add(oneStream);
                    }
                }
                if (stopStreams.size() > 0) {
                    for (ThunderStream oneStream : stopStreams) {
                        anchorStreams.remove(oneStream);
                    }
                    ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
                }
            }
        }
    }

    /**
     * Asks the player to stop anchored video while streamLock is held, then removes those streams
     * from anchorStreams.
     */
    private void tryStopVideoSubscribe() {
        ArrayList<ThunderStream> stopStreams = new ArrayList<ThunderStream>(0);

        synchronized (streamLock) {
            for (ThunderStream oneStream : anchorStreams) {
                if (oneStream.bVideo) {
                    stopStreams.add(oneStream);
                }
            }
            ThunderAPI.sharedInstance().getPlayer().stopPlayStreams(stopStreams, null);
            for (ThunderStream oneStream : stopStreams) {
                anchorStreams.remove(oneStream);
            }
        }
    }

    /**
     * isPreview is cleared even when stopVideoPreview only released the camera.
     */
    private void tryStopVideoPreview() {
        if (isPreview) {
            stopVideoPreview();
            isPreview = false;
        }
    }

    /**
     * When the mapped string is ours, our numeric uid becomes known: it is stored, given to native
     * code and may complete the pending join notification.
     */
    private void addUid2String(long iUid, String strUid) {
        if (strUid.equals(mMyStrUid)) {
            mRecv64UidMap = true;
            mMyUid = iUid;
            ThunderNative.setUserInfo(iUid, 0);
            notifyJoinSuccess();
        }
        UidMap.addUid2String(iUid, strUid);
    }

    /**
     * Clears the static and effect state kept by the engine; stream lists and room flags aren't
     * reset here, since destroyEngine calls leaveRoom first.
     */
    private void resetRtcEngine() {
        mHandler = null;
        sMyAppId = 0;
        sMySceneId  = 0L;
        mRtcEventHandler = null;
        mHttpsRequestHandler = null;
        mMyUid = 0;
        mIs32bitUid=false;
        mMyStrUid = "";
        UidMap.removeAllUid2String();
        mLogLevel = 0;
        mLogPath = "";
        mYyLogCallback = null;
        mBGroupSubscribe = false;
        mBAudioPublish = false;
        mRoomAppId = 0;
        mRoomConfig = 0;
        mAudioConfig = 0;
        mCommutMode = 0;
        mScenarioMode = 0;
        s_playVolumeNotifyCount = 0;
        s_playDataNotifyCount = 0;
        mBEnablePlayDataIndication = false;
        mEqGains = new int[11];
        mBEnableEqualizer = false;
        mBEnableCompressor = false;
        mBEnableLimiter = false;
        mBEnableReverbEx = false;

        mReverbExGains = new ReverbExParameter();
        mCompressorGains = new CompressorParam();
        mLimiterGains = new LimterParam();

        for(ThunderAudioFilePlayer audioFilePlayer : mAudioFilePlayerSet) {
            audioFilePlayer.destroyAudioFilePlayer();
        }

        mAudioFilePlayerSet.clear();
        accompanyType = -1;

        mLocalPreviewView= null;
        isPreview = false;
        isStopLocalVideo = false;

    }

    private String getPrintString(String str) {
        String result = "";
        if (str != null) {
            result = str;
        }
        return result;
    }

    /**
     * A byte array's toString gives its type and identity hash, not its contents, so tokens aren't
     * written to the log.
     */
    private String getPrintString(byte[] data) {
        String result = "";
        if (data != null) {
            result = data.toString();
        }
        return result;
    }

    private String getPrintString(Object obj) {
        String result = "";
        if (obj != null) {
            result = obj.toString();
        }
        return result;
    }

    /**
     * Precedence: disabled video mutes everything, then a per-uid override, then the global flag.
     * Example: isStopAllVideo true with an override of false for "u1" plays u1 and mutes the rest.
     */
    private boolean isMuteVideoStreamWithUid(long uid) {
        if (!isEnableVideo) {
            return true;
        }
        Boolean result = uidMuteVideoList.get(UidMap.getStringUid(uid));
        if (result != null) {
            return result;
        }
        return isStopAllVideo;
    }

    /**
     * Same precedence as isMuteVideoStreamWithUid, using the audio flags and overrides.
     */
    private boolean isMuteAudioStreamWithUid(long uid) {
        if (!isEnableAudio) {
            return true;
        }
        Boolean result = uidMuteAudioList.get(UidMap.getStringUid(uid));
        if (result != null) {
            return result;
        }
        return isStopAllAudio;
    }

    /**
     * Static, so the network service can call it with no engine. WIFI maps to 1, mobile to 3, 2G
     * to 4, 3G to 5, 4G to 6, 5G to 7, and NET_NONE or any unlisted state to 0.
     */
    public static void notifyNetworkTypeChanged(int netState)
    {
        if (mRtcEventHandler != null) {
            int type = 0;
            switch (netState) {
                case ThunderNetStateService.NET_MOBILE:
                    type = 3;
                    break;
                case ThunderNetStateService.NET_2G:
                    type = 4;
                    break;
                case ThunderNetStateService.NET_WIFI:
                    type = 1;
                    break;
                case ThunderNetStateService.NET_3G:
                    type = 5;
                    break;
                case ThunderNetStateService.NET_4G:
                    type = 6;
                    break;
                case ThunderNetStateService.NET_5G:
                    type = 7;
                    break;
                case ThunderNetStateService.NET_NONE:
                    type = 0;
                    break;
            }
            mRtcEventHandler.onNetworkTypeChanged(type);
        }
    }

    /**
     * Only statuses 1, 3 and 4 are forwarded, converted to 0, 1 and 2 and posted as message 34 so
     * they are handled on the handler's thread; any other status is ignored.
     */
    public static void notifyServiceLinkStatus(int status)
    {
        if ((status == 1 || status == 3 || status == 4) && mHandler != null) {
            int convertStatus = 0;
            switch (status) {
                case 1:
                    convertStatus = 0;
                    break;
                case 3:
                    convertStatus = 1;
                    break;
                case 4:
                    convertStatus = 2;
                    break;
            }
            Message msg = Message.obtain();
            msg.what = 34;
            msg.obj = new ThunderNotification.ServiceLinkStatus(convertStatus);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Dispatches native notifications by msg.what on the handler's looper. It holds the engine
     * weakly, and any exception in a case is caught and logged, so one bad message doesn't stop
     * later ones.
     */
    private static class NotificationHandler extends Handler {
        private final WeakReference<ThunderEngine> mThunderEngine;

        public NotificationHandler(ThunderEngine rtc) {

            mThunderEngine = new WeakReference<ThunderEngine>(rtc);
        }

        public NotificationHandler(ThunderEngine rtc, Looper loop) {
            super(loop);
            mThunderEngine = new WeakReference<ThunderEngine>(rtc);
        }

        @Override
        public void handleMessage(Message msg) {

            try {

                switch (msg.what) {

                    // Status 0 means the first local frame was sent; the elapsed time counts from
                    // joinStart and the stream's video flag picks the video or audio callback.
                    case 0: {
                        ThunderNotification.PublishStatusInfo info = (ThunderNotification.PublishStatusInfo) msg.obj;
                        if (info.getStatus() == 0) {
                            int elapsed = (int) (System.currentTimeMillis() - mThunderEngine.get().joinStart);
                            if (mRtcEventHandler != null) {
                                if (info.isVideo()) {
                                    mRtcEventHandler.onFirstLocalVideoFrameSent(elapsed);
                                } else {
                                    mRtcEventHandler.onFirstLocalAudioFrameSent(elapsed);
                                }
                            }
                        }
                        ThunderLog.release(TAG, String.format("ThunderNotification.PublishStatusInfo stream=%s status=%d", info.getStreamName(), info.getStatus()));
                        break;
                    }

                    case 1: {
                        ThunderNotification.PublishRunTimeInfo info = (ThunderNotification.PublishRunTimeInfo) msg.obj;
                        ThunderLog.info(TAG, String.format("ThunderNotification.PublishRunTimeInfo stream=%s fps=%d bitrate=%d audioBitrate=%d resolution=%dx%d",
                                info.getStreamName(), info.getInfo().getFps(), info.getInfo().getBitrate(), info.getInfo().getAudioBitrate(), info.getInfo().getWidth(), info.getInfo().getHeight()));
                        break;
                    }

                    // In Thunder mode status 0 marks the room joined and raises join success, and
                    // status 2 raises onLeaveRoom. Status 4 in either mode reports the first
                    // remote video render with the time since that stream's subscription started.
                    case 2: {
                        ThunderNotification.PlayStatusInfo info = (ThunderNotification.PlayStatusInfo) msg.obj;
                        ThunderLog.release(TAG, String.format("ThunderNotification.PlayStatusInfo stream=%s status=%d", info.getStream().streamName, info.getStatus()));

                        if (mThunderEngine.get() != null) {
                            switch (info.getStatus()) {
                                case 0:
                                    if (mRtcEventHandler != null && mThunderEngine.get().getIsThunder()) {
                                        mThunderEngine.get().isJoinRoom = true;
                                        mThunderEngine.get().joinEnd = System.currentTimeMillis();
                                        int elapsed = (int) (mThunderEngine.get().joinEnd - mThunderEngine.get().joinStart);
                                        mRtcEventHandler.onJoinRoomSuccess(mThunderEngine.get().getRoomName(), mThunderEngine.get().getMyUid(), elapsed);
                                    }
                                    break;
                                case 2:
                                    if (mRtcEventHandler != null && mThunderEngine.get().getIsThunder()) {
                                        ThunderEventHandler.RoomStats status = new ThunderEventHandler.RoomStats();
                                        mRtcEventHandler.onLeaveRoom(status);
                                    }
                                    break;
                                case 4:
                                    long renderTime = System.currentTimeMillis();
                                    ThunderStream playStream=info.getStream();
                                    ThunderStream findStream = ThunderAPI.sharedInstance().getPlayer().getSubscribeStreamByUid(playStream.speakerUid);
                                    if (findStream!=null) {
                                        int elapseTime = (int) (renderTime - findStream.startSubscribeTime);
                                        mRtcEventHandler.onRemoteVideoPlay(UidMap.getStringUid(findStream.speakerUid), findStream.width, findStream.height, elapseTime);
                                    }
                                    break;
                                default:
                                    break;

                            }
                        }
                        ThunderLog.release(TAG, " mThunderEngine = " + mThunderEngine.get());
                        break;
                    }

                    case 4: {
                        ThunderNotification.ThunderAudioCaptureVolume info = (ThunderNotification.ThunderAudioCaptureVolume) msg.obj;
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onCaptureVolumeIndication(info.mVolume, (int) info.mCpt, info.mMicVolume);
                        }
                        break;
                    }

                    // Flattens per-stream entries into one entry per actual speaker whose string
                    // uid is known. Example: volume 40 for speakers [1, 2] and 70 for [3], with 2
                    // unmapped, gives entries for 1 and 3 and a maximum of 70. The callback is
                    // skipped when nothing remains.
                    case 5: {
                        ThunderNotification.AudioVolumeInfo info = (ThunderNotification.AudioVolumeInfo) msg.obj;
                        if (info.getVolumeInfos() != null) {
                            int maxVol = 0, index = 0;
                            ArrayList<ThunderEventHandler.AudioVolumeInfo> volInfos = new ArrayList<ThunderEventHandler.AudioVolumeInfo>();
                            for (Map.Entry<Long, ThunderNotification.ThunderVolumeInfo> entry : info.getVolumeInfos().entrySet()) {
                                if (entry.getValue().mActualSpeakerUidList != null && !entry.getValue().mActualSpeakerUidList.isEmpty()) {
                                    for (Iterator<Long> itUid = entry.getValue().mActualSpeakerUidList.iterator(); itUid.hasNext(); ) {

                                        long uid = itUid.next();

                                        ThunderEventHandler.AudioVolumeInfo volInfo = new ThunderEventHandler.AudioVolumeInfo();
                                        volInfo.uid =  UidMap.getStringUidFromMap(uid);
                                        if (volInfo.uid == null || volInfo.uid.isEmpty()) {
                                            continue;
                                        }
                                        volInfo.volume = entry.getValue().mVolume;
                                        volInfo.pts = (int) entry.getValue().mPts;

                                        if (maxVol < volInfo.volume) {
                                            maxVol = volInfo.volume;
                                        }

                                        index++;
                                        volInfos.add(volInfo);
                                        // The counter counts delivered callbacks, so every 200th
                                        // report is logged.
                                        if ((s_playVolumeNotifyCount % 200) == 0) {
                                            ThunderLog.release(TAG, String.format("ThunderNotification.AudioPlayVolume, [%d] uid %s, volume %d", index, volInfo.uid, volInfo.volume));
                                        }
                                    }
                                }
                            }
                            int volSize = volInfos.size();
                            if (volSize > 0) {
                                ThunderEventHandler.AudioVolumeInfo[] volList = new ThunderEventHandler.AudioVolumeInfo[volSize];
                                for (int i = 0; i < volSize; i++) {
                                    volList[i] = volInfos.get(i);
                                }
                                if (mRtcEventHandler != null) {
                                    mRtcEventHandler.onPlayVolumeIndication(volList, maxVol);
                                    s_playVolumeNotifyCount++;
                                }
                            }
                        }
                        break;
                    }

                    case 6: {
                        ThunderNotification.BizAuthResult result = (ThunderNotification.BizAuthResult) msg.obj;
                        ThunderLog.release(TAG, String.format("ThunderNotification.BizAuthResult stream=%s group=%s result=%d", result.getAuthStream() != null ? result.getAuthStream().streamName : "null", result.getAuthGroup() != null ? result.getAuthGroup().groupName : "null", result.getBizAuthResult()));
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onBizAuthResult(result.isPublishAuth(), result.getBizAuthResult());
                        }
                        break;
                    }

                    // Results 0, 10005, 10007 and 10008 raise their specific callbacks first;
                    // onSdkAuthResult then fires for every result while a handler is set.
                    case 7: {
                        ThunderNotification.SdkAuthResult result = (ThunderNotification.SdkAuthResult) msg.obj;
                        ThunderLog.release(TAG, String.format("ThunderNotification.SdkAuthResult appId=%d uid=%d result=%d", result.getAppId(), result.getUid(), result.getSdkAuthResult()));

                        if (mRtcEventHandler != null) {
                            int authResult = result.getSdkAuthResult();
                            switch (authResult) {
                                case 0:
                                    if (mThunderEngine.get().mIsUserBanned) {
                                        mThunderEngine.get().mIsUserBanned = false;
                                        mRtcEventHandler.onUserBanned(false);
                                    }
                                    break;
                                case 10005:
                                    mRtcEventHandler.onTokenRequested();
                                    break;
                                case 10007:
                                    mRtcEventHandler.onTokenWillExpire(mThunderEngine.get().mToken);
                                    break;
                                case 10008:
                                    mThunderEngine.get().mIsUserBanned = true;
                                    mRtcEventHandler.onUserBanned(true);
                                    break;
                                default:
                                    break;
                            }

                            mRtcEventHandler.onSdkAuthResult(authResult);
                        }
                        break;
                    }

                    // Additions go through addUid2String so our own mapping is noticed; removals
                    // drop the numeric uid from UidMap.
                    case 9: {
                        ThunderNotification.UidInt2String result = (ThunderNotification.UidInt2String) msg.obj;
                        if (result.getIsAdd()) {
                            mThunderEngine.get().addUid2String(result.getUidInt(), result.getUidString());
                        } else {
                            UidMap.removeUid2String(result.getUidInt());
                        }

                        ThunderLog.release(TAG, String.format("ThunderNotification.UidInt2String uid=%d str=%s isAdd=%b", result.getUidInt(), result.getUidString(), result.getIsAdd()));
                        break;
                    }

                    // The new size is stored with the player before the app is told.
                    case 13: {
                        ThunderNotification.ResolutionChangeInfo info = (ThunderNotification.ResolutionChangeInfo) msg.obj;
                        ThunderAPI.sharedInstance().getPlayer().setSubscribeStreamWHByUid(info.getStream().speakerUid, info.getWidth(), info.getHeight());
                        mRtcEventHandler.onVideoSizeChanged(UidMap.getStringUid(info.getStream().speakerUid), info.getWidth(), info.getHeight(), 0);
                        break;
                    }

                    // In string mode, play data from a uid with no string mapping is dropped;
                    // 32-bit mode passes it on even with an empty string uid.
                    case 14: {
                        ThunderNotification.AudioDataInfo result = (ThunderNotification.AudioDataInfo) msg.obj;
                        long uid = result.getUid();
                        String strUid = UidMap.getStringUid(uid);
                        if (!mThunderEngine.get().mIs32bitUid) {
                            if (strUid == null || strUid.isEmpty())
                                break;
                        }
                        int duration = result.getDuration();
                        int cpt = result.getCpt();
                        int pts = result.getPts();
                        byte[] data = result.getData();
                        int len = 0;
                        if (null != data) {
                            len = data.length;
                        }
                        if ((s_playDataNotifyCount % 500) == 0) {
                            ThunderLog.release(TAG, String.format("ThunderNotification.AudioPlayData,cpt:%d,pts:%d, len:%d", cpt, pts, len));
                        }
                        s_playDataNotifyCount++;
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onAudioPlayData(data, cpt, pts,strUid, duration);
                        }
                        break;
                    }

                    case 15: {
                        ThunderNotification.AudioPlaySpectrumData result = (ThunderNotification.AudioPlaySpectrumData) msg.obj;
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onAudioPlaySpectrumData(result.getData());
                        }
                        break;
                    }

                    case 16: {
                        ThunderNotification.AudioCapturePcmData result = (ThunderNotification.AudioCapturePcmData) msg.obj;

                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onAudioCapturePcmData(result.getData(), result.getDataSize(), result.getSampleRate(), result.getChannel());
                        }
                        break;
                    }

                    case 17: {
                        ThunderNotification.UserAppMsgData result = (ThunderNotification.UserAppMsgData) msg.obj;

                        long uid = result.getUid();
                        String strUid = UidMap.getStringUid(uid);
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onRecvUserAppMsgData(result.getData(), strUid);
                        }
                        break;
                    }

                    case 18:{
                        ThunderNotification.AppMsgDataFailedStatus result = (ThunderNotification.AppMsgDataFailedStatus) msg.obj;
                        ThunderLog.info(TAG, String.format("ThunderNotification.AppMsgDataFailedStatus status=%d", result.getFailedStatus()));
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onSendAppMsgDataFailedStatus(result.getFailedStatus());
                        }
                        break;
                    }

                    case 19: {
                        ThunderNotification.AudioRenderPcmData result = (ThunderNotification.AudioRenderPcmData) msg.obj;

                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onAudioRenderPcmData(result.getData(), result.getDataSize(), result.getDuration(), result.getSampleRate(), result.getChannel());
                        }
                        break;
                    }

                    // Example: a URL stored as -1 with action 0 reports 0 and stores it; another
                    // action 0 stays silent. URLs never added through addPublishOriginStreamUrl
                    // are ignored.
                    case 32: {
                        ThunderNotification.RtmpStreamNotify2Service result = (ThunderNotification.RtmpStreamNotify2Service) msg.obj;
                        int errorCode = result.getAction();
                        Integer status = mThunderEngine.get().mRtmpStatusMap.get(result.getUrl());


                        if (mRtcEventHandler != null && status != null) {
                            if(errorCode != status) {
                                mThunderEngine.get().mRtmpStatusMap.put(result.getUrl(), errorCode);
                                mRtcEventHandler.onPublishStreamToCDNStatus(result.getUrl(), errorCode);

                            }
                        }
                        break;
                    }

                    // Logged only; nothing else is done with this message.
                    case 22: {
                        ThunderNotification.PublishRoomStreamInfo info = (ThunderNotification.PublishRoomStreamInfo) msg.obj;
                        ThunderLog.info(TAG, "*************** (Not deal in thunderbolt)PublishRoomStreamInfo ***************");
                        ThunderLog.info(TAG, "ThunderNotification.PublishRoomStreamInfo roomID:" + info.getRoomId() + " streams:" + info.getStreams().size());

                        for (ThunderStream oneStream : info.getStreams()) {
                            ThunderLog.info(TAG, String.format("ThunderNotification.PublishRoomStreamInfo stream name:%s speak id:%d appid:%d", oneStream.streamName, oneStream.speakerUid, oneStream.appId));
                        }
                        ThunderLog.info(TAG, "*************** *********************************************** ***************");
                        break;
                    }

                    case 23: {
                        ThunderNotification.InitiateHttpsRequest result = (ThunderNotification.InitiateHttpsRequest) msg.obj;
                        String reqUrl = result.getReqUrl();
                        int target = result.getTarget();
                        ThunderLog.info(TAG, String.format("ThunderNotification.InitiateHttpsRequest reqUrl=%s target=%d", reqUrl, target));
                        if(null != mHttpsRequestHandler) {
                            mHttpsRequestHandler.send(reqUrl,target);
                        }
                        break;
                    }
                    // The main path from native stream lists into onStreamsNotify.
                    case 24: {
                        ThunderNotification.StreamsNotify info = (ThunderNotification.StreamsNotify) msg.obj;
                        ThunderLog.info(TAG, "*************** kThunderAPINotification_StreamsNotify ***************");
                        ThunderLog.info(TAG, "ThunderNotification.StreamsNotify roomID:" + info.getRoomId() + " streams:" + info.getStreams().size());

                        for (ThunderStream oneStream : info.getStreams()) {
                            ThunderLog.info(TAG, String.format("ThunderNotification.StreamsNotify stream name:%s speak id:%d appid:%d", oneStream.streamName, oneStream.speakerUid, oneStream.appId));
                        }
                        ThunderLog.info(TAG, "*************** *********************************************** ***************");
                        mThunderEngine.get().onStreamsNotify(info);
                        break;
                    }

                    // These three user events reach the app only in Thunder mode.
                    case 27: {
                        ThunderNotification.UserMuteAudio result = (ThunderNotification.UserMuteAudio) msg.obj;

                        if (mRtcEventHandler != null && mThunderEngine.get().getIsThunder()) {
                            mRtcEventHandler.onRemoteAudioStopped(result.getUid(), result.isMuted());
                        }

                        break;
                    }

                    case 28: {
                        ThunderNotification.UserJoined result = (ThunderNotification.UserJoined) msg.obj;

                        if (mRtcEventHandler != null && mThunderEngine.get().getIsThunder()) {
                            int elapsed = (int) (System.currentTimeMillis() - mThunderEngine.get().joinStart);
                            mRtcEventHandler.onUserJoined(result.getUid(), elapsed);
                        }

                        break;
                    }

                    case 29: {
                        ThunderNotification.UserOffline result = (ThunderNotification.UserOffline) msg.obj;

                        if (mRtcEventHandler != null && mThunderEngine.get().getIsThunder()) {
                            mRtcEventHandler.onUserOffline(result.getUid(), result.getReason());
                        }

                        break;
                    }

                    case 30: {
                        ThunderNotification.NetworkQuality result = (ThunderNotification.NetworkQuality) msg.obj;

                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onNetworkQuality(result.getUid(), result.getTxQuality(), result.getRxQuality());
                        }

                        break;
                    }

                    case 31: {
                        ThunderNotification.RoomStats result = (ThunderNotification.RoomStats) msg.obj;

                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onRoomStats(result);
                        }

                        break;
                    }

                    // Thunder mode reports the raw status. The other mode reports status 1 only
                    // when the service link is also 1, and any other status at once. The lost
                    // timer is cancelled while the service link is 1.
                    case 33: {
                        ThunderNotification.TransLinkStatus result = (ThunderNotification.TransLinkStatus) msg.obj;
                        mTransLinkStatus = result.getStatus();
                        checkDisconnectedStatus(); //如果signal断开10s后仍未恢复，则通知connection Lost状态
                        if (mServiceLinkStatus == 1) {
                            removeMessages(35);
                        }

                        if (mRtcEventHandler != null) {
                            if (mThunderEngine.get().getIsThunder()) {
                                mRtcEventHandler.onConnectionStatus(result.getStatus());
                            } else {
                                if (mTransLinkStatus == 1) {
                                    if (mServiceLinkStatus == 1) {
                                        mRtcEventHandler.onConnectionStatus(result.getStatus());
                                    }
                                } else {
                                    mRtcEventHandler.onConnectionStatus(result.getStatus());
                                }
                            }
                        }
                        break;
                    }

                    // While joined, service status 1 is reported only when the transport link is
                    // also 1, and other statuses at once; before a join every status is reported.
                    case 34: {
                        ThunderNotification.ServiceLinkStatus result = (ThunderNotification.ServiceLinkStatus) msg.obj;
                        mServiceLinkStatus = result.getStatus();
                        checkDisconnectedStatus();//如果signal断开10s后仍未恢复，则通知connection Lost状态

                        if (mServiceLinkStatus == 1) {
                            removeMessages(35);
                        }

                        if (mRtcEventHandler != null) {
                            if (mRtcEventHandler != null) {
                                if (mThunderEngine.get().isJoinRoom) {
                                    if (mServiceLinkStatus == 1) {
                                        if (mTransLinkStatus == 1) {
                                            mRtcEventHandler.onConnectionStatus(mServiceLinkStatus);
                                        }
                                    } else {
                                        mRtcEventHandler.onConnectionStatus(mServiceLinkStatus);
                                    }
                                } else {
                                    mRtcEventHandler.onConnectionStatus(mServiceLinkStatus);
                                }
                            }
                        }
                        break;
                    }

                    // Delayed message posted by checkDisconnectedStatus; it raises
                    // onConnectionLost if neither link recovered first.
                    case 35: {
                        if (mRtcEventHandler != null) {
                            mRtcEventHandler.onConnectionLost();
                        }
                        break;
                    }

                    default:
                        break;
                }

            } catch (Exception exc) {
                ThunderLog.error(TAG, String.format("handleMessage err=%s", exc.toString()));
            }
        }

        /**
         * Either link at 2 restarts the 10-second lost timer; removing pending messages first
         * keeps repeated down reports from stacking and counts from the latest one. Returns true
         * when the timer was armed.
         */
        public boolean checkDisconnectedStatus() {
            // 如果signal断开10s后仍未恢复，则通知connection Lost状态
            if (mServiceLinkStatus == 2 || mTransLinkStatus == 2) {
                removeMessages(35);
                sendEmptyMessageDelayed(35, 10 * 1000);
                return true;
            }
            return false;
        }
    }

    /**
     * Field ranges are checked by setReverbExParameter.
     */
    public static final class ReverbExParameter {
        public float mRoomSize=0.0f;
        public float mPreDelay=0.0f;
        public float mReverberance=0.0f;
        public float mHfDamping=0.0f;
        public float mToneLow=0.0f;
        public float mToneHigh=0.0f;
        public float mWetGain=0.0f;
        public float mDryGain=0.0f;
        public float mStereoWidth=0.0f;
    }

    /**
     * Field rules are checked by setCompressorParam; the zero release and attack times must be
     * raised before it accepts an instance.
     */
    public static final class CompressorParam {
        public int mThreshold=0;
        public int mMakeupGain=0;
        public int mRatio=0;
        public int mKnee=0;
        public int mReleaseTime=0;
        public int mAttackTime=0;
    }

    /**
     * Passed unchecked to the publisher in this field order by setLimiterParam.
     */
    public static final class LimterParam {
        public float fCeiling=0.0f;
        public float fThreshold=0.0f;
        public float fPreGain=0.0f;
        public float fRelease=0.0f;
        public float fAttack=0.0f;
        public float fLookahead=0.0f;
        public float fLookaheadRatio=0.0f;
        public float fRMS=0.0f;
        public float fStLink=0.0f;
    }
}
