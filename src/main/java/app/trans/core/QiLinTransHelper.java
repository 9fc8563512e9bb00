/*
 * Initializes the reporting SDK and holds its shared static state. init is meant to run once from
 * Application.onCreate. It starts a new session and registers activity tracking, and may turn on
 * debug logging from the stored cloud config. It then resolves an OAID, fills the static AppInfo
 * and requests fresh cloud config. Last, it sets the initialized flag and reports activation and a
 * cold start through TransReporter. Later init calls only refresh device data.
 */
package app.trans.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.upload.config.InitConfig;
import app.upload.util.CipherUtils;
import app.upload.util.ParamInitializer;
import app.prefs.ConfigStore;
import app.upload.CommonInfo;
import app.upload.PayloadBuilder;
import app.usage.AppUsageTracker;
import app.base.AppInfo;
import app.base.ApplicationChecker;
import app.base.Logger;
import app.base.PermissionChecker;
import app.base.StringUtils;
import app.device.DeviceInfo;
import app.device.oaid.OaidInitializer;
import app.device.oaid.OaidReader;

import com.iqiyi.qilin.trans.QiLinTrans;
import com.iqiyi.qilin.trans.TransParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class QiLinTransHelper {

    public volatile static QiLinTransHelper instance;
    /**
     * Set once a full init succeeds and never reset here. TransReporter.report checks it through
     * isInitialized and rejects every event while it is false.
     */
    public volatile static boolean initialized = false;
    /**
     * Null until the first full init creates it. fillParams does nothing while it is null, and
     * CloudConfFetcher receives the same object.
     */
    public volatile static InitConfig initConfig;
    /**
     * Filled by fillParams. fetchOaid and reportActiveApp touch it only when non-null, since a
     * background OAID read can finish before it exists.
     */
    public volatile static AppInfo paramBuilder;
    /**
     * Set to the application context during init; registerLifecycle reads it, so it must be
     * assigned before that call.
     */
    public volatile Context appContext;
    /**
     * Created by registerLifecycle; setLogging turns on its upload only when it already exists.
     */
    public volatile static AppUsageTracker activityTracker;

    public static QiLinTransHelper getInstance() {
        if (null == instance) {
            synchronized (QiLinTransHelper.class) {
                if (null == instance) {
                    instance = new QiLinTransHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void init(final Context context, String appId, String appKey, final String givenOaid,
                                  QiLinTrans.InitCallback initCallback) {
        ConfigStore.getInstance().setContext(context);

        // The version from the stored cloud config only drives an upgrade hint, logged when
        // StringUtils.isVersionLower reports the built-in SDK_VERSION below it. Once initConfig
        // exists, its version is used instead.
        String sdkVersion = getSdkVersion(appId);
        if (null != initConfig) {
            sdkVersion = initConfig.getVersion();
        }
        if(StringUtils.isNotEmpty(sdkVersion)){
            if (StringUtils.isVersionLower(ParamInitializer.SDK_VERSION, sdkVersion)) {
                Logger.info("QiLinTrans SDK 可以升级到最新：" + sdkVersion + "版本");
            }
        }

        if (!isInitialized()) {
            // 1. 基于context初始化存储，包括SessionId，SDP，StartId等
            // 2. 初始化Context（注意：这里的context必须是application级别）
            // 3. 检查init是否在Application onCreate中调用

            if (null == context) {
                Logger.error("QiLinTrans SDK 初始化失败，context不能为null");
                // A null context is the only case that throws. An empty appId, or a call from
                // outside Application, only logs and leaves the SDK uninitialized.
                throw new IllegalArgumentException("context is null");
            } else if (!ApplicationChecker.isCalledFromApplication()) {
                Logger.error("QiLinTrans SDK 初始化失败，init 方法必须在'android.app.Application'类中onCreate方法中调用");
            } else if (StringUtils.isNotEmpty(appId)) {
                appContext = context.getApplicationContext();
                // Read before initStorage creates a new session id. An empty value marks a first
                // run, which triggers the immediate activation report below.
                boolean hadSessionId = StringUtils.isNotEmpty(ConfigStore.getInstance().getSessionId());
                initStorage();
                registerLifecycle();

                // 开启云控调试
                if (isDebugEnabled(appId)) {
                    setLogging(TransParam.LogLevel.LOG_DEBUG, true, "", true);
                }

                // 检查App是否有必须的权限
                if (!PermissionChecker.hasRequiredPermissions(appContext)) {
                    Logger.warn("AndroidManifest.xml未包含QiLinTrans SDK所需的权限");
                }

                // 准备一份基于InitConfig的配置对象，用于所有相关参数的设置
                initConfig = new InitConfig();

                // The caller's OAID wins, else the one stored by an earlier fetch. With neither,
                // fetchOaid reads it on a background thread and fillParams gets the empty value
                // for now.
                String oaid = givenOaid;
                if (!StringUtils.isNotEmpty(givenOaid) ) {
                    String localOaid = ConfigStore.getInstance().getOaid();
                    if (StringUtils.isNotEmpty(localOaid)) {
                        oaid = localOaid;
                    } else {
                        // 本地没有OAID时，异步获取OAID
                        fetchOaid(context);
                    }
                }

                // 完善所有的参数
                fillParams(context, appId, appKey, oaid);

                // 获取云控信息
                CloudConfFetcher.getInstance().fetchCloudConf(context, initConfig);

                // Set before the reports below because TransReporter.report refuses every event
                // while the SDK is not initialized.
                initialized = true;

                try {
                    JSONObject params = new JSONObject();
                    // On a first run the stored SDP is cleared and activation is reported at once.
                    // If that fails or no install id exists yet, one retry runs after 20 seconds,
                    // unless ConfigStore holds an activate-app value by then.
                    if (!hadSessionId) {
                        if (StringUtils.isNotEmpty(ConfigStore.getInstance().getSdp())) {
                            ConfigStore.getInstance().setSdp("");
                        }
                        boolean isReportActive = reportActiveApp(context, true);
                        if (!isReportActive) {
                            Thread retryThread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(20000);
                                        String activateApp = ConfigStore.getInstance().getActivateApp();
                                        if (!StringUtils.isNotEmpty(activateApp)) {
                                            reportActiveApp(context, true);
                                        }
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            });
                            retryThread.start();
                        }
                    } else if (StringUtils.isNotEmpty(DeviceInfo.getInstallId(context))) {
                        String activate = ConfigStore.getInstance().getActivateApp();
                        if (!StringUtils.isNotEmpty(activate)) {
                            Thread retryThread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        String activateApp = ConfigStore.getInstance().getActivateApp();
                                        if (!StringUtils.isNotEmpty(activateApp)) {
                                            reportActiveApp(context, true);
                                        }
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }

                            });
                            retryThread.start();
                        }
                    }

                    // 上报冷启动
                    params.put("cold_start", "1");
                    // cold_start "1" marks a fresh launch; TransReporter.reportColdStart sends "0"
                    // when the app returns from the background. The last upload time is reset
                    // after reporting.
                    TransReporter.getInstance().report("start_app", params, false);
                    AppUsageTracker.setLastUploadTime(System.currentTimeMillis());

                } catch (Exception e) {
                    Logger.error("report cold start error with parse json object");
                }

                Logger.info("QiLinTrans SDK 初始化成功");
            } else {
                Logger.error("QiLinTrans SDK 初始化失败, appId参数不能为空");
            }
        } else { // 如果已经初始化
            // A repeated init skips storage, lifecycle and params; it only refreshes the device id
            // on an existing AppInfo and collects device info again.
            if (null != paramBuilder) {
                paramBuilder.setDeviceId(DeviceInfo.getDeviceId(context));
            }
            initDeviceInfo(context);
            Logger.warn("QiLinTrans SDK 已经初始化完成，不需要再次初始化");
        }
    }

    /**
     * Runs only for an Application context. A non-empty result is stored, and applied when
     * paramBuilder exists; pingback params are then rebuilt so they carry the new OAID.
     */
    public final void fetchOaid(final Context context) {
        if(context instanceof Application) {
            new Thread(new Runnable() {
                public void run() {
                    String oaid;
                    try {
                        // The reader's map is used only when it holds an "oaid" key. Any exception
                        // ends the thread with a log line and stores nothing.
                        OaidInitializer.init(context);
                        Map<String, String> deviceIdMap = OaidReader.read(context);
                        if (deviceIdMap != null && deviceIdMap.containsKey("oaid")) {
                            Logger.info("QiLinTransHelper get oaid success");
                            oaid = deviceIdMap.get("oaid");
                            if(StringUtils.isNotEmpty(oaid)) {
                                // Stored even before fillParams has run, which then reads it.
                                ConfigStore.getInstance().setOaid(oaid);
                                if (null != QiLinTransHelper.getParamBuilder()) {
                                    QiLinTransHelper.getParamBuilder().setOaid(oaid);
                                    QiLinTransHelper.getParamBuilder().setPingBackParams(PayloadBuilder.buildPingBackParams(context).toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("QiLinTransHelper get oaid failed");
                    }
                }
            }).start();
        }
    }

    /**
     * Does nothing while initConfig is null. Otherwise it replaces paramBuilder with a new AppInfo
     * filled from the arguments, device data, common info and initConfig, in that order.
     */
    public final void fillParams(Context context, String appId, String appKey, String oaid) {

        if (null != initConfig) {
            paramBuilder = new AppInfo();
            paramBuilder.setAppId(appId);
            paramBuilder.setAppKey(appKey);
            // The passed OAID is applied only when AppInfo.getOaid() is still empty; without one,
            // the OAID fetchOaid may have stored already.
            if (!StringUtils.isNotEmpty(AppInfo.getOaid())) {
                paramBuilder.setOaid(StringUtils.isNotEmpty(oaid) ? oaid : ConfigStore.getInstance().getOaid());
            }
            paramBuilder.setDeviceId(DeviceInfo.getDeviceId(context));
            ParamInitializer.initParams(context, appId, paramBuilder);

            CommonInfo commonInfo = new CommonInfo(context);
            paramBuilder.setCommonParams(commonInfo.getParams());
            paramBuilder.setUrl(PayloadBuilder.resolveUrl(initConfig));
            paramBuilder.setPingBackParams(PayloadBuilder.buildPingBackParams(context).toString());

            // 基于InitConfig的配置完善其余参数
            paramBuilder.setDeviceOaid(initConfig.getOaid());
            paramBuilder.setStartId(initConfig.getStartId());
            paramBuilder.setActivateApp(initConfig.getActivateApp());
            paramBuilder.setCloudConf(initConfig.getCloudConf());
            paramBuilder.setPenetrate(initConfig.getPenetrate());
            paramBuilder.setSdp(initConfig.getSdp());
            paramBuilder.setSessionId(initConfig.getSessionId());
            paramBuilder.setChannel(initConfig.getChannel());
        }
    }

    /**
     * With runtimeLogging set, level and consoleEnable are ignored. Debug logging goes to the
     * console and to a file under QiLinTrans on external storage. The file name is "qllog" plus a
     * yyyyMMddHHmmss stamp, kept in ConfigStore and reused on later calls. That branch never
     * applies the prefix.
     */
    public synchronized void setLogging(TransParam.LogLevel level, boolean consoleEnable, String prefix, boolean runtimeLogging) {
        if (runtimeLogging) {
            Logger.setLogLevel(Logger.LEVEL_DEBUG);
            Logger.setConsoleEnabled(true);

            String fileName;
            Date date = new Date();
            if (!StringUtils.isNotEmpty(ConfigStore.getInstance().getLogFileName())) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                fileName = "qllog" + sdf.format(date) + ".log";
                ConfigStore.getInstance().setLogFileName(fileName);
            } else {
                fileName = ConfigStore.getInstance().getLogFileName();
            }
            Logger.setLogFilePath(Environment.getExternalStorageDirectory().getPath() + "/QiLinTrans/" + fileName);
            Logger.setFileEnabled(true);
            if (null != activityTracker) {
                activityTracker.setUploadEnabled(true);
            }
        } else {
            switch (level) {
                case LOG_DEBUG:
                case LOG_INFO:
                case LOG_ERROR:
                    Logger.setLogLevel(level.value());
                    Logger.setConsoleEnabled(consoleEnable);
                    break;
                // LOG_NONE sets level 0 and returns early, leaving the console flag and prefix
                // unchanged. The default branch also sets level 0 but still applies both.
                case LOG_NONE:
                    Logger.setLogLevel(0);
                    return;
                default:
                    Logger.setLogLevel(0);
                    Logger.setConsoleEnabled(consoleEnable);
                    break;
            }
            Logger.setLogPrefix(prefix);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Common params on AppInfo are refreshed even when needReportActive is false, and the method
     * then returns false. Otherwise the result is true only when the active_app report was
     * accepted and an install id exists. init treats false as a reason to schedule a retry.
     */
    public final boolean reportActiveApp(Context context, boolean needReportActive) {
        boolean result = false;
        CommonInfo commonInfo = new CommonInfo(context);
        if (null != paramBuilder) {
            paramBuilder.setCommonParams(commonInfo.getParams());
        }

        JSONObject params = new JSONObject();
        if (!needReportActive) {
            return result;
        }
        // 安装ID不为空时，重新生成pingback参数
        if (null != paramBuilder && StringUtils.isNotEmpty(DeviceInfo.getInstallId(context))) {
            paramBuilder.setPingBackParams(PayloadBuilder.buildPingBackParams(context).toString());
        }
        result = TransReporter.getInstance().report("active_app", params, false)
                && StringUtils.isNotEmpty(DeviceInfo.getInstallId(context));
        return result;
    }

    /**
     * Decrypts the stored cloud config with appId as the key. The result is true when "d" holds a
     * nonzero integer. A missing key or any decrypt or parse error gives false.
     */
    public final boolean isDebugEnabled(String appId) {
        boolean result = false;
        try {
            String data = ConfigStore.getInstance().getCloudConf();
            String json = CipherUtils.decrypt(data, appId);
            JSONObject obj = new JSONObject(json);
            if (obj.has("d")) {
                result = obj.getInt("d") != 0;
            }
        } catch (Exception e) {
            Logger.error("get shared preference error");
        }
        return result;
    }

    /**
     * Uses the same decryption as isDebugEnabled and returns "sv", or "0.0.0" when it is absent or
     * decryption fails. "0.0.0" is non-empty, so init's upgrade check still runs on it.
     */
    public final String getSdkVersion(String appId) {
        String result = "0.0.0";
        try {
            String data = ConfigStore.getInstance().getCloudConf();
            String json = CipherUtils.decrypt(data, appId);
            JSONObject obj = new JSONObject(json);
            if (obj.has("sv")) {
                result = obj.getString("sv");
            }
        } catch (Exception e) {
            Logger.error("get shared preference url error");
        }
        return result;
    }

    /**
     * Activity lifecycle callbacks need API 14 or later; below that, or without an Application
     * context, activityTracker stays null.
     */
    public final void registerLifecycle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (appContext instanceof Application) {
                Application app = (Application) appContext;
                activityTracker = new AppUsageTracker();
                app.registerActivityLifecycleCallbacks(activityTracker);
            } else {
                Logger.error("QiLinTrans SDK 监测App的状态失败，Context非Application实例");
            }
        }
    }

    /**
     * The return values are ignored here.
     */
    public final void initDeviceInfo(Context context) {
        DeviceInfo.getInstallId(context);
        DeviceInfo.collectNetwork(context);
        DeviceInfo.collectSystem(context);
        DeviceInfo.collectApp(context);
    }

    /**
     * Every full init starts a new session. Each start gets a fresh start id.
     */
    public final void initStorage() {
        ConfigStore.getInstance().generateSessionId();
        ConfigStore.getInstance().resetStartId();
    }

    /**
     * Returns null until a full init has run fillParams, which is why the background OAID read
     * checks it.
     */
    public static AppInfo getParamBuilder(){
        return paramBuilder;
    }
}
