/*
 * Stand-in for the ARGO config service, which can't be had: a small HTTP service on loopback that
 * answers the SDK's config queries from a config file. The file is a JSON object whose "rules"
 * each name an appId and, optionally, a sceneId, with the "configs" (int pairs) and "transcoding"
 * (config by mode) that apply; a query gets every matching rule merged, later rules winning. The
 * file is read at each query. Point the SDK at it with the system property that
 * ArgoServiceImp.URL_PROPERTY names.
 */
package stub.argo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public class ConfigService {
    private final HttpServer mServer;
    private final File mConfigFile;
    public volatile JSONObject lastQuery = null;

    public ConfigService(File configFile) throws IOException {
        mConfigFile = configFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] answer;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                answer = answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                status = 400;
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
    }

    /** @return the address to set as the SDK's config service */
    public String url() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private JSONObject answer(JSONObject query) throws JSONException, IOException {
        lastQuery = query;
        long appId = query.getLong("appId");
        JSONObject params = query.optJSONObject("params");
        long sceneId = params != null && params.has("scene_id") ? params.getLong("scene_id") : query.optLong("sceneId");
        JSONObject configs = new JSONObject();
        JSONObject transcoding = new JSONObject();
        JSONArray rules = new JSONObject(new String(Files.readAllBytes(mConfigFile.toPath()), StandardCharsets.UTF_8)).getJSONArray("rules");
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            if (rule.getLong("appId") != appId || (rule.has("sceneId") && rule.getLong("sceneId") != sceneId)) {
                continue;
            }
            merge(rule.optJSONObject("configs"), configs);
            merge(rule.optJSONObject("transcoding"), transcoding);
        }
        return new JSONObject().put("configs", configs).put("transcoding", transcoding);
    }

    private static void merge(JSONObject from, JSONObject into) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }
}
