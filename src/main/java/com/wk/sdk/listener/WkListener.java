/*
 * Base class for the game's callbacks. The SDK calls the internal methods, which wrap a plain
 * message into a one-entry map or pass a map through unchanged.
 */
package com.wk.sdk.listener;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 回调：游戏实现 onSuccess / onFailed / onCancel。SDK 用 internal* 方法通知，
 * 消息放在 map 的 "msg" 下。
 */
public abstract class WkListener {

    public abstract void onSuccess(Map data);

    public abstract void onFailed(Map data);

    public abstract void onCancel();

    public void internalSuccess(String msg) {
        onSuccess(message(msg));
    }

    public void internalSuccess(Map data) {
        onSuccess(data);
    }

    public void internalFailed(String msg) {
        onFailed(message(msg));
    }

    public void internalCancel(String msg) {
        // The message is dropped because onCancel takes no arguments.
        onCancel();
    }

    private static Map<String, String> message(String msg) {
        // Each call builds a fresh map. A null message is stored as a null value, since HashMap
        // accepts null values.
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        return map;
    }
}
