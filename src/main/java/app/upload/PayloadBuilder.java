/*
 * Builds the ping-back address from InitConfig and the parameter object that each ping-back starts
 * from. The parameters mix AppInfo statics, the current InitConfig and the stored install id.
 */
package app.upload;

import android.content.Context;

import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;
import app.device.DeviceInfo;
import app.trans.core.QiLinTransHelper;
import app.upload.config.InitConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ping-back address and the ping-back parameters.
 */
public class PayloadBuilder {

    /**
     * "pingback" under the tracking server's address.
     */
    public static String resolveUrl(InitConfig initConfig) {
        String base = initConfig.getServerAddress();
        // "pingback" is appended with no separator added, so the base must supply any trailing
        // slash. An empty or null base gives an empty url.
        return StringUtils.isNotEmpty(base) ? base + "pingback" : "";
    }

    /**
     * The app, the session and the device, then a "trans" array with one empty record for the
     * event's own fields.
     */
    public static JSONObject buildPingBackParams(Context context) {
        // Until QiLinTransHelper has an InitConfig, a new default one supplies the channel, user,
        // session, start and sdp values.
        InitConfig config = QiLinTransHelper.initConfig != null ? QiLinTransHelper.initConfig : new InitConfig();
        JSONObject params = new JSONObject();
        try {
            params.put("app_id", AppInfo.getAppId());
            params.put("channel", config.getChannel());
            params.put("uid", config.getUserId());
            params.put("session_id", config.getSessionId());
            params.put("start_id", config.getStartId());
            params.put("device_id", AppInfo.getDeviceId());
            params.put("install_id", DeviceInfo.getInstallId(context));
            params.put("oaid", AppInfo.getOaid());
            params.put("sdp", config.getSdp());
            params.put("pkg", AppInfo.getPackageName());
            params.put("app_version", AppInfo.getAppVersion());
            params.put("sdk_version", AppInfo.getSdkVersion());
            params.put("common", AppInfo.getCommonParams());
            params.put("trans", new JSONArray().put(new JSONObject()));
        } catch (Exception e) {
            // When a put fails, the object is still returned, holding only the keys added before
            // it.
            Logger.error("build ping back params error", e);
        }
        return params;
    }
}
