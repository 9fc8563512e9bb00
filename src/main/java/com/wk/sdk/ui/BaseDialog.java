/*
 * Base class for every SDK dialog. All of them use the wk_base_dialog style, looked up by name at
 * construction. Only the DIALOG type keeps its natural size.
 */
package com.wk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.wk.sdk.utils.ResourceUtil;

/**
 * SDK 弹框基类，使用 wk_base_dialog 样式。网页类弹框铺满窗口，DIALOG 类按内容大小居中。
 */
public class BaseDialog extends Dialog {

    public enum DialogType {
        CUSTOM, PAY, LOGIN, FLOAT, NOTICE, DIALOG
    }

    protected DialogType dialogType;

    public BaseDialog(Context context, DialogType dialogType) {
        super(context, ResourceUtil.getStyleId(context, "wk_base_dialog"));
        this.dialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is resized only after super.onCreate, and only if it exists. CUSTOM, PAY,
        // LOGIN, FLOAT and NOTICE fill the screen.
        if (dialogType != DialogType.DIALOG && getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
