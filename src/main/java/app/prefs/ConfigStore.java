/*
 * Persists the app's string settings in private SharedPreferences through one lazily created
 * shared instance. Nothing happens until setContext supplies a Context: with none, every write is
 * skipped and every read returns an empty string. Most values live in one constants preferences
 * file, while the session id and the start id each sit in a file of their own. Writes go through
 * apply(), so later reads in the process see them at once and the disk write happens in the
 * background. AppUsageTracker reads the cloud configuration stored here and writes the log file
 * name.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.Logger;
import app.base.StringUtils;

import java.util.UUID;

public class ConfigStore {

    /**
     * Stays null until setContext; every read and write checks it first.
     */
    public Context context;
    /**
     * Created on the first getInstance call; being public and static, it can also be replaced
     * directly.
     */
    public static ConfigStore instance = null;

    /**
     * Checks for an instance both before and inside the class lock, so two racing threads that
     * both see null cannot both construct one.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a session id only when none is stored, so repeated calls keep the first id for as
     * long as the session file holds it. The id is a random UUID with its four dashes removed, so
     * 36 characters become 32 hex digits.
     */
    public void generateSessionId() {
        if (context != null) {
            // Context is already known to be non-null here, so an empty result means no id has
            // been saved yet.
            if (!StringUtils.isNotEmpty(getSessionId())) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("com.iqiyi.qilin.trans.session", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("SessionId", UUID.randomUUID().toString().replaceAll("-", ""));
                edit.apply();
                Logger.info("generate session id success");
            }
        }
    }

    /**
     * Stores the given reference with no check; passing null turns every other method back into a
     * no-op or an empty read.
     */
    public void setContext(Context inputContext) {
        context = inputContext;
    }

    /**
     * Empty input is ignored, so neither this setter nor the other value setters can clear a
     * stored value; the old value stays until a non-empty one replaces it.
     */
    public void setActivateApp(String inputActApp) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputActApp)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("activateApp", inputActApp);
                edit.apply();
            }
        }
    }

    /**
     * An empty result means either no context or no saved value; callers cannot tell the two
     * apart.
     */
    public String getActivateApp() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);

            return sharedPreferences.getString("activateApp", "");
        } else {
            return "";
        }
    }

    /**
     * Stores the string unchanged. AppUsageTracker decrypts whatever is saved here with
     * CipherUtils and reads its hbi, uli and mbi entries; if the text does not decrypt and parse,
     * those readers fall back to their defaults.
     */
    public void setCloudConf(String inputCloudConf) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputCloudConf)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("cloudConf", inputCloudConf);
                edit.apply();
                Logger.info("setConstants cloudConf success");
            }
        }
    }

    /**
     * Returns the stored text as is, without decrypting it.
     */
    public String getCloudConf() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("cloudConf", "");
        } else {
            return "";
        }
    }

    /**
     * Kept under its own key in the constants file, apart from cloudConf.
     */
    public void setCloudConfPenetrate(String inputCloudConfPenetrate) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputCloudConfPenetrate)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("cloudConfPenetrate", inputCloudConfPenetrate);
                edit.apply();
                Logger.info("set cloud Conf Penetrate success");
            }
        }
    }

    public String getCloudConfPenetrate() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("cloudConfPenetrate", "");
        } else {
            return "";
        }
    }

    /**
     * Follows the same pattern as the other setters: ignored when empty or without a context,
     * otherwise saved with apply() and logged.
     */
    public void setSdp(String inputSdp) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputSdp)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("sdp", inputSdp);
                edit.apply();
                Logger.info("set engine sdp success");
            }
        }
    }

    public String getSdp() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("sdp", "");
        } else {
            return "";
        }
    }

    /**
     * AppUsageTracker writes a timestamped .log name here after each successful log upload.
     */
    public void setLogFileName(String inputFileName) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputFileName)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("logFileName", inputFileName);
                edit.apply();
                Logger.info("set log file name success");
            }
        }
    }

    public String getLogFileName() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("logFileName", "");
        } else {
            return "";
        }
    }

    public void setPingBackPenetrate(String inputPingBackPenetrate) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputPingBackPenetrate)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("pingBackPenetrate", inputPingBackPenetrate);
                edit.apply();
                Logger.info("set ping back Penetrate success");
            }
        }
    }

    public String getPingBackPenetrate() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("pingBackPenetrate", "");
        } else {
            return "";
        }
    }


    /**
     * The matching getter comes further down, after getStartId.
     */
    public void setUploadPenetrate(String inputUploadPenetrate) {
        if (context != null) {
            if (StringUtils.isNotEmpty(inputUploadPenetrate)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("uploadPenetrate", inputUploadPenetrate);
                edit.apply();
                Logger.info("set upload Penetrate success");
            }
        }
    }

    public String getOaid() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);

            return sharedPreferences.getString("oaid", "");
        } else {
            return "";
        }
    }

    /**
     * Like setActivateApp, it writes no log line after saving.
     */
    public void setOaid(String oaid) {
        if (context != null) {
            if (StringUtils.isNotEmpty(oaid)) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                                Context.MODE_PRIVATE);

                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("oaid", oaid);
                edit.apply();
            }
        }
    }

    /**
     * Reads from the session preferences file, not the constants file, so the session id is stored
     * apart from the other settings.
     */
    public String getSessionId() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.session", Context.MODE_PRIVATE);

            return sharedPreferences.getString("SessionId", "");
        } else {
            return "";
        }
    }

    /**
     * Empty until resetStartId has run at least once with a context set; nothing else in this
     * class writes startId.
     */
    public String getStartId() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.deviceId",
                            Context.MODE_PRIVATE);

            return sharedPreferences.getString("startId", "");
        } else {
            return "";
        }
    }

    public String getUploadPenetrate() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.constants",
                            Context.MODE_PRIVATE);
            return sharedPreferences.getString("uploadPenetrate", "");
        } else {
            return "";
        }
    }

    /**
     * Unlike generateSessionId, this overwrites any existing start id on every call, so each call
     * yields a new 32-hex-digit id.
     */
    public void resetStartId() {
        if (context != null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.iqiyi.qilin.trans.deviceId",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("startId", UUID.randomUUID().toString().replaceAll("-", ""));
            edit.apply();
            Logger.info("setStartId success");
        }
    }

}
