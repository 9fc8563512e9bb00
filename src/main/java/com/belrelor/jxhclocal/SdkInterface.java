/*
 * Bridges the main activity and its JS layer to WkSdk. init stores both objects, then registers
 * the logout, quit, login and pay listeners. After that, the activity forwards its lifecycle
 * events and the JS side calls login, logout, exit, pay and role reports. A role report arrives as
 * a JSON string, and its behavior code sends it to one of three methods that each build the same
 * report request from the same five keys. Results come back only through the listeners: a
 * successful login passes its token to the JS side, a successful quit ends the process, and other
 * results are only logged.
 */
package com.belrelor.jxhclocal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrelor.downlocal.WTLog;
import com.wk.sdk.core.WkSdk;
import com.wk.sdk.entity.WkPayRequest;
import com.wk.sdk.entity.WkReportDataRequest;
import com.wk.sdk.listener.WkListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInterface {

    private static final String TAG = "SdkInterface";
    /**
     * Set by init and read later by the lifecycle forwarders, login, exit, pay and the quit
     * listener, so init must run before any of them.
     */
    private MainActivity activity = null;
    /**
     * Receives the login token from the login listener; the field is read when the callback fires,
     * not when the listener is registered.
     */
    private JsInterface jsInterface = null;

    public SdkInterface()
    {
    }
    //必须调用
    public void init(MainActivity activity,JsInterface jsInterface)
    {
        WTLog.d(TAG,"init: ");
        this.activity = activity;
        this.jsInterface = jsInterface;
        // Listeners are registered only after both fields are set, since the login and quit
        // callbacks use them.
        onCreate();
    }
    //自己注册需要的回调
    public void initsdk()
    {
        //设置注销回调
        WkSdk.setLogoutListener(new WkListener(){
            // Logout results are only logged; nothing else in this class reacts to a logout.
            @Override
            public void onSuccess(Map data) {
                if(data != null){
                    WTLog.d(TAG,data.get("msg").toString());
                    WTLog.d("测试",data.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Map data) {
                if(data != null){
                    WTLog.d(TAG,data.get("msg").toString());
                    WTLog.d("测试",data.get("msg").toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });
        //设置退出回调
        WkSdk.setQuitListener(new WkListener(){
            // Quit success tears the app down: the activity is finished first, then the process is
            // killed.
            @Override
            public void onSuccess(Map data) {
                if(data != null){
                    WTLog.d(TAG,data.get("msg").toString());
                    WTLog.d("测试",data.get("msg").toString());

                }
                //设置退出逻辑
                activity.finish();
                // Killing the process ends the app at once, so nothing after this point runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void onFailed(Map data) {
                if(data != null){
                    WTLog.d(TAG,data.get("msg").toString());
                    WTLog.d("测试",data.get("msg").toString());
                }
            }

            // A cancelled quit only logs; the activity stays open.
            @Override
            public void onCancel() {
                WTLog.d(TAG,"取消退出");
                WTLog.d("测试","取消退出");
            }
        });
        //设置登陆回调
        WkSdk.setLoginListener(new WkListener() {

            @Override
            public void onSuccess(Map data) {
                if (data != null) {
                    WTLog.d(TAG,"登录成功");
                    WTLog.d("测试","登录成功");
                    // The token is the only listener result handed back to the JS side; a success
                    // that arrives with a null map is ignored.
                    jsInterface.onLoginSuccess(data.get("token").toString());
                }
            }

            @Override
            public void onFailed(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                    WTLog.d("测试",data.get("msg").toString());
                }
            }

            @Override
            public void onCancel() {
                WTLog.d(TAG,"登录取消或登录窗口关闭");
                WTLog.d("测试","登录取消或登录窗口关闭");
            }

        });
        //设置支付回调
        WkSdk.setPayListener(new WkListener() {

            // Payment outcomes are only logged and never passed to jsInterface, so the JS side is
            // not told whether a payment succeeded.
            @Override
            public void onSuccess(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }

            }

            @Override
            public void onFailed(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                    //支付失败

                }
            }

            @Override
            public void onCancel() {
                WTLog.d(TAG,"支付取消或支付窗口关闭");
            }
        });
    }



    /**
     * Called from init; it only registers the listeners and, unlike the lifecycle methods below,
     * does not forward anything to WkSdk.
     */
    public void onCreate()
    {
        initsdk();
        WTLog.d(TAG,"onCreate: ");
    }

    /**
     * Each forwarder from here down passes the activity stored by init to the matching WkSdk call.
     */
    public void onRestart()
    {
        WkSdk.onRestart(activity);
        WTLog.d(TAG,"onRestart: ");
    }

    public void onStart()
    {
        WkSdk.onStart(activity);
        WTLog.d(TAG,"onStart: ");
    }

    public void onResume()
    {
        WkSdk.onResume(activity);
        WTLog.d(TAG,"onResume: ");
    }

    public void onPause()
    {
        WkSdk.onPause(activity);
        WTLog.d(TAG,"onPause: ");
    }

    public void onStop()
    {
        WkSdk.onStop(activity);
        WTLog.d(TAG,"onStop: ");
    }

    public void onDestroy()
    {
        WkSdk.onDestroy(activity);
        WTLog.d(TAG,"onDestroy: ");
    }

    public void onNewIntent(Intent intent)
    {
        // Only the intent is passed on; this call takes no activity argument.
        WkSdk.onNewIntent(intent);
        WTLog.d(TAG,"onNewIntent: ");
    }

    /**
     * This hook and the permission, save-state and restore-state hooks only log and are not
     * forwarded to WkSdk.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        WTLog.d(TAG,"onConfigurationChanged: ");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        WTLog.d(TAG,"onRequestPermissionsResult: ");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // All three values are passed through unchanged.
        WkSdk.onActivityResult(requestCode, resultCode, data);
        WTLog.d(TAG,"onActivityResult: ");
    }

    public void onSaveInstanceState(Bundle outState)
    {
        WTLog.d(TAG,"onSaveInstanceState: ");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        WTLog.d(TAG,"onRestoreInstanceState: ");
    }

    /**
     * 退出
     */
    public void exit(){
        // The result arrives through the quit listener set in initsdk, not as a return value.
        WkSdk.quit(activity);
        WTLog.d(TAG,"exit: ");
    }

    /**
     * 身份验证
     */
    public void login(){
        // The token comes back later through the login listener, which hands it to jsInterface.
        WkSdk.login(activity);
        WTLog.d(TAG,"login: ");
    }

    /**
     * 注销
     */
    public void logout(){
        WkSdk.logout();
        WTLog.d(TAG,"logout: ");
    }

    /**
     * 上报用户登陆数据
     * @param data
     */
    public void reportLoginData(String data) throws JSONException {
        WTLog.d(TAG,"reportLoginData: ");
        // Expects a JSON object with gamerUid, roleId, roleName, roleLevel and zoneId. A missing
        // key makes getString throw JSONException, which goes up to the caller before any report
        // is made.
        JSONObject json = new JSONObject(data);
        //游戏账号（玩家自己的账号，和平台无关）
        String gamerUid = json.getString("gamerUid");
        //角色Id
        String roleId = json.getString("roleId");
        //角色名字
        String roleName = json.getString("roleName");
        //角色等级
        String roleLevel = json.getString("roleLevel");
        //服务Id
        String serverId = json.getString("zoneId");
        // WkSdk.setReportDataListener()最后一个参数Listener为上报数据回调
        WkSdk.setReportDataListener(new WkReportDataRequest.CreateReq()
                                                    .setUid(gamerUid)
                                                    .setRoleId(roleId)
                                                    .setRoleName(roleName)
                                                    .setRoleLevel(roleLevel)
                                                    .setServerId(serverId)
                                                    .commit(),new WkListener(){

            // The report listener, like the others, only logs the msg value.
            @Override
            public void onSuccess(Map data) {

                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 上报角色相关信息
     * @param dataStr
     */
    public void setRoleInfo(String  dataStr,boolean islogin)
    {
        WTLog.d(TAG,"setRoleInfo: ");
        WTLog.d(TAG,"SdkInterface reportRoleData: 上报角色数据 " + dataStr);
        try {
            JSONObject json = new JSONObject(dataStr);
            // For example, {"behavior":2,...} goes to reportRoleLvUpData. A code other than 1, 2
            // or 3 matches no case, so nothing is reported and no error is logged.
            int behavior = json.getInt("behavior");//1 创建角色，2 角色升级，3 登录
            switch(behavior)
            {
                case 1:
                    reportNewRoleData(dataStr);
                    break;
                case 2:
                    reportRoleLvUpData(dataStr);
                    break;
                case 3:
                    reportLoginData(dataStr);
                    break;
            }
        }
        catch(Exception e)
        {
            // Catches JSON errors from the behavior field and from whichever report method ran, so
            // callers never see them.
            WTLog.e(TAG,"SdkInterface 上报创建角色 错误 -----------------------------------: " + e.getMessage());
            e.printStackTrace();
        }

    }


    public void reportRoleData(String dataStr)
    {
        WTLog.d(TAG,"reportRoleData: ");
        // Delegates to setRoleInfo, so the behavior field inside dataStr decides which report is
        // sent.
        setRoleInfo(  dataStr,false);
    }
    /**
     * 上报新增角色数据 -- 默认情况下，用户创建角色时上报
     *
     */
    public void reportNewRoleData(String  s) throws JSONException {
        WTLog.d(TAG,"reportNewRoleData: ");
        // Builds the same request from the same keys as reportLoginData and reportRoleLvUpData;
        // the three differ only in the log line written first.
        JSONObject json = new JSONObject(s);
        //游戏账号（玩家自己的账号，和平台无关）
        String gamerUid = json.getString("gamerUid");
        //角色Id
        String roleId = json.getString("roleId");
        //角色名字
        String roleName = json.getString("roleName");
        //角色等级
        String roleLevel = json.getString("roleLevel");
        //服务Id
        String serverId = json.getString("zoneId");
        // WkSdk.setReportDataListener()最后一个参数Listener为上报数据回调
        WkSdk.setReportDataListener(new WkReportDataRequest.CreateReq()
                                                .setUid(gamerUid)
                                                .setRoleId(roleId)
                                                .setRoleName(roleName)
                                                .setRoleLevel(roleLevel)
                                                .setServerId(serverId)
                                                .commit(),new WkListener(){

            @Override
            public void onSuccess(Map data) {

                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 上报角色升级数据 -- 默认情况下，用户角色升级时上报
     */
    public void reportRoleLvUpData(String s) throws JSONException {
        WTLog.d(TAG,"reportRoleLvUpData: ");
        // Same parsing and request as reportNewRoleData; a missing key throws before any report is
        // made.
        JSONObject json = new JSONObject(s);
        //游戏账号（玩家自己的账号，和平台无关）
        String gamerUid = json.getString("gamerUid");
        //角色Id
        String roleId = json.getString("roleId");
        //角色名字
        String roleName = json.getString("roleName");
        //角色等级
        String roleLevel = json.getString("roleLevel");
        //服务Id
        String serverId = json.getString("zoneId");
        // WkSdk.setReportDataListener()最后一个参数Listener为上报数据回调
        WkSdk.setReportDataListener(new WkReportDataRequest.CreateReq()
                                                    .setUid(gamerUid)
                                                    .setRoleId(roleId)
                                                    .setRoleName(roleName)
                                                    .setRoleLevel(roleLevel)
                                                    .setServerId(serverId)
                                                    .commit(),new WkListener(){

            @Override
            public void onSuccess(Map data) {

                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onFailed(Map data) {
                if (data != null) {
                    WTLog.d(TAG,data.get("msg").toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * 执行支付
     * @param s
     */
    public void pay(String s,String orderStr)
    {
        try {
            // s supplies the player fields uid, roleId and zoneId, while orderStr supplies the
            // order fields orderID, name and price.
            JSONObject json = new JSONObject(s);

            JSONObject orderjson = new JSONObject(orderStr);
            //游戏账号（玩家自己的账号，和平台无关）
            String uid = json.getString("uid");
            //游戏订单号
            String cpOrderId = orderjson.getString("orderID");
            //游戏商品名称
            String goodsName = orderjson.getString("name");
            //游戏商品金额
            String money = orderjson.getString("price");
            //角色Id
            String roleId = json.getString("roleId");
            //服务Id
            String serverId = json.getString("zoneId");

            // All six values stay strings; price goes to setMoney exactly as read, with no numeric
            // conversion here.
            WkPayRequest request = new WkPayRequest.CreateReq()
                    .setUid(uid)
                    .setCpOrderId(cpOrderId)
                    .setGoodsName(goodsName)
                    .setMoney(money)
                    .setRoleId(roleId)
                    .setServerId(serverId)
                    .commit();
            // Reached only when every key parsed; the outcome comes back through the pay listener.
            WkSdk.pay(activity,request);
        } catch (JSONException e) {
            // A missing or malformed field lands here: the stack trace is printed and no payment
            // is started.
            e.printStackTrace();
        }

    }

}
