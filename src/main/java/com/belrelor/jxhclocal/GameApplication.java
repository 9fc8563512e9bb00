package com.belrelor.jxhclocal;

import android.app.Application;

import com.wk.sdk.core.WkSdk;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 必须在Application的onCreate中调用
        WkSdk.setApplicationOnCreate(this);
    }
}
