/*
 * Subclasses put their click work in onMultiClick. A click that comes less than 800 ms after the
 * last accepted click is dropped.
 */
package com.wk.sdk.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：间隔不足 MIN_CLICK_DELAY_TIME 的点击被忽略
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 800;

    /**
     * Starting at -800 lets the first click pass: for any now of 0 or more, now minus -800 is at
     * least 800.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the timestamp, so the window always runs from the last
            // click that went through.
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
