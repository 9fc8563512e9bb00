/*
 * Captures what the user currently sees by drawing a view's root view into a bitmap, writes it as
 * a PNG in the app's pictures folder, then shows that same bitmap in a dialog that closes itself
 * after a short delay. The dialog appears only after the file has been written. Any failure before
 * that point returns false and shows nothing.
 */
package com.wk.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.wk.sdk.ui.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏：把视图画成图片保存为 PNG，并短暂显示截屏弹框
 */
public class ScreenshotUtil {

    /**
     * Milliseconds the preview dialog stays up before the posted dismiss runs.
     */
    private static final long SHOW_MILLIS = 1500;

    /**
     * 画下视图所在的窗口（用户看到的画面）
     *
     * @return 图片保存成功时为 true
     */
    public static boolean showScreenshotDialog(Activity activity, View view) {
        if (activity == null || view == null) {
            return false;
        }
        View window = view.getRootView();
        // A root view that has not been laid out has zero size, and createBitmap rejects a zero
        // width or height.
        if (window.getWidth() <= 0 || window.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));

        // App-specific external storage can be unavailable and come back null, so the internal
        // files folder is the fallback.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp in the name keeps successive captures from overwriting one
        // another.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect. Returning here still
            // runs the finally block, which closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        SdkUtils.log("screenshot saved: " + file.getAbsolutePath());

        final BaseDialog dialog = new BaseDialog(activity, BaseDialog.DialogType.DIALOG);
        // The layout and the view id are found by name at runtime, so "wk_screenshot_view" must
        // contain an ImageView with the id "img".
        View rootView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "wk_screenshot_view"), null);
        ImageView imageView = rootView.findViewById(ResourceUtil.getIdResId(activity, "img"));
        imageView.setImageBitmap(bitmap);
        dialog.setContentView(rootView);
        dialog.show();
        // The dismiss is posted to the main looper. The isShowing check skips a dialog that the
        // user has already closed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, SHOW_MILLIS);
        return true;
    }
}
