/*
 * Collects profile params from the device info and from later setProfileParam calls. queryConfigs
 * turns a copy of them into a JSON query, posts it on one worker thread, and applies the answer.
 * The transcoding entries go to TranscodingConfigManager by integer mode, and the int pairs are
 * passed on as a map. After fini, no query is started and an answer that still arrives is dropped.
 */
package com.yy.yylivesdk4cloud.video.serviceConfig;

import android.content.Context;

import com.yy.yylivesdk4cloud.ThunderAPI;
import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.helper.ThunderHttpsRequestHandler;
import com.yy.yylivesdk4cloud.helper.ThunderLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the ARGO config service for this app's configs, off the main thread. The service's
 * address is the system property {@value #URL_PROPERTY}; without it no query is made.
 * <p>
 * A query POSTs {"appId", "sceneId", "params": {the profile params}}; the answer is
 * {"configs": {"key": value, ...}, "transcoding": {"mode": "config", ...}}. The int pairs go to
 * ThunderAPI.setArgoConfig, the transcoding configs to TranscodingConfigManager.
 */
public class ArgoServiceImp {
    public static final String URL_PROPERTY = "yylivesdk4cloud.argo.url";
    private static final int TIMEOUT_MS = 10 * 1000;

    private final long mAppId;
    private final long mSceneId;
    /**
     * The map is guarded by this object's lock. Later keys replace earlier ones, including the
     * three device keys set in the constructor.
     */
    private final Map<String, String> mProfileParams = new LinkedHashMap<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * mFinished is volatile because fini sets it on the caller's thread and the worker thread
     * reads it.
     */
    private volatile boolean mFinished = false;

    public ArgoServiceImp(Context context, ThunderDeviceInfo deviceInfo, long appId, long sceneId) {
        mAppId = appId;
        mSceneId = sceneId;
        mProfileParams.put("model", deviceInfo.model);
        mProfileParams.put("os_version", deviceInfo.osVersion);
        mProfileParams.put("package_name", deviceInfo.packageName);
    }

    public synchronized void setProfileParam(String key, String value) {
        mProfileParams.put(key, value);
    }

    public void queryConfigs() {
        final String url = System.getProperty(URL_PROPERTY);
        // The property is read on each call, so setting it later enables later queries.
        if (url == null || url.isEmpty() || mFinished) {
            return;
        }
        final JSONObject query = new JSONObject();
        try {
            // The query is built under the lock, so a concurrent setProfileParam cannot change the
            // map while it is read.
            synchronized (this) {
                query.put("appId", mAppId).put("sceneId", mSceneId).put("params", new JSONObject(mProfileParams));
            }
        } catch (JSONException e) {
            ThunderLog.error("ArgoService", "query: %s", e.toString());
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A status other than 200 (an IOException from post) or a body that is not a
                    // JSON object is logged, and nothing is applied.
                    handleAnswer(new JSONObject(post(url, query.toString())));
                } catch (IOException | JSONException e) {
                    ThunderLog.error("ArgoService", "query %s failed: %s", url, e.toString());
                }
            }
        });
    }

    public void fini() {
        mFinished = true;
        // shutdownNow interrupts the running query and discards queued ones. queryConfigs checks
        // mFinished first, so it submits no new tasks afterwards.
        mExecutor.shutdownNow();
    }

    private void handleAnswer(JSONObject answer) throws JSONException {
        // An answer that arrives after fini is dropped.
        if (mFinished) {
            return;
        }
        JSONObject transcoding = answer.optJSONObject("transcoding");
        if (transcoding != null) {
            // Each key is a mode parsed as an int, with its string passed on unchanged; for
            // example {"1": "x"} calls setTranscodingCfg(1, "x"). Transcoding entries are applied
            // before the configs, so if the configs fail to parse, the transcoding already applied
            // stays.
            for (Iterator<String> it = transcoding.keys(); it.hasNext(); ) {
                String mode = it.next();
                TranscodingConfigManager.instance().setTranscodingCfg(Integer.parseInt(mode), transcoding.getString(mode));
            }
        }
        JSONObject configs = answer.optJSONObject("configs");
        if (configs != null) {
            HashMap<Integer, Integer> pairs = new HashMap<>();
            for (Iterator<String> it = configs.keys(); it.hasNext(); ) {
                String key = it.next();
                // For example, configs {"3": 10, "7": 1} become the map {3=10, 7=1}.
                pairs.put(Integer.parseInt(key), configs.getInt(key));
            }
            ThunderLog.release("ArgoService", "configs %s", pairs.toString());
            ThunderAPI.sharedInstance().setArgoConfig(pairs);
        }
    }

    /**
     * Only 200 counts as success; any other status, even 204, throws an IOException carrying the
     * code. Both the request body and the answer are UTF-8.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is written and its stream closed before getResponseCode, which completes
            // the request and waits for the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            return new String(ThunderHttpsRequestHandler.readAll(conn.getInputStream()), StandardCharsets.UTF_8);
        } finally {
            // The connection is released on every outcome, whether the call returned or threw.
            conn.disconnect();
        }
    }
}
