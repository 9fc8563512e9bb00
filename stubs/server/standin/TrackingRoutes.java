package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in tracking server (/qilin/), not the real service: it takes ping-backs (kept in
 * {@link #pingbacks}) and answers an activation with an activation id ("act-" and the install id),
 * serves the cloud config (plain JSON, {@link #cloudConf}, which a test's own call may set) and
 * takes log uploads (kept in {@link #logs}).
 */
public class TrackingRoutes implements HttpHandler {

    public static final String DEFAULT_CLOUD_CONF =
            "{\"hbi\":180,\"uli\":60,\"mbi\":30,\"ebl\":[],\"d\":0,\"sv\":\"1.0.4\"}";

    /** The cloud config served at /qilin/cloudconf; null answers 500 (unavailable). */
    public static volatile String cloudConf = DEFAULT_CLOUD_CONF;

    /** Activations are answered with an activation id unless a test's own call turns this off. */
    public static volatile boolean acknowledgeActivation = true;

    /** Every ping-back body, in order of arrival. */
    public static final List<JSONObject> pingbacks = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Every uploaded log file's text. */
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.receive(exchange);
        String path = exchange.getRequestURI().getPath().substring("/qilin/".length());
        switch (path) {
            case "pingback":
                pingback(exchange, new String(body, StandardCharsets.UTF_8));
                break;
            case "cloudconf":
                String conf = cloudConf;
                if (conf == null) {
                    StandInServer.reply(exchange, 500, "text/plain", "unavailable");
                } else {
                    StandInServer.reply(exchange, 200, "application/json; charset=utf-8", conf);
                }
                break;
            case "log":
                logs.add(new String(body, StandardCharsets.UTF_8));
                StandInServer.reply(exchange, 200, "application/json; charset=utf-8", "{\"code\":\"A00000\"}");
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private static void pingback(HttpExchange exchange, String text) throws IOException {
        JSONObject pingback;
        try {
            pingback = JSONObject.parseObject(text);
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "text/plain", "not json");
            return;
        }
        pingbacks.add(pingback);
        JSONObject data = new JSONObject(true);
        if (acknowledgeActivation && "active_app".equals(trans(pingback).getString("ev"))) {
            data.put("act", "act-" + pingback.getString("install_id"));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("code", "A00000");
        reply.put("data", data);
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", reply.toJSONString());
    }

    /** The event record of a ping-back (the first element of its "trans" array). */
    public static JSONObject trans(JSONObject pingback) {
        JSONArray trans = pingback.getJSONArray("trans");
        return trans == null || trans.isEmpty() ? new JSONObject() : trans.getJSONObject(0);
    }

    /** An event's parameters: the JSON text URL-encoded in its record's "x", or null. */
    public static String x(JSONObject pingback) {
        String x = trans(pingback).getString("x");
        try {
            return x == null ? null : URLDecoder.decode(x, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ping-backs of the event named ev, in order. */
    public static List<JSONObject> events(String ev) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (pingbacks) {
            for (JSONObject pingback : pingbacks) {
                if (ev.equals(trans(pingback).getString("ev"))) {
                    found.add(pingback);
                }
            }
        }
        return found;
    }
}
