/*
 * Supplies the SDK's server addresses. The init address is read fresh from the asset config
 * through SdkUtils, and the other getters pass values through from the static SdkCore.config, so
 * they can only be used after that object is set. buildPayUrl turns a pay request into the full
 * pay-page address by appending the order fields and credentials as query parameters.
 */
package com.wk.sdk.utils;

import android.app.Activity;
import android.net.Uri;

import com.wk.sdk.core.SdkCore;
import com.wk.sdk.entity.WkPayRequest;

/**
 * SDK 地址：初始化地址来自 SDK 配置（assets/wk_sdk_config.json），其余为初始化上报返回并保存的地址
 */
public class UrlBuilder {

    public static String getInitUrl() {
        Activity activity = SdkCore.getActivity();
        // Without a current activity there is no context for reading assets, so "" is returned. A
        // config without "initUrl" returns null instead.
        if (activity == null) {
            return "";
        }
        return SdkUtils.getSdkConfig(activity).getString("initUrl");
    }

    public static String getLoginUrl() {
        return SdkCore.config.getLoginUrl();
    }

    public static String getLogoutUrl() {
        return SdkCore.config.getLogoutUrl();
    }

    public static String getExitUrl() {
        return SdkCore.config.getExitUrl();
    }

    public static String getReportDataUrl() {
        return SdkCore.config.getReportDataUrl();
    }

    public static String getFloatMenuUrl() {
        return SdkCore.config.getFloatMenuUrl();
    }

    public static String getNoticeUrl() {
        return SdkCore.config.getNoticeUrl();
    }

    public static String getPayUrl() {
        return SdkCore.config.getPayUrl();
    }

    /**
     * 充值地址：充值页地址加订单参数、appid 与登录令牌
     */
    public static String buildPayUrl(WkPayRequest request) {
        String payUrl = getPayUrl();
        // A missing pay address becomes "", leaving a result that holds only the query part.
        if (payUrl == null) {
            payUrl = "";
        }
        // Each value is percent-encoded as it is appended, so a goods name containing spaces or
        // non-ASCII text stays a single parameter. For example, uid "u1" and money "12.50" add
        // uid=u1 and money=12.50. The parameters appear in this order, and appid and apptoken come
        // from SdkCore.config.
        Uri.Builder builder = Uri.parse(payUrl).buildUpon()
                .appendQueryParameter("uid", request.getUid())
                .appendQueryParameter("cporderid", request.getCpOrderId())
                .appendQueryParameter("goodsname", request.getGoodsName())
                .appendQueryParameter("money", request.getMoney())
                .appendQueryParameter("roleid", request.getRoleId())
                .appendQueryParameter("serverid", request.getServerId())
                .appendQueryParameter("appid", SdkCore.config.getAppId())
                .appendQueryParameter("apptoken", SdkCore.config.getAppToken());
        return builder.build().toString();
    }
}
