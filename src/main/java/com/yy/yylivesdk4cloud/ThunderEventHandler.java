/*
 * Declares the callbacks the engine raises toward the app, as an abstract class whose methods all
 * have empty bodies, so a subclass overrides only the ones it needs. It also carries two plain
 * data types: the room statistics passed to onLeaveRoom and onRoomStats, and one speaker's volume
 * passed as an array to onPlayVolumeIndication.
 */
package com.yy.yylivesdk4cloud;

/**
 * What the engine tells the app. Every callback does nothing unless the app overrides it.
 */
public abstract class ThunderEventHandler {

    /** Statistics of a room; onLeaveRoom gets them empty. */
    public static class RoomStats {
        /**
         * ThunderNotification.RoomStats extends this type and fills these three fields from its
         * constructor.
         */
        public int totalDuration = 0;   //  在房间的时长(秒)
        public int txBitrate = 0;       //  发送码率(bps)
        public int rxBitrate = 0;       //  接收码率(bps)
    }

    /** One speaker's playing volume. */
    public static class AudioVolumeInfo {
        /**
         * The uid here is a string, while ThunderNotification.ThunderVolumeInfo carries numeric
         * uids; the defaults keep a fresh instance free of null.
         */
        public String uid = "";
        public int volume = 0;
        public int pts = 0;
    }

    public void onJoinRoomSuccess(String room, String uid, int elapsed) {}

    public void onLeaveRoom(RoomStats status) {}

    public void onRemoteAudioStopped(String uid, boolean stop) {}

    public void onRemoteVideoStopped(String uid, boolean stop) {}

    public void onRemoteVideoPlay(String uid, int width, int height, int elapsed) {}

    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {}

    public void onFirstLocalAudioFrameSent(int elapsed) {}

    public void onFirstLocalVideoFrameSent(int elapsed) {}

    public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {}

    /**
     * The array holds this class's nested AudioVolumeInfo, not
     * ThunderNotification.AudioVolumeInfo, which has the same simple name.
     */
    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {}

    public void onAudioPlaySpectrumData(byte[] data) {}

    public void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}

    public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    public void onRecvUserAppMsgData(byte[] data, String uid) {}

    public void onSendAppMsgDataFailedStatus(int status) {}

    public void onBizAuthResult(boolean bPublish, int result) {}

    public void onSdkAuthResult(int result) {}

    public void onUserBanned(boolean status) {}

    public void onTokenRequested() {}

    public void onTokenWillExpire(byte[] token) {}

    public void onUserJoined(String uid, int elapsed) {}

    public void onUserOffline(String uid, int reason) {}

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {}

    public void onRoomStats(RoomStats stats) {}

    public void onPublishStreamToCDNStatus(String url, int errorCode) {}

    public void onNetworkTypeChanged(int type) {}

    public void onConnectionStatus(int status) {}

    public void onConnectionLost() {}
}
