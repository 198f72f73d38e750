/*
 * Defines the payloads that come with each notification from the native core, one nested class per
 * type number. Most keep final fields that are set once in the constructor and read through
 * getters. ThunderAudioCaptureVolume and ThunderVolumeInfo instead expose public fields that are
 * not final. Constructors store arrays and collections by reference, without copying them.
 * PublishRoomStreamInfo reuses StreamsNotify's shape. RoomStats extends
 * ThunderEventHandler.RoomStats, so an instance can be passed wherever that type is expected, such
 * as onRoomStats.
 */
package com.yy.yylivesdk4cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The objects that the native core delivers with each notification type (see
 * ThunderEngine.NotificationHandler for the type of each).
 */
public class ThunderNotification {

    /** 0: a local stream started or failed publishing. */
    public static class PublishStatusInfo {
        private final String mStreamName;
        private final boolean mIsVideo;
        /**
         * The status code is stored as given; mIsVideo tells whether the stream is a video or an
         * audio stream.
         */
        private final int mStatus;

        public PublishStatusInfo(String streamName, boolean isVideo, int status) {
            mStreamName = streamName;
            mIsVideo = isVideo;
            mStatus = status;
        }

        public String getStreamName() { return mStreamName; }
        public boolean isVideo() { return mIsVideo; }
        public int getStatus() { return mStatus; }
    }

    /** 1: a publishing stream's running figures. */
    public static class PublishRunTimeInfo {
        private final String mStreamName;
        /**
         * Returns through getInfo this same RunTimeInfo object, so every caller shares one
         * instance.
         */
        private final RunTimeInfo mInfo;

        public PublishRunTimeInfo(String streamName, RunTimeInfo info) {
            mStreamName = streamName;
            mInfo = info;
        }

        public String getStreamName() { return mStreamName; }
        public RunTimeInfo getInfo() { return mInfo; }
    }

    /**
     * Frame rate, video bitrate, audio bitrate, width and height of one publishing stream, all
     * fixed once the object is built.
     */
    public static class RunTimeInfo {
        private final int mFps, mBitrate, mAudioBitrate, mWidth, mHeight;

        public RunTimeInfo(int fps, int bitrate, int audioBitrate, int width, int height) {
            mFps = fps;
            mBitrate = bitrate;
            mAudioBitrate = audioBitrate;
            mWidth = width;
            mHeight = height;
        }

        public int getFps() { return mFps; }
        public int getBitrate() { return mBitrate; }
        public int getAudioBitrate() { return mAudioBitrate; }
        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    }

    /** 2: a stream or group started (0), stopped (2) or rendered its first frame (4). */
    public static class PlayStatusInfo {
        private final ThunderStream mStream;
        /**
         * One of the codes listed in the class comment; the constructor stores any other value
         * unchanged.
         */
        private final int mStatus;

        public PlayStatusInfo(ThunderStream stream, int status) {
            mStream = stream;
            mStatus = status;
        }

        public ThunderStream getStream() { return mStream; }
        public int getStatus() { return mStatus; }
    }

    /** 4: the microphone's volume. */
    public static class ThunderAudioCaptureVolume {
        /**
         * Unlike most of the classes here, these fields are public and not final, so a holder can
         * change them after construction.
         */
        public int mVolume;
        /**
         * The cpt is a long here, while ThunderEventHandler.onCaptureVolumeIndication takes an int
         * cpt, so passing it on needs a narrowing cast.
         */
        public long mCpt;
        public int mMicVolume;

        public ThunderAudioCaptureVolume(int volume, long cpt, int micVolume) {
            mVolume = volume;
            mCpt = cpt;
            mMicVolume = micVolume;
        }
    }

    /** 5: playing volumes, by the uid of the stream that carries them. */
    public static class AudioVolumeInfo {
        /**
         * Keyed by the numeric uid of the stream. Each value lists who actually spoke, so one key
         * may stand for more than one speaker.
         */
        private final HashMap<Long, ThunderVolumeInfo> mVolumeInfos;

        public AudioVolumeInfo(HashMap<Long, ThunderVolumeInfo> volumeInfos) {
            mVolumeInfos = volumeInfos;
        }

        /**
         * Returns the map itself, not a copy, so changes made through it are seen by every holder
         * of this object.
         */
        public HashMap<Long, ThunderVolumeInfo> getVolumeInfos() { return mVolumeInfos; }
    }

    public static class ThunderVolumeInfo {
        /**
         * Numeric uids, while ThunderEventHandler.AudioVolumeInfo takes a string uid, so handing
         * these to the app means turning each number into a string.
         */
        public List<Long> mActualSpeakerUidList;    //  实际说话的用户
        public int mVolume;
        /**
         * A long here, while ThunderEventHandler.AudioVolumeInfo.pts is an int.
         */
        public long mPts;

        public ThunderVolumeInfo(List<Long> actualSpeakerUidList, int volume, long pts) {
            mActualSpeakerUidList = actualSpeakerUidList;
            mVolume = volume;
            mPts = pts;
        }
    }

    /** 6: the business server's answer to a publish or play. */
    public static class BizAuthResult {
        private final boolean mIsPublish;
        private final ThunderStream mStream;
        private final ThunderGroup mGroup;
        /**
         * The stream and the group are both stored as given; nothing here checks that exactly one
         * of them is non-null.
         */
        private final int mResult;

        public BizAuthResult(boolean isPublish, ThunderStream stream, ThunderGroup group, int result) {
            mIsPublish = isPublish;
            mStream = stream;
            mGroup = group;
            mResult = result;
        }

        /**
         * isPublishAuth and getBizAuthResult line up with the two arguments of
         * ThunderEventHandler.onBizAuthResult.
         */
        public boolean isPublishAuth() { return mIsPublish; }
        public ThunderStream getAuthStream() { return mStream; }
        public ThunderGroup getAuthGroup() { return mGroup; }
        public int getBizAuthResult() { return mResult; }
    }

    /** 7: the SDK auth answer to a token. */
    public static class SdkAuthResult {
        private final long mAppId;
        private final long mUid;
        /**
         * ThunderEventHandler.onSdkAuthResult takes only an int result, so of these three values
         * only getSdkAuthResult has a place there.
         */
        private final int mResult;

        public SdkAuthResult(long appId, long uid, int result) {
            mAppId = appId;
            mUid = uid;
            mResult = result;
        }

        public long getAppId() { return mAppId; }
        public long getUid() { return mUid; }
        public int getSdkAuthResult() { return mResult; }
    }

    /** 9: a numeric uid given to (or taken from) a string uid. */
    public static class UidInt2String {
        private final long mUidInt;
        private final String mUidString;
        /**
         * Pairs a long uid, the kind that AudioDataInfo, UserAppMsgData and SdkAuthResult carry,
         * with a string uid, the kind that ThunderEventHandler callbacks take.
         */
        private final boolean mIsAdd;

        public UidInt2String(long uidInt, String uidString, boolean isAdd) {
            mUidInt = uidInt;
            mUidString = uidString;
            mIsAdd = isAdd;
        }

        public long getUidInt() { return mUidInt; }
        public String getUidString() { return mUidString; }
        public boolean getIsAdd() { return mIsAdd; }
    }

    /** 13: a remote video's size changed. */
    public static class ResolutionChangeInfo {
        private final ThunderStream mStream;
        private final int mWidth;
        /**
         * Only width and height are carried; ThunderEventHandler.onVideoSizeChanged also takes a
         * rotation, which this payload has no field for.
         */
        private final int mHeight;

        public ResolutionChangeInfo(ThunderStream stream, int width, int height) {
            mStream = stream;
            mWidth = width;
            mHeight = height;
        }

        public ThunderStream getStream() { return mStream; }
        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    }

    /** 14: decoded audio of one remote user. */
    public static class AudioDataInfo {
        private final long mUid;
        /**
         * These are ints here, while ThunderEventHandler.onAudioPlayData takes cpt, pts and
         * duration as long, so they widen without a cast. The uid is numeric, but that callback
         * takes a String.
         */
        private final int mDuration, mCpt, mPts;
        private final byte[] mData;

        public AudioDataInfo(long uid, int duration, int cpt, int pts, byte[] data) {
            mUid = uid;
            mDuration = duration;
            mCpt = cpt;
            mPts = pts;
            mData = data;
        }

        public long getUid() { return mUid; }
        public int getDuration() { return mDuration; }
        public int getCpt() { return mCpt; }
        public int getPts() { return mPts; }
        /**
         * Returns the stored array itself, so a caller that writes into it changes the data for
         * everyone holding this object.
         */
        public byte[] getData() { return mData; }
    }

    /** 15: the playing audio's spectrum. */
    public static class AudioPlaySpectrumData {
        private final byte[] mData;

        public AudioPlaySpectrumData(byte[] data) { mData = data; }

        public byte[] getData() { return mData; }
    }

    /** 16: captured PCM. */
    public static class AudioCapturePcmData {
        private final byte[] mData;
        private final int mSampleRate, mChannel;

        public AudioCapturePcmData(byte[] data, int sampleRate, int channel) {
            mData = data;
            mSampleRate = sampleRate;
            mChannel = channel;
        }

        public byte[] getData() { return mData; }
        /**
         * The size is derived from the array, not stored: a 3840-byte buffer gives 3840, and a
         * null buffer gives 0 instead of throwing.
         */
        public int getDataSize() { return mData == null ? 0 : mData.length; }
        public int getSampleRate() { return mSampleRate; }
        public int getChannel() { return mChannel; }
    }

    /** 17: an app message from a user of the room. */
    public static class UserAppMsgData {
        /**
         * A numeric sender uid, while ThunderEventHandler.onRecvUserAppMsgData takes a String uid.
         */
        private final long mUid;
        private final byte[] mData;

        public UserAppMsgData(long uid, byte[] data) {
            mUid = uid;
            mData = data;
        }

        public long getUid() { return mUid; }
        public byte[] getData() { return mData; }
    }

    /** 18: an app message could not be sent. */
    public static class AppMsgDataFailedStatus {
        private final int mStatus;

        public AppMsgDataFailedStatus(int status) { mStatus = status; }

        public int getFailedStatus() { return mStatus; }
    }

    /** 19: rendered PCM. */
    public static class AudioRenderPcmData {
        private final byte[] mData;
        /**
         * A long, which matches the duration parameter of
         * ThunderEventHandler.onAudioRenderPcmData.
         */
        private final long mDuration;
        private final int mSampleRate, mChannel;

        public AudioRenderPcmData(byte[] data, long duration, int sampleRate, int channel) {
            mData = data;
            mDuration = duration;
            mSampleRate = sampleRate;
            mChannel = channel;
        }

        public byte[] getData() { return mData; }
        /**
         * Uses the same derivation as AudioCapturePcmData: the array's length, or 0 when the data
         * is null.
         */
        public int getDataSize() { return mData == null ? 0 : mData.length; }
        public long getDuration() { return mDuration; }
        public int getSampleRate() { return mSampleRate; }
        public int getChannel() { return mChannel; }
    }

    /** 22 and 24: the streams of a room. */
    public static class StreamsNotify {
        private final String mRoomId;
        private final ArrayList<ThunderStream> mStreams;

        public StreamsNotify(String roomId, ArrayList<ThunderStream> streams) {
            mRoomId = roomId;
            mStreams = streams;
        }

        public String getRoomId() { return mRoomId; }
        /**
         * Returns the list kept from the constructor, not a copy.
         */
        public ArrayList<ThunderStream> getStreams() { return mStreams; }
    }

    /**
     * Adds no members to StreamsNotify, so it differs only by type; an instanceof check is what
     * tells it apart from a plain StreamsNotify.
     */
    public static class PublishRoomStreamInfo extends StreamsNotify {
        public PublishRoomStreamInfo(String roomId, ArrayList<ThunderStream> streams) {
            super(roomId, streams);
        }
    }

    /** 23: the native core asks for an HTTPS request. */
    public static class InitiateHttpsRequest {
        private final String mReqUrl;
        private final int mTarget;

        public InitiateHttpsRequest(String reqUrl, int target) {
            mReqUrl = reqUrl;
            // The target is an int from the core, stored as given; nothing in this class
            // interprets it.
            mTarget = target;
        }

        public String getReqUrl() { return mReqUrl; }
        public int getTarget() { return mTarget; }
    }

    /** 27: a user muted or unmuted audio (Thunder mode). */
    public static class UserMuteAudio {
        /**
         * A string uid, like the other Thunder-mode payloads that follow, unlike the numeric uids
         * of the earlier ones.
         */
        private final String mUid;
        private final boolean mMuted;

        public UserMuteAudio(String uid, boolean muted) {
            mUid = uid;
            mMuted = muted;
        }

        public String getUid() { return mUid; }
        public boolean isMuted() { return mMuted; }
    }

    /** 28: a user joined (Thunder mode). */
    public static class UserJoined {
        private final String mUid;

        public UserJoined(String uid) { mUid = uid; }

        public String getUid() { return mUid; }
    }

    /** 29: a user went offline (Thunder mode). */
    public static class UserOffline {
        private final String mUid;
        /**
         * The reason is kept unchanged; ThunderEventHandler.onUserOffline takes the same pair of
         * uid and reason.
         */
        private final int mReason;

        public UserOffline(String uid, int reason) {
            mUid = uid;
            mReason = reason;
        }

        public String getUid() { return mUid; }
        public int getReason() { return mReason; }
    }

    /** 30: a user's network quality. */
    public static class NetworkQuality {
        /**
         * ThunderEventHandler.onNetworkQuality takes these three values in the same order.
         */
        private final String mUid;
        private final int mTxQuality, mRxQuality;

        public NetworkQuality(String uid, int txQuality, int rxQuality) {
            mUid = uid;
            mTxQuality = txQuality;
            mRxQuality = rxQuality;
        }

        public String getUid() { return mUid; }
        public int getTxQuality() { return mTxQuality; }
        public int getRxQuality() { return mRxQuality; }
    }

    /** 31: the room's statistics, handed to the app as they are. */
    public static class RoomStats extends ThunderEventHandler.RoomStats {
        /**
         * Writes the inherited public fields directly, because ThunderEventHandler.RoomStats
         * declares no constructor of its own; RoomStats(10, 0, 0) reports 10 seconds in the room.
         */
        public RoomStats(int totalDuration, int txBitrate, int rxBitrate) {
            this.totalDuration = totalDuration;
            this.txBitrate = txBitrate;
            this.rxBitrate = rxBitrate;
        }
    }

    /** 32: a CDN publishing status (the action) of one URL. */
    public static class RtmpStreamNotify2Service {
        private final String mUrl;
        /**
         * The action is the status code; ThunderEventHandler.onPublishStreamToCDNStatus takes the
         * same shape of a url and an int code.
         */
        private final int mAction;

        public RtmpStreamNotify2Service(String url, int action) {
            mUrl = url;
            mAction = action;
        }

        public String getUrl() { return mUrl; }
        public int getAction() { return mAction; }
    }

    /** 33: the transport link's status. */
    public static class TransLinkStatus {
        private final int mStatus;

        public TransLinkStatus(int status) { mStatus = status; }

        public int getStatus() { return mStatus; }
    }

    /** 34: the service link's status, as ThunderEngine.notifyServiceLinkStatus renumbers it. */
    public static class ServiceLinkStatus {
        private final int mStatus;

        public ServiceLinkStatus(int status) { mStatus = status; }

        public int getStatus() { return mStatus; }
    }
}
