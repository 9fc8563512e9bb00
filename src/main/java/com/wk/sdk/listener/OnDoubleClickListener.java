/*
 * Detects a double tap from raw touch events. Only ACTION_DOWN counts, timed with elapsedRealtime
 * so changes to the wall clock do not matter. The second press within 400 ms of the first one
 * fires the callback.
 */
package com.wk.sdk.listener;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双击监听：两次按下间隔不超过 DOUBLE_TAP_TIMEOUT 时回调 onDoubleClick
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    private static final long DOUBLE_TAP_TIMEOUT = 400;

    public interface DoubleClickCallBack {
        void onDoubleClick();
    }

    private final DoubleClickCallBack callBack;
    /**
     * A value of -1 means no first press is waiting.
     */
    private long lastDownTime = -1;

    public OnDoubleClickListener(DoubleClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = SystemClock.elapsedRealtime();
            if (lastDownTime >= 0 && now - lastDownTime <= DOUBLE_TAP_TIMEOUT) {
                // Clearing the stored press makes a third press start a new pair. With presses at
                // 0, 300 and 600 ms, the second fires and the third becomes a new first press.
                lastDownTime = -1;
                if (callBack != null) {
                    callBack.onDoubleClick();
                }
            } else {
                lastDownTime = now;
            }
        }
        // Every event is consumed, so the view's own touch handling, including click listeners,
        // never sees it.
        return true;
    }
}
