package app.upload.config;

import android.content.Context;

import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;
import app.prefs.ConfigStore;
import app.upload.util.CipherUtils;

import org.json.JSONObject;

/**
 * The init values: the channel and the user id given to the facade's init, the rest read from
 * ConfigStore when asked.
 */
public class InitConfig {

    private static volatile String channel = "";
    private static volatile String userId = "";

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    /**
     * The tracking server's address, the string resource qilin_server_url; "" when it is missing.
     */
    public static String serverAddress(Context context) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier("qilin_server_url", "string", context.getPackageName());
        if (id == 0) {
            Logger.error("qilin_server_url is not set");
            return "";
        }
        return context.getString(id);
    }

    public String getServerAddress() {
        return serverAddress(ConfigStore.getInstance().context);
    }

    /**
     * The newest client version named by the stored cloud config ("sv"), "0.0.0" without one.
     */
    public String getVersion() {
        try {
            String data = ConfigStore.getInstance().getCloudConf();
            if (StringUtils.isNotEmpty(data)) {
                JSONObject obj = new JSONObject(CipherUtils.decrypt(data, AppInfo.getCipherKey()));
                if (obj.has("sv")) {
                    return obj.getString("sv");
                }
            }
        } catch (Exception e) {
            Logger.error("read cloud conf version error");
        }
        return "0.0.0";
    }

    public String getChannel() {
        return channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getOaid() {
        return ConfigStore.getInstance().getOaid();
    }

    public String getStartId() {
        return ConfigStore.getInstance().getStartId();
    }

    public String getActivateApp() {
        return ConfigStore.getInstance().getActivateApp();
    }

    public String getCloudConf() {
        return ConfigStore.getInstance().getCloudConf();
    }

    public String getPenetrate() {
        return ConfigStore.getInstance().getPingBackPenetrate();
    }

    public String getSdp() {
        return ConfigStore.getInstance().getSdp();
    }

    public String getSessionId() {
        return ConfigStore.getInstance().getSessionId();
    }
}
