/*
 * Builds one pingback JSON payload and sends it through TransSender. The payload starts from
 * AppInfo's default config. Its first "trans" entry, or a new one, receives a type marker, the
 * event fields, the penetrate value from ConfigStore, the timestamp, the request and session ids
 * and any error fields. Free-text values are URL-encoded as UTF-8. The upload method is
 * synchronized, so calls on the shared instance build and send one payload at a time.
 */
package app.trans.core;

import app.prefs.ConfigStore;
import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;
import app.base.TransType;
import app.transport.TransSender;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责上传pingback数据
 */
public class PingBackUploader {

    public static volatile PingBackUploader instance;

    public static PingBackUploader getInstance() {
        if (null == instance) {
            synchronized (PingBackUploader.class) {
                if (null == instance) {
                    instance = new PingBackUploader();
                }
            }
        }
        return instance;
    }

    /**
     * 上传数据
     * @param errorCode 错误码
     * @param info 错误信息
     * @return true - 成功  false - 失败
     */
    public synchronized boolean uploadTrans(
            final TransType transType, final String errorCode, final String info, final String extend,
            final String eventName, final String rid, final String sid) {

        // The result turns false only when an exception reaches the catch below; it says nothing
        // about what the server answered.
        boolean isSuccess = true;
        try {
            long rt = StringUtils.currentTime();
            String serverUrl = AppInfo.getServerUrl();
            // The payload starts from the default config. If that is not valid JSON, an empty
            // object is used, and without a "trans" array the fields below go into a new one.
            JSONObject postParam;
            try {
                postParam = new JSONObject(AppInfo.getDefaultConfig());
            } catch (Exception e) {
                postParam = new JSONObject();
            }
            JSONArray transTypes = new JSONArray();
            JSONObject transData = new JSONObject();
            // A payload that fails StringUtils.isValidJson is replaced by an empty object.
            // Otherwise the first element of an existing "trans" array is taken by reference, so
            // the puts below change postParam itself. An empty "trans" array makes
            // getJSONObject(0) throw, and the method returns false.
            if (!StringUtils.isValidJson(postParam)) {
                postParam = new JSONObject();
            } else {
                if (postParam.has("trans")) {
                    transData = postParam.getJSONArray("trans").getJSONObject(0);
                }
            }
            // When no "trans" array exists, the fresh transData is wrapped in a new one-element
            // array, so the later puts still land inside the payload.
            if (!postParam.has("trans")) {
                postParam.put("trans", transTypes.put(transData));
            }
            switch (transType) {
                // "t" becomes a one-element array naming the type. The event name and the
                // URL-encoded extend text are added only when non-empty.
                case TRANS_TYPE_EVENT :
                    JSONArray events = new JSONArray("[]");
                    events.put("ev");
                    transData.put("t", events);
                    if (StringUtils.isNotEmpty(eventName)) {
                        transData.put("ev", eventName);
                    }
                    if (StringUtils.isNotEmpty(extend)) {
                        transData.put("x", URLEncoder.encode(extend, "utf-8"));
                    }
                    break;
                // For cloud-config pingbacks only "t" is set; any other type leaves "t" as the
                // default config had it.
                case TRANS_TYPE_CLOUD_CONF:
                    JSONArray cloudConfs = new JSONArray("[]");
                    cloudConfs.put("cc");
                    transData.put("t", cloudConfs);
                    break;
                default:
                    break;
            }
            String penetrate = ConfigStore.getInstance().getPingBackPenetrate();
            if (StringUtils.isNotEmpty(penetrate)) {
                transData.put("cpp", URLEncoder.encode(penetrate, "utf-8"));
            }
            // rid and sid are put even when null; with org.json, putting a null value removes the
            // key rather than storing null.
            transData.put("rt", String.valueOf(rt));
            transData.put("rid", rid);
            transData.put("sid", sid);
            if (StringUtils.isNotEmpty(errorCode)) {
                transData.put("ec", errorCode);
            }
            if (StringUtils.isNotEmpty(info)) {
                transData.put("em", URLEncoder.encode(info, "utf-8"));
            }

            TransSender.getInstance().send(serverUrl, postParam);

        } catch (Exception e) {
            isSuccess = false;
            Logger.error("ping back uploadTrans error", e);
        }
        return isSuccess;
    }
}
