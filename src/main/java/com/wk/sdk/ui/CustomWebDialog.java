/*
 * A web dialog that keeps NoticeDialog's behaviour but inflates wk_custom_view.
 */
package com.wk.sdk.ui;

import android.content.Context;
import android.os.Bundle;

/**
 * 网页弹框（充值、自定义页面、悬浮菜单），与公告弹框同样的标题栏、返回、关闭、加载与错误视图
 */
public class CustomWebDialog extends NoticeDialog {

    public CustomWebDialog(Context context, DialogType dialogType, Bundle params) {
        super(context, dialogType, params);
        // This is assigned after the parent constructor runs, so this layout name is the one in
        // place afterwards.
        layoutName = "wk_custom_view";
    }
}
