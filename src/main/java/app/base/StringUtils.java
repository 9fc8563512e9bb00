package app.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.regex.Pattern;

public class StringUtils {

    /** An event name: a letter, then letters, digits or underscores, 64 characters at most. */
    private static final Pattern TRANS_TYPE = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,63}");
    /** A parameter name: letters, digits or underscores, 64 characters at most. */
    private static final Pattern PARAM_KEY = Pattern.compile("[A-Za-z0-9_]{1,64}");
    private static final int MAX_PARAMS = 50;

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Compares dotted versions part by part as numbers: isVersionLower("1.0.4", "1.0.10") is true.
     * A part that is not a number counts as 0.
     */
    public static boolean isVersionLower(String version, String other) {
        if (!isNotEmpty(version) || !isNotEmpty(other)) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** A JSON object with at least one key. */
    public static boolean isValidJson(JSONObject json) {
        return json != null && json.length() > 0;
    }

    /** A JSON array with at least one element. */
    public static boolean isValidJsonArray(JSONArray array) {
        return array != null && array.length() > 0;
    }

    public static boolean isValidTransType(String type) {
        return type != null && TRANS_TYPE.matcher(type).matches();
    }

    /**
     * At most 50 parameters, each named with letters, digits or underscores and holding a plain
     * value (text, number or boolean).
     */
    public static boolean isValidTransParam(JSONObject params) {
        if (params.length() > MAX_PARAMS) {
            return false;
        }
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.opt(key);
            if (!PARAM_KEY.matcher(key).matches()
                    || !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }
}
