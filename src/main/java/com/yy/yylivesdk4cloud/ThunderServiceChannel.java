package com.yy.yylivesdk4cloud;

import android.content.Context;

import com.yy.yylivesdk4cloud.helper.ThunderLog;
import com.yy.yylivesdk4cloud.helper.ThunderNative;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The SDK's service channel, through the native core: it subscribes to the broadcasts of rooms
 * (by the users followed in each) and reports its link status to ThunderEngine while its listener
 * is registered.
 */
public class ThunderServiceChannel {
    /**
     * Room name to the uids followed in it. Only the keys are used when unsubscribing, so a room
     * is always dropped as a whole, never one user at a time.
     */
    private final HashMap<String, HashSet<String>> mSubscriptions = new HashMap<>();   //  房间 -> 用户
    private volatile boolean mListening = false;

    public void init(Context context, long appId) {
        ThunderNative.initServiceChannel(appId, this);
    }

    public void fini() {
        // Unsubscribes while the native channel is still up, then finishes it. The reverse order
        // would send the unsubscribes to a finished channel.
        unSubscribeBroadcast();
        ThunderNative.finiServiceChannel();
    }

    public void registBroadcastListener() {
        mListening = true;
    }

    public void unregistBroadcastListener() {
        mListening = false;
    }

    /**
     * Adding a uid twice keeps one set entry, but the native subscribe is still called each time.
     */
    public synchronized void subscribeBroadcast(String channel, String uid) {
        HashSet<String> uids = mSubscriptions.get(channel);
        if (uids == null) {
            uids = new HashSet<>();
            mSubscriptions.put(channel, uids);
        }
        uids.add(uid);
        ThunderNative.subscribeBroadcast(channel, uid);
    }

    /** Ends every subscription. */
    public synchronized void unSubscribeBroadcast() {
        // Iterates under the object lock and clears only after the loop, so the map never changes
        // while it is being walked.
        for (String channel : mSubscriptions.keySet()) {
            ThunderNative.unSubscribeBroadcast(channel);
        }
        mSubscriptions.clear();
    }

    public synchronized void unSubscribeBroadcast(String channel) {
        // An unknown room makes no native call.
        if (mSubscriptions.remove(channel) != null) {
            ThunderNative.unSubscribeBroadcast(channel);
        }
    }

    /** Called by the native core when the service link changes. */
    public void onServiceLinkStatus(int status) {
        ThunderLog.release("ycall-Java", "service link status %d", status);
        // Every status is logged, but it is forwarded only between registBroadcastListener and
        // unregistBroadcastListener. The flag is volatile so a change shows at once on the thread
        // the native core calls from.
        if (mListening) {
            ThunderEngine.notifyServiceLinkStatus(status);
        }
    }
}
