package com.belrelor.downlocal;

import android.app.Activity;
import android.graphics.Point;

public class SizeTool {
    /**
     * 获取窗口大小
     */
    public static Point getWindowSize(Activity activity) {
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize;
    }
}
