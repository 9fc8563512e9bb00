package app.upload;

import android.content.Context;

import app.base.AppInfo;
import app.base.StringUtils;
import app.prefs.ConfigStore;
import app.upload.config.InitConfig;
import app.upload.util.ParamInitializer;

import java.net.URLEncoder;

/**
 * The cloud config's address: "cloudconf" under the tracking server, with the app id, the channel,
 * this client's version and the cloud-config penetrate value the server handed back.
 */
public class CloudConfLoader {

    public static String load(Context context, InitConfig initConfig) {
        String base = InitConfig.serverAddress(context);
        if (!StringUtils.isNotEmpty(base)) {
            return "";
        }
        try {
            StringBuilder url = new StringBuilder(base).append("cloudconf")
                    .append("?app_id=").append(URLEncoder.encode(AppInfo.getAppId(), "utf-8"))
                    .append("&channel=").append(URLEncoder.encode(String.valueOf(initConfig.getChannel()), "utf-8"))
                    .append("&sv=").append(ParamInitializer.SDK_VERSION);
            String penetrate = ConfigStore.getInstance().getCloudConfPenetrate();
            if (StringUtils.isNotEmpty(penetrate)) {
                url.append("&ccp=").append(URLEncoder.encode(penetrate, "utf-8"));
            }
            return url.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
