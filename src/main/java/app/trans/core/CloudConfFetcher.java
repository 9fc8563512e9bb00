/*
 * Downloads the cloud configuration and keeps it locally in encrypted form. A lazily created
 * shared instance asks CloudConfLoader for the request URL and runs a CloudConfTask. The task's
 * callback encrypts the response with AppInfo's cipher key and stores it in ConfigStore.
 */
package app.trans.core;

import android.content.Context;

import app.upload.RequestConfig;
import app.upload.CloudConfLoader;
import app.upload.CloudConfTask;
import app.upload.config.InitConfig;
import app.upload.util.CipherUtils;
import app.prefs.ConfigStore;
import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;

/**
 * 负责从网络上获取云端配置数据
 */
public class CloudConfFetcher {

    public static volatile CloudConfFetcher instance;

    /**
     * Double-checked creation: the volatile field makes a fully built instance visible to other
     * threads once it is assigned.
     */
    public static CloudConfFetcher getInstance() {
        if (null == instance) {
            synchronized (CloudConfFetcher.class) {
                if (null == instance) {
                    instance = new CloudConfFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * 异步获取云端配置，并加密保存到本地
     */
    public void fetchCloudConf(Context context, InitConfig initConfig) {
        String url = CloudConfLoader.load(context, initConfig);
        // With an empty URL no request is made, so the configuration already stored stays as it
        // was.
        if (StringUtils.isNotEmpty(url)) {
            new CloudConfTask(new RequestConfig(), url, initConfig, new CloudConfTask.CloudConfCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        // An empty response is skipped so it cannot overwrite a stored
                        // configuration; encryption or storage errors are only logged.
                        if (StringUtils.isNotEmpty(data)) {
                            ConfigStore.getInstance().setCloudConf(CipherUtils.encrypt(data, AppInfo.getCipherKey()));
                        }
                    } catch (Exception e) {
                        Logger.error("save cloud conf error");
                    }
                }
            }).execute();
        }
    }
}
