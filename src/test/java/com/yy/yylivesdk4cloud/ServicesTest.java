/*
 * Tests the services around the engine: connection status derived from service link reports,
 * connectivity broadcasts sent to the native core and the app, foreground and background tracking
 * from activity lifecycles, Argo configs fetched from a local ConfigService, and native HTTPS
 * requests answered by a loopback server. Timed rules are driven with idleFor on the main looper;
 * work done on other threads is waited for with await().
 */
package com.yy.yylivesdk4cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yy.yylivesdk4cloud.helper.ThunderNative;
import com.yy.yylivesdk4cloud.video.serviceConfig.ArgoServiceImp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.argo.ConfigService;

public class ServicesTest extends EngineTestBase {

    /**
     * Polls up to 200 times every 25 ms, about five seconds in all, then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void connectedOnceBothLinksAreUpAndLostAfterTenSecondsDown() {
        idle();                                     //  the stand-in's service link comes up
        ThunderEngine.notifyServiceLinkStatus(4);   //  then goes down: the join starts from there
        idle();
        // Clears earlier events so only the statuses from the join on are compared.
        events.lines.clear();
        join("r1", "alice");
        // Joining while the link is down gives no status; link status 3 then reports
        // "onConnectionStatus 1".
        assertTrue(events.of("onConnectionStatus").isEmpty());
        ThunderEngine.notifyServiceLinkStatus(3);
        idle();
        assertEquals(Arrays.asList("onConnectionStatus 1"), events.of("onConnectionStatus"));

        ThunderEngine.notifyServiceLinkStatus(4);
        idle();
        // Down for 9 seconds then up again gives status 2 then 1; the 5 further seconds show no
        // loss fires, as 10 seconds were never reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        ThunderEngine.notifyServiceLinkStatus(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("onConnectionStatus 1", "onConnectionStatus 2", "onConnectionStatus 1"), events.of("onConnectionStatus"));
        assertTrue(events.of("onConnectionLost").isEmpty());

        ThunderEngine.notifyServiceLinkStatus(4);
        // Down for a full 10 seconds raises onConnectionLost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("onConnectionLost"), events.of("onConnectionLost"));
    }

    @Test
    public void connectivityChangesReachTheNativeCoreAndTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Wifi, LTE and no network reach setNetState as 2, 4 and 127, and the app as 1, 6 and 0,
        // in that order.
        assertEquals(Arrays.asList(2, 4, 127), Arrays.asList(calls("setNetState").get(0)[0], calls("setNetState").get(1)[0], calls("setNetState").get(2)[0]));
        assertEquals(Arrays.asList("onNetworkTypeChanged 1", "onNetworkTypeChanged 6", "onNetworkTypeChanged 0"), events.of("onNetworkTypeChanged"));
    }

    private static List<Object> foreground() {
        List<Object> told = new ArrayList<>();
        for (Object[] call : calls("setAppForeground")) {
            told.add(call[0]);
        }
        return told;
    }

    @Test
    public void theAppGoesToTheBackgroundOnlyOnceNoScreenIsStarted() {
        // The engine is destroyed and built again after an activity starts, to test screens
        // started before init.
        ThunderEngine.destroyEngine();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        createEngine();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();       //  started before init, stopped while the next screen shows
        // Only "true" is reported so far, because the next screen is still started.
        assertEquals(Arrays.asList(true), foreground());
        next.pause().stop();
        assertEquals(Arrays.asList(true, false), foreground());

        ThunderEngine.destroyEngine();
        ActivityController<Activity> only = Robolectric.buildActivity(Activity.class).setup();
        createEngine();
        only.pause().stop();        //  the only screen, started before init
        // Restarting the only screen reports foreground again.
        only.start();
        assertEquals(Arrays.asList(false, true), foreground());
    }

    @Test
    public void argoConfigsOfTheRoomAndSceneReachTheNativeCoreAndTranscoding() throws Exception {
        File config = File.createTempFile("argo", ".json");
        // Three rules: app 1001 with no scene, app 1001 with scene 7, and app 5. The checks below
        // expect {1: 10} at first, {1: 70} once scene 7 is set, and never the app 5 value.
        Files.write(config.toPath(), ("{\"rules\":[{\"appId\":1001,\"configs\":{\"1\":10},\"transcoding\":{\"2\":\"cfg2\"}},"
                + "{\"appId\":1001,\"sceneId\":7,\"configs\":{\"1\":70}},{\"appId\":5,\"configs\":{\"1\":5}}]}").getBytes());
        ConfigService argo = new ConfigService(config);
        // The URL must be set before createEngine so that the new engine queries this server; it
        // is cleared in finally.
        System.setProperty(ArgoServiceImp.URL_PROPERTY, argo.url());
        try {
            ThunderEngine.destroyEngine();
            createEngine();
            join("r1", "alice");
            // Waits until a query for channel r1 has arrived and a config has been pushed to the
            // native core.
            await(() -> argo.lastQuery != null && argo.lastQuery.toString().contains("\"channel_id\":\"r1\"") && last("setArgoConfig") != null);
            assertEquals("alice", argo.lastQuery.getJSONObject("params").getString("uid"));
            HashMap<Integer, Integer> pairs = new HashMap<>();
            pairs.put(1, 10);
            assertEquals(pairs, last("setArgoConfig").get(0));

            engine.setSceneId(7);
            pairs.put(1, 70);
            await(() -> pairs.equals(last("setArgoConfig").get(0)));

            LiveTranscoding transcoding = new LiveTranscoding();
            transcoding.setTransCodingMode(2);
            engine.setLiveTranscodingTask("t1", transcoding);
            // Transcoding mode 2 picks "cfg2" from the rule, stored under the task id "t1".
            assertEquals("cfg2", ((HashMap<String, LiveTranscodingParams>) last("updateTranscodingParams").get(0)).get("t1").transcodingCofig);

            ThunderEngine.destroyEngine();
            int told = calls("setArgoConfig").size();
            ThunderAPI.sharedInstance().setArgoConfig(pairs);
            // After the engine is destroyed, setArgoConfig on the shared API no longer reaches the
            // native core, so the count is unchanged.
            assertEquals(told, calls("setArgoConfig").size());
        } finally {
            System.clearProperty(ArgoServiceImp.URL_PROPERTY);
            argo.stop();
        }
    }

    @Test
    public void httpsRequestsOfTheNativeCoreAreAnsweredOffTheMainThread() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, read back below to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("got " + exchange.getRequestURI().getPath()).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cfg";
        try {
            join("r1", "alice");
            ThunderNative.onNotification(23, new ThunderNotification.InitiateHttpsRequest(url, 3));
            idle();
            await(() -> last("setHttpsBinaryResponse") != null);
            assertEquals("got /cfg", new String((byte[]) last("setHttpsBinaryResponse").get(1)));
            // Arguments two to four are the status 200, then 0, then the request's own id 3.
            assertEquals(Arrays.asList(200, 0, 3), last("setHttpsBinaryResponse").subList(2, 5));
        } finally {
            server.stop(0);
        }
        // The server is stopped, so this request fails: its body is null and its fourth argument
        // is nonzero.
        ThunderNative.onNotification(23, new ThunderNotification.InitiateHttpsRequest(url, 4));
        idle();
        await(() -> calls("setHttpsBinaryResponse").size() == 2);
        assertNull(last("setHttpsBinaryResponse").get(1));
        assertNotEquals(0, last("setHttpsBinaryResponse").get(3));
    }
}
