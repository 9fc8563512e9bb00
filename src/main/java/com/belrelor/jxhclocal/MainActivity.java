package com.belrelor.jxhclocal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrelor.downlocal.DownlocalSdk;
import com.wk.sdk.core.WkSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The game screen: DownlocalSdk's WebView with the game page, JsInterface on it, and SdkInterface
 * tied to WkSdk. Every lifecycle call goes on to SdkInterface and DownlocalSdk.
 */
public class MainActivity extends Activity {

    private SdkInterface sdkInterface;
    private JsInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownlocalSdk.openLog();
        DownlocalSdk.onCreate(this);
        sdkInterface = new SdkInterface();
        jsInterface = new JsInterface(this, sdkInterface);
        // 在init前设置，init创建WebView时加上
        DownlocalSdk.addJavascriptInterface(jsInterface, JsInterface.NAME);
        DownlocalSdk.init(this, getString(R.string.game_url), getString(R.string.xxtea_key));
        DownlocalSdk.hideBar(this);
        DownlocalSdk.keepLight(this);
        sdkInterface.init(this, jsInterface);

        Map<String, Object> params = new HashMap<>();
        params.put("appid", getString(R.string.app_id));
        params.put("loginCloseBtn", Boolean.TRUE);
        WkSdk.init(this, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkInterface.onStart();
        DownlocalSdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkInterface.onRestart();
        DownlocalSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInterface.onResume();
        DownlocalSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInterface.onPause();
        DownlocalSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInterface.onStop();
        DownlocalSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInterface.onDestroy();
        DownlocalSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkInterface.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkInterface.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkInterface.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdkInterface.onRestoreInstanceState(savedInstanceState);
    }
}
