/*
 * Looks up resource ids by name at runtime in the app's own package, for layouts, view ids,
 * drawables and styles.
 */
package com.wk.sdk.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * Returns 0 both when getIdentifier finds no match and when the lookup throws, so callers
     * should treat 0 as not found.
     */
    public static int getResourceId(Context context, String name, String type) {
        try {
            String packageName = context.getPackageName();
            return context.getResources().getIdentifier(name, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getIdResId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

}
