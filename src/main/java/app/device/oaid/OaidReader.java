package app.device.oaid;

import android.content.Context;

import app.base.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device ids the OAID service answered, waiting up to 3 s for its answer: "oaid" when there is
 * one.
 */
public class OaidReader {

    public static Map<String, String> read(Context context) throws InterruptedException {
        OaidInitializer.answered.await(3, TimeUnit.SECONDS);
        Map<String, String> ids = new HashMap<>();
        if (StringUtils.isNotEmpty(OaidInitializer.oaid)) {
            ids.put("oaid", OaidInitializer.oaid);
        }
        return ids;
    }
}
