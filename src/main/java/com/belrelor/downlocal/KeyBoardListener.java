/*
 * Shrinks the WebView when the soft keyboard covers part of the window, keeping its original
 * aspect ratio and centring it horizontally. init stores the reference size, registers a global
 * layout listener and caches the view's params, which must be FrameLayout.LayoutParams. On each
 * layout pass where the visible height changed, it decides whether the keyboard is shown, sets the
 * height, and changeWidth scales the width and left margin to match. The static ISChangeWidth flag
 * turns the whole check off.
 */
package com.belrelor.downlocal;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyBoardListener {
    private static final String TAG = "KeyBoardListener";
    public static boolean ISChangeWidth = true;
    private float mWidth = 0;
    private float mHeight = 0;
    private FrameLayout.LayoutParams frameLayoutParams = null;
    private View mChildOfContent = null;
    /**
     * Starts at 0, so the first layout pass always sets the size.
     */
    private int usableHeightPrevious = 0;
    public void init(View webview, int width, int height){
        mWidth = width;
        mHeight = height;
        mChildOfContent = webview;

        mChildOfContent
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });

        // The cast fails with ClassCastException if the view's parent does not use FrameLayout
        // params.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
    /**
     * 如果内容被软键盘覆盖，调整布局
     */
    private void possiblyResizeChildOfContent(){
        if (ISChangeWidth){
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                // Keyboard counts as shown when over a quarter of the root height is hidden: root
                // 1920 and visible 1100 gives 820 > 480, so height 1100; visible 1800 gives 120,
                // so full height 1920.
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    changeWidth(frameLayoutParams.height);

                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                    changeWidth(frameLayoutParams.height);

                }
                mChildOfContent.requestLayout();
                // Storing the new height stops the layout pass triggered by requestLayout from
                // resizing again.
                usableHeightPrevious = usableHeightNow;
            }
        }

    }
    /**
     * Width follows the height ratio: with reference 1080x1920 and height 1100, scale is about
     * 0.573, width 618, left margin 540 − 309.375 = 230; at full height the margin is 0.
     */
    private void changeWidth(int height){
        float heightScale = height/mHeight;
        float width = heightScale*mWidth;
        frameLayoutParams.width = (int) width;
        frameLayoutParams.leftMargin = (int) (mWidth/2.0F - width/2F);

    }
    /**
     * 计算可以使用的高度
     * @return windowFrame.bottom - windowFrame.top;
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;
    }
}
