/*
 * Turns activity lifecycle callbacks into app-level foreground and background events. The first
 * activity start brings the app to the foreground, which may report a hot start and starts a
 * UsageTimer for periodic duration reports. The last stop that is not a configuration change sends
 * the app to the background: this flags the timer to stop, reports foreground time the timer has
 * not yet covered and may start a log upload. Thresholds come from the encrypted cloud
 * configuration in ConfigStore, and positive AppInfo values override them.
 */
package app.usage;

import app.upload.Uploader;
import app.upload.util.CipherUtils;
import app.prefs.ConfigStore;
import app.trans.core.TransReporter;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import app.base.AppInfo;
import app.base.Logger;
import app.base.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * App使用数据统计
 */
public class AppUsageTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 跟踪Activity数量
     */
    public int activityStartCount = 0;
    /**
     * 配置参数变化引起Activity重新创建
     */
    public int configChangeCount = 0;
    /**
     * 切换到前台时的时间戳
     */
    public long foregroundStartTime = 0;
    /**
     * 前台总时长
     */
    public long foregroundDuration = 0;
    /**
     * 前台会话总时长
     */
    public long sessionDuration = 0;

    /**
     * Foreground milliseconds summed over the process. Each new UsageTimer starts from this value,
     * so its total_time keeps counting across foreground visits.
     */
    public static long totalUseTime;
    public static long intervalTime;
    /**
     * 最近上传时间
     */
    public static long lastUploadTime = 0;
    /**
     * 是否开启上报LOG
     */
    public static boolean uploadEnabled = false;
    /**
     * app是否在后台
     */
    public static boolean inBackground;

    public UsageTimer usageTimer = null;

    public AppUsageTracker() {
    }

    public static void setLastUploadTime(long lastUploadTime) {
        AppUsageTracker.lastUploadTime = lastUploadTime;
    }

    /**
     * Decrypts and parses the cloud configuration on each call and converts hbi from seconds to
     * milliseconds, so 120 gives 120000. An empty configuration, a missing entry, or a decrypt or
     * parse failure yields -1, which callers treat as use the default.
     */
    public static int getHeartbeatInterval() {
        String configStr = "";
        try {
            configStr = ConfigStore.getInstance().getCloudConf();
            if (StringUtils.isNotEmpty(configStr)) {
                String decStr = CipherUtils.decrypt(configStr, AppInfo.getCipherKey());
                JSONObject configObj = new JSONObject(decStr);
                if (configObj.has("hbi")) {
                    return configObj.getInt("hbi") * 1000;
                }
            }
        } catch (Exception e) {
            Logger.error("get shared preference url error");
        }
        return -1;
    }

    /**
     * Returns uli as stored, in seconds with no conversion; the caller multiplies by 1000 itself.
     */
    public static int getUploadInterval() {
        String configStr = "";
        try {
            configStr = ConfigStore.getInstance().getCloudConf();
            if (StringUtils.isNotEmpty(configStr)) {
                String decStr = CipherUtils.decrypt(configStr, AppInfo.getCipherKey());
                JSONObject configObj = new JSONObject(decStr);
                if (configObj.has("uli")) {
                    return configObj.getInt("uli");
                }
            }
        } catch (Exception e) {
            Logger.error("get shared preference min interval error");
        }
        return -1;
    }

    public static int getBackgroundTimeout() {
        String configStr = "";
        try {
            configStr = ConfigStore.getInstance().getCloudConf();
            if (StringUtils.isNotEmpty(configStr)) {
                String decStr = CipherUtils.decrypt(configStr, AppInfo.getCipherKey());
                JSONObject configObj = new JSONObject(decStr);
                if (configObj.has("mbi")) {
                    return configObj.getInt("mbi") * 1000;
                }
            }
        } catch (Exception e) {
            Logger.error("get shared preference url error");
        }
        return -1;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public final void onEnterBackground() {
        inBackground = true;
        // Both branches add the time since foregroundStartTime to the running value, so the result
        // is the same whether the value was zero or not.
        foregroundDuration = foregroundDuration == 0 ? (System.currentTimeMillis() - foregroundStartTime) : foregroundDuration + (System.currentTimeMillis() - foregroundStartTime);
        totalUseTime += System.currentTimeMillis() - foregroundStartTime;
        if (usageTimer != null) {
            // The timer notices the flag only on its next tick, where it shuts down its executor
            // without reporting.
            usageTimer.setStopped(true);
        }
        Logger.info("App enter background");

        try {
            JSONObject jsonObject = new JSONObject();
            //intervalTime是总使用时长减去定时器最近一次上报的累计时长
            //totalUseTime是进程周期计时
            intervalTime = usageTimer != null ? totalUseTime - usageTimer.getReportedTotalTime() : totalUseTime;
            // For example, totalUseTime 200000 and a last timer report at 180000 give
            // interval_time 20000. If the timer never fired, reportedTotalTime is 0 and the whole total
            // is sent.
            jsonObject.put("interval_time", String.valueOf(intervalTime));
            jsonObject.put("total_time", String.valueOf(totalUseTime));
            if (usageTimer != null) {
                // Must come after reportedTotalTime is read above.
                usageTimer.setReportedTotalTime(0);
            }

            // The threshold starts at 30000 ms. A positive mbi replaces it, and a positive AppInfo
            // seconds value then replaces that: mbi 45 with AppInfo 20 gives 20000.
            long backgroundDurationThreshold = 30000;
            backgroundDurationThreshold = getBackgroundTimeout() > 0 ? getBackgroundTimeout() : backgroundDurationThreshold;
            backgroundDurationThreshold = AppInfo.getDurationThresholdSeconds() > 0 ? AppInfo.getDurationThresholdSeconds() * 1000 : backgroundDurationThreshold;
            // Below the threshold nothing is reported and foregroundDuration is kept, so short
            // visits add up. Against 30000 ms, visits of 20 s and then 15 s report on the second
            // exit, at 35000.
            if (foregroundDuration >= backgroundDurationThreshold) {
                TransReporter.getInstance().report("duration", jsonObject, false);
                foregroundDuration = 0;
            }
            // Adds the same foreground span as foregroundDuration, but only a successful upload
            // clears it, so failed or skipped uploads carry it forward.
            sessionDuration = sessionDuration == 0 ? (System.currentTimeMillis() - foregroundStartTime) : sessionDuration + (System.currentTimeMillis() - foregroundStartTime);
            //退到后台时累计会话时长，超过设定值之后触发上传日志操作
            int backgroundUploadThreshold = 60;
            // Kept in seconds and multiplied by 1000 in the comparison below, so the default 60
            // means 60000 ms of session time.
            backgroundUploadThreshold = getUploadInterval() > 0 ? getUploadInterval() : backgroundUploadThreshold;
            backgroundUploadThreshold = AppInfo.getUploadThresholdSeconds() > 0 ? AppInfo.getUploadThresholdSeconds() : backgroundUploadThreshold;
            // Requires setUploadEnabled(true) as well as enough session time; the upload task runs
            // on the shared AsyncTask thread pool.
            if (uploadEnabled && sessionDuration >= backgroundUploadThreshold * 1000) {
                new Uploader.LogUploadTask(new Uploader.UploadCallback() {
                    @Override
                    public void onUploadResult(String result, boolean isUploadSuc) {
                        if (isUploadSuc) {
                            try {
                                sessionDuration = 0;
                                Date now = new Date();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                String dateStr = sdf.format(now);
                                // The timestamp pattern gives a name of qllog, then 14 digits,
                                // then .log; any failure in this block is ignored.
                                String qilinLogFileName = "qllog" + dateStr + ".log";
                                ConfigStore.getInstance().setLogFileName(qilinLogFileName);
                                File qilinLogFile = new File(qilinLogFileName);
                                qilinLogFile.delete();
                            } catch (Exception exp) {
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Logger.error("count use app time with json parsing error");
        }
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    /**
     * Sends start_app with cold_start 0 only when returning from the background and either 30000
     * ms have passed since lastUploadTime or none is recorded. Returning at 100000 after a report
     * at 80000 sends nothing. inBackground starts false, so the first foreground entry never
     * reports.
     */
    public final void onEnterForeground() {
        long curTime = System.currentTimeMillis();
        Logger.info("app enter Foreground isEnterBackground = " + inBackground + ", uploadLastTime = " + lastUploadTime + ", curTime = " + curTime);
        if (inBackground && ((curTime - lastUploadTime >= 30000) || lastUploadTime == 0)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cold_start", "0");
                TransReporter.getInstance().report("start_app", jsonObject, false);
                lastUploadTime = curTime;
            } catch (Exception e) {
                Logger.error("report hot start error with parse json object");
            }
        }

        // The period starts at 180000 ms; a positive hbi and then a positive AppInfo seconds value
        // override it, as with the background thresholds.
        int countUseTimerInterval = 180 * 1000;//180->3min
        countUseTimerInterval = getHeartbeatInterval() > 0 ? getHeartbeatInterval() : countUseTimerInterval;
        countUseTimerInterval = AppInfo.getTimerIntervalSeconds() > 0 ? AppInfo.getTimerIntervalSeconds() * 1000 : countUseTimerInterval;
        // Taken after the hot start report; the new timer receives this time and totalUseTime so
        // that its totals continue from earlier visits.
        foregroundStartTime = System.currentTimeMillis();
        usageTimer = new UsageTimer(countUseTimerInterval, foregroundStartTime, totalUseTime);
        usageTimer.scheduleReports();
        inBackground = false;
        Logger.info("App enter foreground");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activityStartCount <= 0) {
            onEnterForeground();
        }
        // A stop caused by a configuration change left configChangeCount negative without touching
        // activityStartCount, and the recreated activity's start repays it instead of counting.
        // Rotating one activity gives -1 on stop and 0 on start, while the count stays 1 and no
        // event fires.
        if (configChangeCount < 0) { // start from config change
            configChangeCount++;
        } else {
            activityStartCount++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            configChangeCount--;
        } else {
            activityStartCount--;
            if (activityStartCount <= 0) {
                onEnterBackground();
            }
        }
    }
}
