/*
 * Runs each GET that the native core asks for on one background thread and always reports the
 * outcome back. A request that got a response reports its status and body; one that threw reports
 * errCode -1 with a null body.
 */
package com.yy.yylivesdk4cloud.helper;

import com.yy.yylivesdk4cloud.ThunderAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the HTTPS GET requests that the native core asks for (notification 23) off the main
 * thread and hands each answer back through ThunderAPI.setHttpsBinaryResponse.
 */
public class ThunderHttpsRequestHandler {
    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * The executor is static and single-threaded, so requests from every instance run one at a
     * time, in the order send was called.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public void send(final String url, final int target) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body = null;
                int status = 0;
                int errCode = 0;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    status = conn.getResponseCode();
                    // HttpURLConnection.getInputStream throws for statuses of 400 and above, so
                    // those bodies come from getErrorStream. That stream can be null, and then an
                    // empty array is sent instead.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? new byte[0] : readAll(in);
                } catch (IOException | RuntimeException e) {
                    ThunderLog.error("ThunderHttps", "request %s failed: %s", url, e.toString());
                    // status keeps whatever was read before the failure. For example, a 200 whose
                    // body read failed reports status 200, a null body and errCode -1.
                    errCode = -1;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The call comes after the finally block, so the connection is already released
                // when the answer goes back. It runs on the executor thread, not the caller's.
                ThunderAPI.sharedInstance().setHttpsBinaryResponse(url, body, status, errCode, target);
            }
        });
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
