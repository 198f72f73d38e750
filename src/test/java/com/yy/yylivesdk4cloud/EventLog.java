/*
 * Records engine callbacks as text lines so that tests can compare them as strings. Each
 * overridden callback passes a name and chosen arguments to add, which builds one "name arg arg
 * ..." line, appends it to lines in arrival order, and prints it when the log was built with print
 * set. of(name) then filters the lines by callback name. Several callbacks leave out their
 * elapsed, rotation or duration arguments, so those values never appear in a line.
 */
package com.yy.yylivesdk4cloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An event handler that writes each callback as "name arg arg ..." to a list, and prints it when
 * asked to.
 */
public class EventLog extends ThunderEventHandler {
    /**
     * Public and appended in callback order, so tests may read it directly as well as through of.
     */
    public final List<String> lines = new ArrayList<>();
    private final boolean mPrint;

    public EventLog(boolean print) {
        mPrint = print;
    }

    /**
     * Byte arrays become text through the platform default charset, and object arrays are printed
     * deeply; anything else goes through StringBuilder.append(Object), so null becomes "null".
     */
    private void add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof byte[] ? new String((byte[]) arg)
                    : arg instanceof Object[] ? Arrays.deepToString((Object[]) arg) : arg);
        }
        lines.add(line.toString());
        if (mPrint) {
            System.out.println(line);
        }
    }

    /** @return the lines that start with this callback's name */
    public List<String> of(String name) {
        // A line matches when it equals the name, as for argument-less callbacks like
        // "onLeaveRoom", or when it starts with the name plus a space; the space keeps a query for
        // a name from matching a longer name that begins with it.
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.equals(name) || line.startsWith(name + " ")) {
                found.add(line);
            }
        }
        return found;
    }

    @Override public void onJoinRoomSuccess(String room, String uid, int elapsed) { add("onJoinRoomSuccess", room, uid); }
    @Override public void onLeaveRoom(RoomStats status) { add("onLeaveRoom"); }
    @Override public void onRemoteAudioStopped(String uid, boolean stop) { add("onRemoteAudioStopped", uid, stop); }
    @Override public void onRemoteVideoStopped(String uid, boolean stop) { add("onRemoteVideoStopped", uid, stop); }
    @Override public void onRemoteVideoPlay(String uid, int width, int height, int elapsed) { add("onRemoteVideoPlay", uid, width, height); }
    @Override public void onVideoSizeChanged(String uid, int width, int height, int rotation) { add("onVideoSizeChanged", uid, width, height); }
    @Override public void onFirstLocalAudioFrameSent(int elapsed) { add("onFirstLocalAudioFrameSent"); }
    @Override public void onFirstLocalVideoFrameSent(int elapsed) { add("onFirstLocalVideoFrameSent"); }
    @Override public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) { add("onCaptureVolumeIndication", totalVolume, cpt, micVolume); }
    /**
     * Speakers are joined as "uid:volume" with commas: bob at 40 and carol at 10 give
     * "bob:40,carol:10". An empty array gives an empty string, so the line reads
     * "onPlayVolumeIndication  5" with two spaces.
     */
    @Override public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        StringBuilder list = new StringBuilder();
        for (AudioVolumeInfo info : speakers) {
            list.append(list.length() > 0 ? "," : "").append(info.uid).append(':').append(info.volume);
        }
        add("onPlayVolumeIndication", list, totalVolume);
    }
    /**
     * The data bytes are recorded as text; the duration is left out.
     */
    @Override public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) { add("onAudioPlayData", data, cpt, pts, uid); }
    @Override public void onAudioPlaySpectrumData(byte[] data) { add("onAudioPlaySpectrumData", data); }
    @Override public void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) { add("onAudioCapturePcmData", data, dataSize, sampleRate, channel); }
    @Override public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) { add("onAudioRenderPcmData", data, dataSize, duration, sampleRate, channel); }
    @Override public void onRecvUserAppMsgData(byte[] data, String uid) { add("onRecvUserAppMsgData", data, uid); }
    @Override public void onSendAppMsgDataFailedStatus(int status) { add("onSendAppMsgDataFailedStatus", status); }
    @Override public void onBizAuthResult(boolean bPublish, int result) { add("onBizAuthResult", bPublish, result); }
    @Override public void onSdkAuthResult(int result) { add("onSdkAuthResult", result); }
    @Override public void onUserBanned(boolean status) { add("onUserBanned", status); }
    @Override public void onTokenRequested() { add("onTokenRequested"); }
    @Override public void onTokenWillExpire(byte[] token) { add("onTokenWillExpire", token); }
    @Override public void onUserJoined(String uid, int elapsed) { add("onUserJoined", uid); }
    @Override public void onUserOffline(String uid, int reason) { add("onUserOffline", uid, reason); }
    @Override public void onNetworkQuality(String uid, int txQuality, int rxQuality) { add("onNetworkQuality", uid, txQuality, rxQuality); }
    /**
     * Only the two bitrates are recorded from the stats.
     */
    @Override public void onRoomStats(RoomStats stats) { add("onRoomStats", stats.txBitrate, stats.rxBitrate); }
    @Override public void onPublishStreamToCDNStatus(String url, int errorCode) { add("onPublishStreamToCDNStatus", url, errorCode); }
    @Override public void onNetworkTypeChanged(int type) { add("onNetworkTypeChanged", type); }
    @Override public void onConnectionStatus(int status) { add("onConnectionStatus", status); }
    @Override public void onConnectionLost() { add("onConnectionLost"); }
}
