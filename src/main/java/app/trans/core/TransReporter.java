/*
 * Entry point that checks and forwards report events. report rejects events sent before the helper
 * is initialized, events with a badly formed type or params, and types on the block list. All
 * other events go to TransDispatcher together with the immediacy flag. isBlocked builds the list
 * from the encrypted cloud config or from AppInfo's default list. report and reportColdStart are
 * synchronized on the shared instance.
 */
package app.trans.core;

import app.prefs.ConfigStore;
import app.usage.AppUsageTracker;
import app.upload.util.CipherUtils;
import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;
import app.transport.TransDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据上报入口
 */
public class TransReporter {

    public static volatile TransReporter instance;

    public static TransReporter getInstance() {
        if (null == instance) {
            synchronized (CloudConfFetcher.class) {
                if (null == instance) {
                    instance = new TransReporter();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isEnabled() {
        return true;
    }

    /**
     * The cloud list is the "ebl" array of the decrypted config; a valid default list from AppInfo
     * replaces it entirely, with no merging. The finally block still checks after a decrypt
     * failure, using the default list or an empty one. Matching is exact string equality.
     */
    public final boolean isBlocked(String key) {
        JSONArray blacklist = new JSONArray();
        try {
            String jsonStr = ConfigStore.getInstance().getCloudConf();
            if (StringUtils.isNotEmpty(jsonStr)) {
                String json = CipherUtils.decrypt(jsonStr, AppInfo.getCipherKey());
                JSONObject obj = new JSONObject(json);
                if (obj.has("ebl")) {
                    blacklist = obj.getJSONArray("ebl");
                }
            }
        } catch (Exception e) {
            Logger.error("get shared preference url error");
        } finally {
            JSONArray defaultBlackList = AppInfo.getDefaultBlockList();
            if (StringUtils.isValidJsonArray(defaultBlackList)) {
                blacklist = defaultBlackList;
            }
            try {
                for (int i = 0; i < blacklist.length(); ++i) {
                    if (blacklist.getString(i).equals(key)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.error("get JSONArray error");
            }
        }
        return false;
    }

    /**
     * 核心上报方法，触发数据上报或者缓存
     *
     * @param type            上报的事件名称
     * @param params          上报的事件参数
     * @param immediately     是否立即上报
     * @return true - 成功  false - 失败
     */
    public synchronized boolean report(String type, JSONObject params, boolean immediately) {

        if (!QiLinTransHelper.getInstance().isInitialized()) {
            Logger.error("QiLinTrans SDK 数据上报失败，SDK未被初始化");
            return false;
        }

        if (!StringUtils.isValidTransType(type)) {
            Logger.error("QiLinTrans SDK 数据上报失败，transType命名不符合规范");
            return false;
        }

        // 允许不传事件参数
        if (null == params) {
            // Null params become an empty object and skip the format check; params that are given
            // must pass it.
            params = new JSONObject();
        } else if (!StringUtils.isValidTransParam(params)) {
            Logger.error("QiLinTrans SDK 数据上报失败，transParam不符合规范");
            return false;
        }

        if (isBlocked(type)) {
            Logger.error("QiLinTrans SDK 当前TransType = " + type + "由云端规避不可用");
            return false;
        }

        // true means only that the event passed these checks and was handed on, not that it
        // reached the server.
        TransDispatcher.getInstance().dispatch(type, params, immediately);
        return true;
    }

    /**
     * Reports only while AppUsageTracker says the app is in the background. It queues start_app
     * with cold_start "0" and updates the last upload time. It then sends an empty start_app
     * immediately and returns that result. Otherwise, or on an exception, it returns true without
     * reporting.
     */
    public synchronized boolean reportColdStart() {
        if (AppUsageTracker.isInBackground()) {
            try {
                JSONObject params = new JSONObject();
                params.put("cold_start", "0");
                TransReporter.getInstance().report("start_app", params, false);
                //更新上次采集时间
                AppUsageTracker.setLastUploadTime(System.currentTimeMillis());
                return report("start_app", new JSONObject(), true);
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}
