/*
 * Fills one JSON object at construction from the network, system and app maps, in that order. A
 * repeated key would keep the later value, and getParams returns this same object.
 */
package app.upload;

import android.content.Context;

import app.base.Logger;
import app.device.DeviceInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * The common parameters of every ping-back: the network, the system and the app details.
 */
public class CommonInfo {

    private final JSONObject params = new JSONObject();

    public CommonInfo(Context context) {
        put(DeviceInfo.collectNetwork(context));
        put(DeviceInfo.collectSystem(context));
        put(DeviceInfo.collectApp(context));
    }

    private void put(Map<String, String> values) {
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Logger.error("build common params error");
        }
    }

    public JSONObject getParams() {
        return params;
    }
}
