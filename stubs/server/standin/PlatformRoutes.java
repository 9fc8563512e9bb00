package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in platform server (/platform/), not the real service: the init report, role data report
 * and logout endpoints, the login, pay, quit, notice, float-menu and custom pages, and the update
 * APK. Its pages send the jsbridge:// URLs a real page sends; the static methods below build the
 * same URLs so that a test can hand exactly what a page would send to the dialog's WebViewClient
 * (Robolectric's WebView runs no JavaScript). A test's own call sets the switches.
 */
public class PlatformRoutes implements HttpHandler {

    static final String ROOT = StandInServer.BASE + "/platform/";

    /** Init answers code 0 this many more times. */
    public static volatile int failInits = 0;
    /** Init offers an update (status 1, version UPDATE_VERSION); forced when forceUpdate. */
    public static volatile boolean offerUpdate = false;
    public static volatile boolean forceUpdate = false;
    /** The update APK is sent chunked, with no length, as some servers do. */
    public static volatile boolean chunkedUpdate = false;
    /** Init asks for the notice (displayStatus 1). */
    public static volatile boolean showNotice = false;
    /** The pay page answers paid only when a test set this. */
    public static volatile boolean paid = false;
    /** Lifetime of the tokens the login page issues, in seconds. */
    public static volatile long tokenLifetimeSeconds = 7200;
    /** The last token the login page issued. */
    public static volatile String lastToken;

    public static final String UPDATE_VERSION = "9.9.9";
    public static final String UPDATE_REMARK = "修复已知问题";
    /** The update APK's bytes (64 KB, so the download reports progress many times). */
    public static final byte[] APK = new byte[64 * 1024];

    private static final AtomicInteger tokens = new AtomicInteger();

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = StandInServer.receive(exchange);
        Map<String, String> p = StandInServer.params(exchange, body);
        String path = exchange.getRequestURI().getPath().substring("/platform/".length());
        switch (path) {
            case "init":
                json(exchange, init(p));
                break;
            case "report":
                json(exchange, report(p));
                break;
            case "logout":
                json(exchange, result(1, "注销成功"));
                break;
            case "login":
                String tokenUrl = loginBridgeUrl();
                page(exchange, "登录", button("账号登录", loginInfoBridgeUrl(), tokenUrl)
                        + button("注册", registerBridgeUrl(), tokenUrl));
                break;
            case "pay":
                page(exchange, "充值", "<p>" + html(p.get("goodsname")) + " ￥" + html(p.get("money")) + "</p>"
                        + button("确认支付", payBridgeUrl(exchange.getRequestURI().toString())));
                break;
            case "quit":
                page(exchange, "退出游戏", button("退出游戏", quitBridgeUrl()) + button("继续游戏", closeViewUrl()));
                break;
            case "notice":
                page(exchange, "公告", "<p>欢迎来到游戏。</p>" + button("查看活动", openCustomViewUrl())
                        + button("知道了", closeViewUrl()));
                break;
            case "menu":
                page(exchange, "菜单", button("隐藏悬浮球", floatMenuBridgeUrl(false)) + button("关闭", closeViewUrl()));
                break;
            case "custom":
                page(exchange, "活动", button("复制客服号", bridge("setClipboard", "{\"text\":\"kefu-10001\"}", "onResult"))
                        + button("读取剪贴板", bridge("getClipboard", null, "onResult"))
                        + button("截屏", bridge("setScreenShot", null, "onResult"))
                        + button("提示", bridge("toast", "{\"text\":\"你好\"}", null))
                        + button("刷新", bridge("refreshView", null, null)) + button("关闭", closeViewUrl()));
                break;
            case "update.apk":
                if (chunkedUpdate) {
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(APK);
                    exchange.getResponseBody().close();
                } else {
                    StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", APK);
                }
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "not found: " + path);
        }
    }

    private static JSONObject init(Map<String, String> p) {
        if (isEmpty(p.get("appid"))) {
            return result(0, "appid不能为空");
        }
        if (failInits > 0) {
            failInits--;
            return result(0, "服务器维护中");
        }
        JSONObject menu = new JSONObject(true);
        menu.put("displayStatus", 1);
        menu.put("menuUrl", ROOT + "menu");
        JSONObject update = new JSONObject(true);
        update.put("version", offerUpdate ? UPDATE_VERSION : "1.0.0");
        update.put("force", forceUpdate ? 1 : 0);
        update.put("remark", UPDATE_REMARK);
        update.put("downloadUrl", ROOT + "update.apk");
        update.put("status", offerUpdate ? 1 : 0);
        JSONObject notice = new JSONObject(true);
        notice.put("noticeUrl", ROOT + "notice");
        notice.put("displayStatus", showNotice ? 1 : 0);
        JSONObject data = new JSONObject(true);
        data.put("loginUrl", ROOT + "login");
        data.put("quitUrl", ROOT + "quit");
        data.put("logoutUrl", ROOT + "logout");
        data.put("payUrl", ROOT + "pay");
        data.put("reportDataUrl", ROOT + "report");
        data.put("floatMenuConfig", menu);
        data.put("updateConfig", update);
        data.put("noticeConfig", notice);
        JSONObject reply = result(1, "初始化成功");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject report(Map<String, String> p) {
        for (String key : new String[]{"uid", "roleid", "rolename", "rolelevel", "serverid"}) {
            if (isEmpty(p.get(key))) {
                return result(0, "参数错误：" + key);
            }
        }
        return result(1, "上报成功");
    }

    // ---- the jsbridge URLs the pages send ----

    public static String bridge(String function, String json, String callback) {
        StringBuilder url = new StringBuilder("jsbridge://sdk/").append(function);
        String sep = "?";
        if (json != null) {
            url.append(sep).append("p=").append(encode(json));
            sep = "&";
        }
        if (callback != null) {
            url.append(sep).append("c=").append(callback);
        }
        return url.toString();
    }

    /** setTokenInfo with a newly issued token (kept in lastToken) and its expiry in seconds. */
    public static String loginBridgeUrl() {
        lastToken = "token-" + tokens.incrementAndGet();
        long expires = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds;
        return bridge("setTokenInfo", "{\"token\":\"" + lastToken + "\",\"expires\":" + expires + "}", "onToken");
    }

    public static String loginInfoBridgeUrl() {
        return bridge("setLoginInfo", "{\"code\":1,\"msg\":\"登录成功\",\"data\":{\"accountType\":\"account\"}}", null);
    }

    public static String registerBridgeUrl() {
        return bridge("setRegisterInfo", "{\"code\":1,\"msg\":\"注册成功\",\"data\":{\"accountType\":\"phone\"}}", null);
    }

    /** resultPayInfo for the order in the pay page's URL: unpaid unless a test set paid. */
    public static String payBridgeUrl(String payPageUrl) {
        if (!paid) {
            return bridge("resultPayInfo", "{\"code\":0,\"msg\":\"未支付\"}", null);
        }
        String money = query(payPageUrl, "money");
        return bridge("resultPayInfo", "{\"code\":1,\"msg\":\"支付成功\",\"data\":{\"orderamount\":\"" + money + "\"}}", null);
    }

    public static String quitBridgeUrl() {
        return bridge("quit", null, null);
    }

    public static String closeViewUrl() {
        return bridge("closeView", null, null);
    }

    public static String openCustomViewUrl() {
        return bridge("openCustomView", "{\"url\":\"" + ROOT + "custom\"}", null);
    }

    public static String floatMenuBridgeUrl(boolean enable) {
        return bridge("setFloatMenu", "{\"enable\":\"" + (enable ? 1 : 0) + "\"}", null);
    }

    // ---- helpers ----

    private static JSONObject result(int code, String msg) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        return json;
    }

    private static void json(HttpExchange exchange, JSONObject json) throws IOException {
        StandInServer.reply(exchange, 200, "application/json; charset=utf-8", json.toJSONString());
    }

    /** A page whose buttons send their jsbridge URLs in turn; the page's callbacks close it. */
    private static void page(HttpExchange exchange, String title, String content) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<script>function go(urls){urls.forEach(function(u,i){setTimeout(function(){window.location.href=u;},i*200);});}"
                + "function onToken(r){if(r&&r.code==1){go(['" + closeViewUrl() + "']);}}"
                + "function onResult(r){document.getElementById('result').textContent=JSON.stringify(r);}</script>"
                + "</head><body><h3>" + title + "</h3>" + content + "<p id=\"result\"></p></body></html>";
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static String button(String label, String... urls) {
        StringBuilder list = new StringBuilder();
        for (String url : urls) {
            list.append(list.length() == 0 ? "" : ",").append('\'').append(url).append('\'');
        }
        return "<p><button onclick=\"go([" + list + "])\">" + label + "</button></p>";
    }

    private static String query(String url, String key) {
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                if (pair.startsWith(key + "=")) {
                    try {
                        return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return "";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
