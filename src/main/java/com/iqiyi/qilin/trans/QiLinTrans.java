package com.iqiyi.qilin.trans;

import android.content.Context;

import app.trans.core.QiLinTransHelper;
import app.trans.core.TransReporter;
import app.upload.config.InitConfig;

import org.json.JSONObject;

/**
 * Facade of the tracking client. init must run in Application.onCreate; events reported before
 * a successful init are refused.
 */
public class QiLinTrans {

    /**
     * Told whether init succeeded.
     */
    public interface InitCallback {
        void onInitResult(boolean success);
    }

    /**
     * The channel and the user id go into the init config; the OAID is looked up by the client.
     */
    public static void init(Context context, String appId, String channel, String userId) {
        InitConfig.setChannel(channel);
        InitConfig.setUserId(userId);
        QiLinTransHelper.getInstance().init(context, appId, "", "", null);
    }

    public static void setDebug(TransParam.LogLevel level, boolean console, String prefix) {
        QiLinTransHelper.getInstance().setLogging(level, console, prefix, false);
    }

    public static boolean uploadTrans(String type) {
        return TransReporter.getInstance().report(type, null, false);
    }

    public static boolean uploadTrans(String type, JSONObject params) {
        return TransReporter.getInstance().report(type, params, false);
    }
}
