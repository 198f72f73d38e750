/*
 * Wraps a native live audio/video SDK behind one process-wide singleton that loads the JNI
 * libraries, owns the player, publisher, room manager and service channel, and forwards most calls
 * to ThunderNative after logging them. initWithAppId must succeed before the notification
 * dispatcher, the ARGO config service and the version fields exist. It also starts network and
 * foreground/background monitoring, and deInit stops these and drops the singleton. Joining media
 * or a room writes the uid and channel into the ARGO profile and re-queries configs before the
 * native join. Bypass-streaming state (source URLs, per-task transcoding URLs and layouts, and the
 * stream names seen per layout user) lives in Java maps. Each change resends the whole collection
 * to native, and leaveRoom clears it.
 */
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.yy.mediaframework.VideoLibAPI;
import com.yy.videoplayer.decoder.YYVideoLibMgr;
import com.yy.yylivesdk4cloud.audio.IAudioFrameObserver;
import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.system.ThunderForeBackgroundListener;
import com.yy.yylivesdk4cloud.system.ThunderNetStateService;
import com.yy.yylivesdk4cloud.video.serviceConfig.ArgoServiceImp;
import com.yy.yylivesdk4cloud.video.serviceConfig.TranscodingConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The SDK facade. Apart from the constructor and the static enableLog, its methods are not
 * synchronized. The transcoding maps below are plain HashMaps that are read and written by the
 * public calls.
 */
public class ThunderAPI {
    private ThunderPlayer       mPlayer                  = null;                              //  播放器
    private ThunderPublisher    mPublisher               = null;                              //  推流器
    private ThunderPublishRoom  mPubRoom                 = null;                              //  房间管理器
    private ThunderNetStateService  mNetStateService      = null;                              //  网络状态服务
    private ThunderForeBackgroundListener mForeBackgroundListener = null;                      //  前后台切换
    private String mVersion                               = null;                              //  SDK 版本号(字符串）
    private int mVersionInt                               = 0;                                 //  SDK 版本号(数字)
    private ThunderNative.NotificationDispatcher mNotificationDispatcher = null;               //  事件通知分发器
    private ArgoServiceImp  mArgoService                 = null;                              //  ARGO服务下发
    private boolean mIsInited                             = false;                             //  SDK 初始化状态，true：初始化成功，false：尚未初始化或初始化失败
    private boolean m32BitUid                             = false;                             //  uid类型是否为32位，true：类型为int，false：类型为string

    private ThunderServiceChannel mServiceChannel         = null;                             //  sdk 内部服务频道

    /**
     * The whole set goes to native after every add or remove in updateSrcStreamUrlSet, so native
     * receives the full current list, not a change.
     */
    private HashSet<String> mSrcStreamUrlSet = new HashSet<>();                               //  旁路直播推流地址集合，包含所有的旁路直播推流地址
    private HashMap<String, HashSet<String>> mTranscodingStreamUrlMap = new HashMap<>();      //  旁路直播转码推流地址Map，key表示转码任务ID，value表示每条转码任务对应的url列表
    private HashMap<String, LiveTranscodingParams> mTranscodingParamsMap = new HashMap<>();   //  转码任务参数，key表示转码任务ID，value表示每条转码任务对应的任务参数
    // 转码布局用户已查询到的流，key为uid@房间号，value为流名称的Set
    private HashMap<String, HashSet<String>> mTranscodingStreamNotify = new HashMap<>();
    /**
     * A uid maps to a single room, so a second addSubscribe for the same uid replaces its earlier
     * room. Only the values are searched when deciding whether a room's service-channel
     * subscription can be dropped.
     */
    private HashMap<String, String> mSubscribeUid2RoomId = new HashMap<>();                   // 被订阅的uid -> 房间 ID 的映射表
    /**
     * Set by joinRoom and not cleared by leaveRoom. updateTranscodingQuerySubScribe checks it so
     * that it never unsubscribes the service channel from the room the user joined.
     */
    private String mRoomId = null;                                                            // 当前房间号

    /**
     * @brief 构造函数
     */
    private ThunderAPI() {
        // If yyvideoplayer fails to load, the error is only logged and construction goes on. If
        // yylivesdk4cloud fails, the constructor returns early, so the player, publisher, room and
        // service channel stay null.
        try {
            System.loadLibrary("yyvideoplayer");    // 加载 yyvideoplayer 库
        } catch (Throwable e) {
            e.printStackTrace();
            ThunderLog.error("ycall-Java", "load yyvideoplayer failed!");
        }
        try {
            System.loadLibrary("yylivesdk4cloud");  // 加载 yylive SDK JNI库
        } catch (Throwable e) {
            e.printStackTrace();
            ThunderLog.error("ycall-Java", "load yylivesdk4cloud failed!");
            return;
        }
        // These are built only after the JNI library has loaded. Their getters return null when
        // the load failed.
        mPlayer = new ThunderPlayer();
        mPublisher = new ThunderPublisher();
        mPubRoom = new ThunderPublishRoomImp();
        mServiceChannel = new ThunderServiceChannel();
    }

    /**
     * The holder class is initialised on first use, which runs the constructor the first time
     * sharedInstance or enableLog is called. INSTANCE is not final so that deInit can clear it.
     */
    private static  class SingletonHolder {
        private static ThunderAPI INSTANCE = new ThunderAPI();
    }

    public static ThunderAPI sharedInstance() {
        // After deInit sets INSTANCE to null, the next call builds a fresh ThunderAPI. That
        // repeats the library loading and creates new components with no initialised state.
        if(null == SingletonHolder.INSTANCE) {
            SingletonHolder.INSTANCE = new ThunderAPI();
        }

        return SingletonHolder.INSTANCE;
    }

    /**
    * @brief 配置日志
    * @param enable 是否启用日志，true：启用，false：禁用
    * @param level 日志等级
    * @param dir 日志路径
    * @param logCallback 日志回调
    **/
    static public void enableLog(boolean enable, int level, String dir, IThunderLogCallback logCallback) {
        // Forces the singleton into existence so that the constructor has loaded the JNI libraries
        // before the native logging call below.
        sharedInstance();
        ThunderNative.enableLog(enable, logCallback, level, dir);
        ThunderLog.release("ycall-Java", "enableLog enable:%b level:%d", enable, level);
    }


    public void fetchedLogConfig() {
        ThunderNative.fetchedLogConfig();
    }

    /**
     * @brief 获取SDK版本号(字符串）
     * @return SDK版本号
     */
    public String getVersion() { return mVersion; }

    /**
     * @brief 获取SDK版本号(数字）
     * @return SDK版本号
     */
    public int getVersionInt() { return mVersionInt; }

    /**
     * @brief  初始化SDK
     * @param appId 应用ID
     * @param sceneId 场景ID
     * @param appContext 应用上下文
     * @return true: 成功; false: 失败
     */
    public boolean initWithAppId(long appId, long sceneId, Context appContext)
    {
        // A second call while initialised returns false, the same value as a real failure. The
        // caller cannot tell the two apart from the result alone.
        if (mIsInited) {
            return false;
        }

        ThunderLog.release("ycall-Java", "init appId:%d sceneId:%d appContext:%s",
                appId,
                sceneId,
                appContext.toString());

        // Stops any existing network and foreground/background monitors before new instances
        // replace them further down.
        if (null != mNetStateService) {
            mNetStateService.fini();
        }

        if (null != mForeBackgroundListener) {
            mForeBackgroundListener.fini();
        }

        // Handlers live in a set guarded by the set itself, so each Handler is registered at most
        // once. Each init builds a new dispatcher, which discards handlers registered with an
        // earlier one. Native code calls collectNotificationHandlers to get the receivers for an
        // event.
        mNotificationDispatcher = new ThunderNative.NotificationDispatcher() {

            /** 注册事件频道的集合 **/
            private final HashSet<Handler> mNotificationHandlers = new HashSet<>();

            @Override
            public void registerNotificationHandler(Handler handler) {
                synchronized (mNotificationHandlers) {
                    mNotificationHandlers.add(handler);
                }
            }

            @Override
            public void unregisterNotificationHandler(Handler handler) {
                synchronized (mNotificationHandlers) {
                    mNotificationHandlers.remove(handler);
                }
            }

            @Override
            public Object[] collectNotificationHandlers() {
                // Returns a snapshot array copied under the lock, so the caller can iterate it
                // while other threads register or unregister. When no handler is registered it
                // returns null, not an empty array.
                Object[] handlers = null;
                synchronized (mNotificationHandlers) {
                    if (mNotificationHandlers.size() > 0) {
                        handlers = mNotificationHandlers.toArray();
                    }
                }
                return handlers;
            }
        };

        // One device-info object is shared by the native init and the ArgoServiceImp created after
        // a successful init.
        ThunderDeviceInfo deviceInfo = new ThunderDeviceInfo(appContext);
        YYVideoLibMgr.instance().init(appContext, "1.0", "YYLiveDemo", Build.VERSION.RELEASE, Build.MODEL, null);

        // A negative result is a failure, and any value of 0 or above continues. On failure no
        // services start, mIsInited stays false and a later call can retry.
        int ret = ThunderNative.init(appId, sceneId, appContext, deviceInfo, mNotificationDispatcher);
        if (0 > ret) {
            ThunderLog.error("ycall-Java", "init failed!");
            return false;
        }

        // 初始化内部服务频道
        if (null != mServiceChannel) {
            // Runs only when the constructor got past library loading, because the service channel
            // is created there.
            mServiceChannel.init(appContext, appId);
            mServiceChannel.registBroadcastListener();
        }

        // 初始化网络状态服务及前后台监听
        mNetStateService = new ThunderNetStateService(appContext);
        mForeBackgroundListener = new ThunderForeBackgroundListener(appContext);
        // Both objects are built before either is started, so the network monitor and the
        // foreground/background listener start together.
        mNetStateService.init();
        mForeBackgroundListener.init();

        //  初始化视频SDK
        VideoLibAPI.instance().initVideoLib(appId, sceneId, appContext);
        // 播放器初始化
        YYVideoLibMgr.instance().init(appContext, "1.0", "YYLiveDemo", Build.VERSION.RELEASE, Build.MODEL, null);

        // The versions are read only after a successful native init. Before that, getVersion
        // returns null and getVersionInt returns 0.
        mVersion = ThunderNative.getVersion();
        mVersionInt = ThunderNative.getVersionInt();
        mArgoService = new ArgoServiceImp(appContext, deviceInfo, appId, sceneId);
        // Set last, so any early return above leaves the SDK marked as uninitialised. The native,
        // ARGO and HTTPS setters that check this flag stay inactive until this point.
        mIsInited = true;
        ThunderLog.release(
                "ycall-Java",
                "init succeeded, version %s",
                mVersion,
                " versionInt %u",
                mVersionInt);

        return true;
    }

    /**
     * @brief  反初始化SDK
     */
    public void deInit()
    {
        if (!mIsInited) {
            return;
        }

        // Cleared before teardown, so a repeated deInit returns at once instead of stopping the
        // services twice.
        mIsInited = false;

        if (null != mNetStateService) {
            mNetStateService.fini();
        }

        if (null != mForeBackgroundListener) {
            mForeBackgroundListener.fini();
        }

        if (mServiceChannel != null) {
            mServiceChannel.unregistBroadcastListener();
            mServiceChannel.fini();
        }

        if (mArgoService != null) {
            mArgoService.fini();
        }

        // Native shutdown comes after the Java-side monitors, service channel and ARGO service
        // have stopped.
        ThunderNative.fini();

        // The player, publisher, room and service channel fields are left as they are. Dropping
        // the singleton reference below makes the next sharedInstance build fresh ones instead.
        mNetStateService = null;
        mForeBackgroundListener = null;
        mArgoService = null;
        mVersion = null;
        mVersionInt = 0;

        // 释放单例模式占用的资源
        SingletonHolder.INSTANCE = null;

        ThunderLog.release("ycall-Java", "[call] ThunderAPI.deInit success");
    }

    /**
     * @brief  注册事件通知
     * @param handler 事件通知接收者
     */
    public void registerNotificationHandler(Handler handler) {
        ThunderLog.release("ycall-Java", "registerNotificationHandler %s", handler.toString());
        // mNotificationDispatcher is null until initWithAppId first runs, so this call needs a
        // prior init. The handler must not be null, because toString is called on it for the log.
        mNotificationDispatcher.registerNotificationHandler(handler);
    }

    /**
     * @brief  解注册事件通知
     * @param handler 事件通知接收者
     */
    public void unregisterNotificationHandler(Handler handler) {
        ThunderLog.release("ycall-Java", "unregisterNotificationHandler %s", handler.toString());
        // Uses the same dispatcher set, so removing a handler that was never registered has no
        // effect.
        mNotificationDispatcher.unregisterNotificationHandler(handler);
    }

    /**
     * @brief 设置区域类型
     * @param areaType 区域类型
     */
    public void setAreaType(int areaType) {
        ThunderLog.release("ycall-Java", "setAreaType %d", areaType);
        ThunderNative.setAreaType(areaType);
    }

    /**
     * @brief 是否启用语音活动检测
     * @param enable true：启用，false：禁用
     */
    public void enableVad(boolean enable) {
        ThunderLog.release("ycall-Java", "enableVad %b", enable);
        ThunderNative.enableVad(enable);
    }

    /**
     * @brief 设置场景id
     * @param sceneId 场景id
     */
    public void setSceneId(long sceneId) {
        // The ARGO service exists only after init. There, the new scene id is written into the
        // config profile and configs are re-queried before native receives the id.
        if (mArgoService != null) {
            mArgoService.setProfileParam("scene_id", String.valueOf(sceneId));
            mArgoService.queryConfigs();
        }
        ThunderLog.release("ycall-Java", "setSceneId %d", sceneId);
        ThunderNative.setSceneId(sceneId);
    }


    /**
     * @brief 更新Token
     * @param token token信息
     */
    public void updateToken(byte[] token) {
        // A null token is ignored. Only its length is logged, never its contents.
        if (null == token) return;
        ThunderLog.release("ycall-Java", "updateToken sToken %d", token.length);
        ThunderNative.updateToken(token, null);
    }


    /**
     * @brief 进入语音通道
     * @param uid 用户ID
     */
    public void joinMedia(long uid) {
        ThunderLog.release("ycall-Java", "joinMedia %d", uid);
        // The ARGO profile and config query are updated with the new uid before the native join
        // starts.
        fetchConfigsWith(Long.toString(uid));
        ThunderNative.joinMedia(uid, 0, 0);
    }

    /**
     * @brief 进入语音通道
     * @param uid 用户ID
     * @param channelId 频道ID
     * @param sid 子频道ID
     */
    public void joinMedia(long uid, long channelId, long sid) {
        ThunderLog.release("ycall-Java", "joinMedia %d %d %d", uid, channelId, sid);
        fetchConfigsWith(Long.toString(uid));
        ThunderNative.joinMedia(uid, channelId, sid);
    }

    /**
     * @brief 进入语音通道
     * @param uid 用户ID
     * @param channelId 频道ID
     * @param sid 子频道ID
     */
    public void joinMedia(String uid, long channelId, long sid) {
        // A null uid becomes an empty string, and that empty string is used for both the ARGO
        // profile and the native join.
        String _uid = uid;
        if (_uid == null) {
            _uid = "";
        }
        ThunderLog.release("ycall-Java", "joinMedia %s %d %d", _uid, channelId, sid);
        fetchConfigsWith(_uid);
        ThunderNative.joinMedia(_uid, channelId, sid);
    }

    /**
     * @brief 通过设置参数获取对应的ARGO 配置
     * @param uid 用户ID
     */
    private void fetchConfigsWith(String uid) {
        if (mArgoService != null) {
            ThunderLog.release("ycall-Java", "fetchConfigsWith %s", uid);
            mArgoService.setProfileParam("uid", uid);
            mArgoService.queryConfigs();
        }
    }

    /**
     * @brief 退出语音通道
     */
    public void leaveMedia() {
        ThunderLog.release("ycall-Java", "leaveMedia");
        ThunderNative.leaveMedia();
    }

    /**
     * @brief 进入房间
     * @param channelId 频道ID
     * @param uid 用户ID
     * @param userRole 用户角色
     * @param is32BitUid uid 类型标记（如果使用的是int类型uid，设置为true，如果使用的是string类型，设置为false)
     * @return true：成功，false：参数错误
     */
    public boolean joinRoom(String channelId, String uid, int userRole, boolean is32BitUid) {
        // Returns false before touching any state, so a bad call leaves the current room and
        // subscriptions unchanged.
        if (channelId == null || uid == null) {
            ThunderLog.info("ycall-Java", "joinRoom param error");
            return false;
        }

        // Recorded before subscribing, so later transcoding cleanup treats this room as the login
        // room and keeps its service-channel subscription.
        mRoomId = channelId;

        if (null != mServiceChannel) {
            mServiceChannel.subscribeBroadcast(channelId, uid);
        }

        if (mArgoService != null) {
            mArgoService.setProfileParam("uid", uid);
            mArgoService.setProfileParam("channel_id", channelId);
            mArgoService.queryConfigs();
        }
        ThunderLog.info("ycall-Java", "joinRoom %s %s %d", channelId, uid, userRole);
        // The is32BitUid argument is what native receives for this join, not the value stored by
        // set32BitUid.
        ThunderNative.joinChannel(channelId, uid, is32BitUid, userRole);

        return true;
    }

    /**
     * @brief 退出房间
     */
    public void leaveRoom() {

        // Order: drop the service-channel subscription, clear the local bypass and transcoding
        // maps, then leave natively. mSubscribeUid2RoomId and mRoomId survive the call.
        if (null != mServiceChannel) {
            mServiceChannel.unSubscribeBroadcast();
        }
        resetParamsStatus();
        ThunderLog.info("ycall-Java", "leaveRoom");
        ThunderNative.leaveChannel();

    }

    /**
     * @brief 设置进出房间等操作用户id类型
     * @param is32bit  false-输入的参数是string， true-输入的参数是int
     * @return void
     */
    public void set32BitUid(boolean is32bit) {
        ThunderLog.release("ycall-Java", "set32BitUid %b", is32bit);
        m32BitUid = is32bit;
    }

    /**
     * @brief 设置用户角色
     * @param userRole 用户角色
     */
    public void setUserRole(int userRole) {
        ThunderLog.release("ycall-Java", "setUserRole %d", userRole);
        ThunderNative.setUserRole(userRole);
    }

    /**
     * @brief 低延时配置
     * @param enable 是否启用低延迟，true：启用，false：禁用
     */
    public void enableLowLatency(boolean enable) {
        ThunderLog.release("ycall-Java", "enableLowLatency %b", enable);
        ThunderNative.enableLowLatency(enable);
    }

    /**
     * @brief 配置房间属性
     * @param channelProfile 频道属性
     */
    public void setRoomConfig(int channelProfile) {
        ThunderLog.release("ycall-Java", "setRoomConfig %d", channelProfile);
        ThunderNative.setRoomConfig(channelProfile);
    }

    /**
     * @brief 设置播放音量回调间隔
     * @param interval            间隔时间 单位：毫秒
     * @param moreThanThd         音量大于阈值
     * @param lessThanThd         音量小于阈值
     */
    public void setPlayVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        ThunderNative.setPlayVolumeInterval(interval, moreThanThd, lessThanThd);
    }

    /**
     * @brief 设置采集音量回调间隔
     * @param interval            间隔时间 单位：毫秒
     * @param moreThanThd         音量大于阈值
     * @param lessThanThd         音量小于阈值
     */
    public void setCaptureVolumeInterval(int interval, int moreThanThd, int lessThanThd) {
        ThunderNative.setCaptureVolumeInterval(interval, moreThanThd, lessThanThd);
    }

    /**
     * @brief 开始本地录制
     * @param fileName   录制文件名
     * @param saverMode  录制模式
     * @param fileMode   文件模式
     * @return true：成功，false：失败
     */
    public boolean startAudioSaver(String fileName, int saverMode, int fileMode) {
        // 本地录音
        return ThunderNative.startAudioSaver(fileName, saverMode, fileMode);

    }

    /**
     * @brief 停止本地录制
     */
    public boolean stopAudioSaver() {
        // 停止录音
        return ThunderNative.stopAudioSaver();
    }

    /**
     * @brief 获取推流器
     * @return 推流器
     */
    public ThunderPublisher getPublisher() {
        return mPublisher;
    }

    /**
     * @brief 获取语音频道管理器
     * @return 语音频道管理者对象
     */
    public ThunderPublishRoom getPublishRoom() {return mPubRoom;}

    /**
     * @brief 获取播放器
     * @return 播放器
     */
    public ThunderPlayer getPlayer() {
        return mPlayer;
    }

    // 基础音频接口
    /**
     * @brief 注册外部音频处理模块
     * @param eap 外部音频处理入口地址
     */
    public void setExternalAudioProcessor(long eap) {
        ThunderLog.release("ycall-Java", "setExternalAudioProcessor %d", eap);
        ThunderNative.setExternalAudioProcessor(eap);
    }

    /**
     * @brief 启用音频播放频谱
     * @param enable ，        是否开启音频频谱,true启用，false不启用
     */
    public void enableAudioPlaySpectrum(boolean enable) {
        ThunderNative.enableAudioPlaySepctrum(enable);
    }

    /**
     * @brief 设置频谱长度和更新间隔
     * @param spectrumLen ，        频谱长度
     * @param interval   更新间隔时间 单位：毫秒
     */
    public void setAudioPlaySpectrumInfo(int spectrumLen, int interval) {
        ThunderNative.setAudioPlaySepctrumInfo(spectrumLen, interval);
    }

    /**
     * @brief 是否启用语音包长指示流
     * @param enable，是否启用语音包长指示流 true/false
     */
    public void enableAudioDataIndication(boolean enable) {
        ThunderNative.enableAudioDataIndication(enable);
    }

    /**
     * @brief 启用采集PCM数据回调
     * @param enable，true启用，false不启用
     * @param samplesPerSec，采样率
     * @param channel，通道数
     */
    public void enableCapturePcmDataCallBack(boolean enable, int samplesPerSec, int channel) {
        ThunderNative.enableCapturePcmDataCallBack(enable, samplesPerSec, channel);
    }

    /**
     * @brief 开启播放数据回调
     * @param enable ，        是否开启播放数据回调,true启用，false不启用
     * @param samplesPerSec，采样率（支持8000，16000，44100，48000，-1表示推流的采样率）
     * @param channel，通道数（1或2， -1表示推流的通道数）
     * @return true：成功，false：参数不支持
     */
    public boolean enableRenderPcmDataCallBack(boolean enable, int samplesPerSec, int channel) {
        // Both values must be in the allowed lists, or the call returns false and native is not
        // called. For example, 44100 with 2 channels passes, while 22050 with 1 channel returns
        // false. The value -1 means the published stream's rate or channel count is used.
        if((samplesPerSec == -1 || samplesPerSec == 8000 || samplesPerSec == 16000 || samplesPerSec == 44100 ||  samplesPerSec == 48000 )
            && (channel == -1 || channel == 1 || channel == 2)) {
            ThunderNative.enableRenderPcmDataCallBack(enable, samplesPerSec, channel);
            return true;
        }else {
            return false;
        }
    }

    /**
     * @brief 开启角度能量回调
     * @param enable，是否开启，true/false
     */
    public void enableVoicePosition(boolean enable)
    {
        ThunderNative.enableVoicePosition(enable);
    }

    /**
     * @brief 发送用户通用自定义数据到服务器
     * @param data 二进制数据
     */
    public void sendUserAppMsgData(byte[] data)
    {
        // A null array is dropped silently. Empty arrays still reach native.
        if (data == null) {
            return;
        }
        ThunderNative.sendUserAppMsgData(data);
    }

    /**
     * @brief 将argo配置设置到SDK
     * @param configPairs argo配置列表
     */
    public void setArgoConfig(HashMap<Integer, Integer> configPairs)
    {
        // Configs that arrive before init or after deInit are dropped rather than queued.
        if (mIsInited) {
            ThunderNative.setArgoConfig(configPairs);
        }
    }

    /**
     * @brief 设置https二进制请求的回报数据
     * @param reqUrl 请求网址
     * @param response 回包数据
     * @param statusCode 状态码
     * @param errCode  错误码
     * @param target  请求目标
     */
    public void setHttpsBinaryResponse(String reqUrl, byte[] response, int statusCode, int errCode,  int target) {
        // Like the text variant below, a response that arrives while the SDK is uninitialised is
        // discarded.
        if (mIsInited) {
            ThunderNative.setHttpsBinaryResponse(reqUrl, response, statusCode, errCode, target);
        }
    }

    /**
     * @brief 设置https文本请求的回报数据
     * @param reqUrl 请求网址
     * @param response 回包数据
     * @param statusCode 状态码
     * @param errCode  错误码
     * @param target  请求目标
     */
    public void setHttpsTextResponse(String reqUrl, String response, int statusCode, int errCode,  int target) {
        if (mIsInited) {
            ThunderNative.setHttpsTextResponse(reqUrl, response, statusCode, errCode, target);
        }
    }

    /**
     * @brief 设置预览图像显示模式
     * @param renderMode ，        预览图像显示模式
     */
    public int setPreviewRenderMode(int renderMode) {
        return ThunderNative.setPreviewRenderMode(renderMode);
    }

    /**
     * @brief 注册音频帧回调
     * @param observer，回调observer
     */

    public int registerAudioFrameObserver(IAudioFrameObserver observer){
        // Returns 0 whatever native does with the observer.
        ThunderNative.registerAudioFrameObserver(observer);
        return 0;
    }

    /**
     * @brief 设置采集的音频数据格式
     * @param sampleRate，采样率
     * @param channel，通道数
     * @param mode，模式
     * @param samplesPerCall，回调的大小
     */

    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall){
        ThunderNative.setRecordingAudioFrameParameters(sampleRate, channel, mode, samplesPerCall);
        return 0;
    }


    /**
     * @brief 设置播放的音频数据格式
     * @param sampleRate，采样率
     * @param channel，通道数
     * @param mode  模式
     * @param samplesPerCall，回调的大小
     **/

    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall ){
        ThunderNative.setPlaybackAudioFrameParameters(sampleRate, channel, mode, samplesPerCall);
        return 0;
    }

    // 旁路推流接口
    /**
     * @brief 旁路直播推流地址管理
     * @param add ，        true：新增，false：删除
     * @param url: 旁路直播推流地址
     * @return 0：成功，-1：失败
     */
    public int updateSrcStreamUrlSet(boolean add, String url) {
        // HashSet.add returns false for a duplicate, and remove returns false for a missing URL.
        // For example, adding the same URL twice makes the second call return -1 with the set
        // unchanged, but native still receives the whole set.
        boolean isSucc = false;

        if (add) {
            isSucc = mSrcStreamUrlSet.add(url);
        } else {
            isSucc = mSrcStreamUrlSet.remove(url);
        }
        ThunderNative.updatePublishStreamUrl(mSrcStreamUrlSet);
        return isSucc ? 0 : -1;
    }

    /**
     * @brief 订阅指定频道中的用户，并查询该频道的转码流
     * @param channel ，        标记用户所在的频道ID
     * @param uid     ，        用户ID
     * @return 0
     */
    public int addSubscribe(String channel, String uid)
    {
        // Records the uid's room and subscribes the service channel to that room for this uid. It
        // then queries live streams only for this one channel.
        mSubscribeUid2RoomId.put(uid, channel);
        if (mServiceChannel != null) {
            mServiceChannel.subscribeBroadcast(channel, uid);
        }
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add(channel);
        ThunderNative.queryTransCodingChannelStream(hashSet);
        return 0;
    }
    /**
     * @brief 取消订阅指定频道中的用户
     * @param channel ，        标记用户所在的频道ID
     * @param uid     ，        用户ID
     * @return 0
     */
    public int removeSubscribe(String channel, String uid)
    {
        // Removes the mapping by uid alone; the channel argument is used only for the unsubscribe
        // check. The service channel stays subscribed while any transcoding layout user is in that
        // room.
        mSubscribeUid2RoomId.remove(uid);
        // 如果有转码任务使用该频道，就暂时不需要发送取消业务频道的操作
        if (mServiceChannel != null && !isSetTranscodingTask(channel)) {
            mServiceChannel.unSubscribeBroadcast(channel);
        }
        return 0;
    }

    /**
     * @brief 旁路直播转码推流地址管理
     * @param taskId ，        标记该条转码的任务ID，最大长度20，字符范围为a-z, A-Z, 0-9.
     * @param add ，        true：新增，false：删除
     * @param url: 旁路直播推流地址。
     * @return 0：成功，-1：失败，-2：taskId非法，-3：删除时任务不存在
     */
    public int updateTranscodingStreamUrlMap(String taskId, boolean add, String url){

        // 校验taskId是否合法，即不能为空，字符范围为a-z, A-Z, 0-9，不能超过20
        if(!isValidTranscodingTaskId(taskId)) {
            return -2;// taskId 非法返回-2
        }

        boolean isSucc = false;
        // Null when the task has no URLs yet. The add branch creates the set, and the remove
        // branch treats a null set as an unknown task.
        HashSet<String> transcodingStreamUrls = mTranscodingStreamUrlMap.get(taskId);
        if (add) {
            if (transcodingStreamUrls == null) {
                transcodingStreamUrls = new HashSet<>();
            }
            isSucc = transcodingStreamUrls.add(url);
            // Put back after every add, so a newly created set is stored. For an existing set,
            // storing the same object again changes nothing.
            mTranscodingStreamUrlMap.put(taskId, transcodingStreamUrls);
        } else { // 移除任务中对应的URL
            if (transcodingStreamUrls == null) {
                // Returns -3 for a task that has no URL set. A known task whose URL is missing
                // gives isSucc false, and -1 unless the task also has layout params.
                return -3; // task id not found
            }
            isSucc = mTranscodingStreamUrlMap.get(taskId).remove(url);
        }

        // 已存在转码参数时，需要带上新的URL重新下发转码参数
        if (mTranscodingParamsMap.get(taskId) != null) {
            isSucc = true;  // 存在转码参数，属于转码参数单独设置流URL，默认为成功
            mTranscodingParamsMap.get(taskId).transcodingStreamUrls = mTranscodingStreamUrlMap.get(taskId);
            ThunderLog.info("yrtc", "updateTranscodingStreamUrlMap user %s", mTranscodingParamsMap.get(taskId).userToString());
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);
        }


        return isSucc ? 0 : -1;
    }

    /**
     * @brief 旁路直播转码管理
     * @param taskId ，        标记该条转码的任务ID，最大长度20，字符范围为a-z, A-Z, 0-9，如果已经存在，则标识更新该任务。
     * @param remove:   true：移除该转码任务，false，增加或更新该转码任务
     * @param transcoding:   转码布局参数
     * @return 0：成功，-1：失败，-2：taskId非法，-3：移除时任务不存在
     */
    public int updateTranscodingMap(String taskId, boolean remove, LiveTranscoding transcoding){
        // 校验taskId是否合法，即不能为空，字符范围为a-z, A-Z, 0-9，不能超过20
        if(!isValidTranscodingTaskId(taskId)) {
            return -2;// taskId 非法返回-2
        }

        boolean result = true;
        if (remove) {
            result = mTranscodingParamsMap.containsKey(taskId);
            if (!result) {
                // not exist
                ThunderLog.info("ycall-Java","can not find taskId %s", taskId);
                return -3;
            }

            // 取消对应的转码用户查询
            updateTranscodingQuerySubScribe(true, mTranscodingParamsMap.get(taskId).usersLayout);

            // 不直接移除，先下发空的转码参数，再移除该任务
            mTranscodingParamsMap.put(taskId , new LiveTranscodingParams());
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);

            mTranscodingParamsMap.remove(taskId);

        } else {

            LiveTranscodingParams param = new LiveTranscodingParams();

            // 从argo服务获取转码配置组装在layout的config里面

            param.transcodingCofig = getTranscodingConfigJsonFromArgo(transcoding.getTransCodingMode());

            // Null if no URL was added for this task yet. URLs added later reach this params
            // object through updateTranscodingStreamUrlMap.
            param.transcodingStreamUrls = mTranscodingStreamUrlMap.get(taskId);

            param.usersLayout = transcoding.getUsers();

            //先给需要取消订阅的流通知取消
            if (mTranscodingParamsMap.containsKey(taskId)) {
                LiveTranscodingParams cacheParam = mTranscodingParamsMap.get(taskId);
                ArrayList<LiveTranscoding.TranscodingUser>  removeList = new ArrayList<>();
                // A null or empty new layout cancels every user of the old layout.
                if (param.usersLayout == null || param.usersLayout.size() == 0)
                {
                    removeList.addAll(cacheParam.usersLayout);
                }
                else {
                    for (int i = 0; i < cacheParam.usersLayout.size(); i++) {
                        LiveTranscoding.TranscodingUser cacheUser = cacheParam.usersLayout.get(i);
                        int j = 0;
                        for (; j < param.usersLayout.size(); j++) {
                            LiveTranscoding.TranscodingUser newuser = param.usersLayout.get(j);
                            if (newuser.roomId.equals(cacheUser.roomId) && newuser.uid.equals(cacheUser.uid)) {
                                break;
                            }

                        }
                        // j reaching the end of the new layout means no new user matched this
                        // cached user.
                        if (j == param.usersLayout.size()) {
                            // 这个人不存在，取消这个人
                            removeList.add(cacheUser);
                        }
                    }
                }
                updateTranscodingQuerySubScribe(true, removeList);
            }
            // 新增布局流
            updateTranscodingQuerySubScribe(false, param.usersLayout);
            ThunderLog.info("yrtc", "user layout %s", param.userToString());
            // Replaces any earlier params for the task, then sends native the full map of all
            // tasks.
            mTranscodingParamsMap.put(taskId , param);
            ThunderNative.updateTranscodingParams(mTranscodingParamsMap);
        }

        return result ? 0 : -1;
    }

    /**
     * @brief 处理转码布局用户的流通知，下发新查询到的流
     * @param streamInfo:  当前收到的直播流信息
     */
    public void handleTranscodingQuerySubscribeStream(ThunderNotification.StreamsNotify streamInfo)
    {
        // Tracking keys have the form uid@roomId, built in updateTranscodingQuerySubScribe.
        // Example: key 1001@r1 has seen {s1}, and a notify for r1 holds s1 and s2 from uid 1001.
        // Only s2 is sent, and it is recorded as seen.
        HashSet<String> newStreamNames = new HashSet<>();
        for (Map.Entry<String, HashSet<String>> entry : mTranscodingStreamNotify.entrySet()) {
            String key = entry.getKey();
            String[] splitList = key.split("@");
            String uid = splitList[0];
            String roomId = splitList[1];

            if (streamInfo.getRoomId().equals(roomId)) {
                for (ThunderStream stream : streamInfo.getStreams()) {
                    // A stream without a string uid is matched by its numeric speakerUid turned
                    // into text, so both uid kinds compare against the key's uid part.
                    String strUid = stream.strUid.isEmpty()? String.valueOf(stream.speakerUid): stream.strUid;
                    if (uid.equals(strUid)) {
                        if (!entry.getValue().contains(stream.streamName)) {
                            newStreamNames.add(stream.streamName);
                            entry.getValue().add(stream.streamName);
                        }
                    }
                }
            }
        }
        // Native is called only when this notification brought stream names not seen before.
        if (!newStreamNames.isEmpty()) {
            ThunderNative.updateTranscodingUserStreams(newStreamNames);
        }
    }

    /**
     * @brief 维护订阅流map
     * @param isCancelSub - 区分新增还是删除订阅；true是取消订阅，false是新增
     * @param users - 布局用户数组
     */
    private void updateTranscodingQuerySubScribe(boolean isCancelSub, ArrayList<LiveTranscoding.TranscodingUser> users) {
        // In the add pass, each new key starts with an empty seen-names set. The cancel pass
        // removes keys and may unsubscribe rooms. channelSet gathers rooms so that each is queried
        // once per call.
        String key = null;
        HashSet<String> channelSet = new HashSet<>();
        for (LiveTranscoding.TranscodingUser sUser : users) {
            String uid = sUser.uid;
            String roomId = sUser.roomId;
            key = uid+"@"+roomId;
            if (!isCancelSub) {
                // Skipping a key that is already tracked keeps its seen stream names and avoids a
                // second service-channel subscription.
                if (mTranscodingStreamNotify.containsKey(key)) {
                    continue;
                }
                mTranscodingStreamNotify.put(key, new HashSet<String>());
                // 去订阅对应的频道
                if (null != mServiceChannel) {
                    mServiceChannel.subscribeBroadcast(roomId, uid);
                }

                // 当新增订阅频道时，同时调用获取房间内直播流数据
                channelSet.add(roomId);
            }else {
                if (mTranscodingStreamNotify.containsKey(key)) {
                    mTranscodingStreamNotify.remove(key);
                    boolean roomStillFollowed = false;
                    // Runs after removing the current key, so it checks only whether another
                    // tracked layout user is still in the same room.
                    for (String otherKey : mTranscodingStreamNotify.keySet()) {
                        roomStillFollowed |= otherKey.endsWith("@" + roomId);
                    }
                    if (null != mServiceChannel) {
                        // 如果既不是订阅频道，也不是登陆频道，也没有其他布局用户在该频道，那么取消服务频道的频道
                        if (!mSubscribeUid2RoomId.containsValue(roomId) && !roomId.equals(mRoomId) && !roomStillFollowed) {
                            mServiceChannel.unSubscribeBroadcast(roomId);
                        }
                    }
                }
            }
        }

        // Only the add pass fills channelSet, so cancelling never triggers a stream query.
        if (!channelSet.isEmpty()) {
            ThunderNative.queryTransCodingChannelStream(channelSet);
        }

    };

    /**
     *   @brief 根据转码模式, 加载对应的转码配置
     *   @param transcodingMode : 转码模式
     *   @return : 对应的转码配置
     *
     */
    private String    getTranscodingConfigJsonFromArgo(int transcodingMode) {

        String  ret = TranscodingConfigManager.instance().getTranscodingCfgByMode(transcodingMode) ;
        // The config is logged only when it is non-empty. Null or empty is returned as is.
        if (ret!= null && ret.length() > 0) {
            ThunderLog.info("yrtc", "getTranscodingConfigJsonFromArgo %s", ret);
        }
        return ret;
    };

    /**
     *   @brief 重置所有的参数
     */
    private void resetParamsStatus() {
        // Clears the bypass URLs, transcoding tasks and tracked layout streams, without sending
        // native an update. mSubscribeUid2RoomId and mRoomId are left as they are.
        mSrcStreamUrlSet.clear();
        mTranscodingStreamUrlMap.clear();
        mTranscodingParamsMap.clear();
        mTranscodingStreamNotify.clear();
    }

    private boolean isValidTranscodingTaskId(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return false;
        }
        int charCount = 0;
        int length = taskId.length();
        // The length limit is checked before the character scan, so a string of 21 characters
        // fails at once.
        if (length > 20) {
            return false;
        }
        // 检查每个字符是否是字母或数字
        for (int  i = 0; i < length; i++) {
            // Any character outside the three ASCII ranges, including every non-ASCII one, is left
            // out of the count. For example, task_1 counts 5 of 6 characters and is rejected.
            int codePoint = taskId.codePointAt(i);
            // A-Z or a-z or 0-9
            if ((codePoint >= 48 && codePoint <= 57) ||
                    (codePoint >= 65 && codePoint <= 90) ||
                    (codePoint >= 97 && codePoint <= 122)) {
                charCount++;
            }
        }
        // 所有字符都是字母或数字
        if (charCount == length) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *   @brief 是否设置过转码任务
     *   @param :
     *         - roomId: 房间号
     *   @return :
     *         有转码任务的布局用户位于该房间时返回true
     */
    private boolean isSetTranscodingTask(final String roomId) {
        // False when no transcoding task exists, so removeSubscribe then unsubscribes the room
        // directly.
        if (mTranscodingParamsMap == null || mTranscodingParamsMap.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, LiveTranscodingParams> entry : mTranscodingParamsMap.entrySet()) {
            LiveTranscodingParams param = entry.getValue();
            if (param == null) continue;
            ArrayList<LiveTranscoding.TranscodingUser> userList = param.usersLayout;
            if(userList == null || userList.isEmpty()) continue;
            for (LiveTranscoding.TranscodingUser user : userList) {
                // Any layout user of any task in this room is enough to keep the service-channel
                // subscription.
                if (user.roomId.equals(roomId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
