/*
 * Keeps a draggable floating button in its own window. The constructor measures the screen and
 * adds the window with the button hidden, and show and hide toggle it. A touch listener moves the
 * window, snaps it to the nearest edge on release and re-arms a runnable that later tucks the
 * button partly off that edge. The screen size, window layout params, edgeState and the dragging
 * and locked flags are shared by the touch handlers, the click handlers and that runnable. A plain
 * tap opens the SDK float menu through SdkCore unless locked, a long press toggles the lock, and
 * destroy takes the window away.
 */
package com.wk.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.wk.sdk.core.SdkCore;
import com.wk.sdk.utils.ResourceUtil;
import com.wk.sdk.utils.SdkUtils;

/**
 * A floating button shown in its own WindowManager window. The window holds the inflated
 * floatView, so all position updates target floatView; this LinearLayout sits in it, empty, so
 * that it hears of configuration changes.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class FloatMenuView extends LinearLayout {

  /**
   * 上次点击时间
   */
  private static long lastClickTime = 0;
  /**
   * 窗口管理器
   */
  private WindowManager windowManager;
  /**
   * 窗口参数布局
   */
  private WindowManager.LayoutParams layoutParams;
  /**
   * 悬浮标签
   */
  private LinearLayout floatView;
  /**
   * 悬浮按钮
   */
  private ImageButton button;
  /**
   * 屏幕宽度
   */
  private int screenWidth = 0;
  /**
   * 屏幕高度
   */
  private int screenHeight = 0;
  /**
   * 宽度的一半
   */
  private int halfWidth = 0;
  /**
   * 高度的一半
   */
  private int halfHeight = 0;
  /**
   * 贴边位置 1=上 2=下 3=左 4=右
   */
  private int edgeState = 4;
  /**
   * 按钮宽度
   */
  private float buttonWidth = 0;
  /**
   * 按钮高度
   */
  private float buttonHeight = 0;

  /**
   * 可见状态
   */
  private boolean visible = false;
  /**
   * 是否拖动中
   */
  private boolean dragging;
  /**
   * 是否锁定
   */
  private boolean locked;
  /**
   * Handler 用于延迟贴边
   */
  private Handler handler;
  /**
   * 自动收起延迟(ms)
   */
  private static int autoHideDelay = 3000;
  /**
   * 隐藏贴边
   */
  private Runnable hideRunnable = new Runnable() {
    // Runs autoHideDelay ms after show or after a drag ends, on the main-looper handler; it dims
    // the button and scrolls its content toward edgeState so part of the icon leaves the screen.
    @Override
    public void run() {
      if (button != null) {
        //隐藏时，半透明
        button.setAlpha(0.7f);
        // The size is read here rather than in the constructor because a view has no width until
        // it has been laid out; once both are non-zero they stay cached, and onActionUp and
        // onConfigurationChanged read 0 for them until this has run once.
        if (buttonWidth == 0 || buttonHeight == 0) {
          buttonWidth = button.getWidth();
          buttonHeight = button.getHeight();
        }
        if (edgeState == 1) {
          // The offset is the width divided by 2.2: a 120 px button scrolls by 54 px, hiding about
          // 45% of it. The top and bottom cases also use the width, not the height. scrollTo
          // shifts the content inside the button, not the window, so the window stays where the
          // snap put it.
          button.scrollTo(0, (int) ((int) buttonWidth / 2.2));
        } else if (edgeState == 2) {
          button.scrollTo(0, (int) (-(int) buttonWidth / 2.2));
        } else if (edgeState == 3) {
          button.scrollTo((int) ((int) buttonWidth / 2.2), 0);
        } else if (edgeState == 4) {
          button.scrollTo((int) (-(int) buttonWidth / 2.2), 0);
        }
      }
    }
  };
  /**
   * 应用上下文
   */
  private Context appContext;

  public FloatMenuView(Context context) {
    super(context);
    // The click and long-click toasts use it.
    appContext = context;

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    initView(context);
  }

  /**
   * 初始化悬浮标签
   */
  @SuppressLint("ClickableViewAccessibility")
  private void initView(Context context) {
    // getRealSize includes the system bar areas, matching the full-screen, cutout-aware window set
    // up below; older releases fall back to the display's getWidth and getHeight.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Point point = new Point();
      windowManager.getDefaultDisplay().getRealSize(point);
      screenWidth = point.x;
      screenHeight = point.y;
    } else {
      screenWidth = windowManager.getDefaultDisplay().getWidth();
      screenHeight = windowManager.getDefaultDisplay().getHeight();

    }

    // The halves split the screen into quadrants for the edge snap in onActionUp.
    halfWidth = screenWidth / 2;
    halfHeight = screenHeight / 2;

    try {
      // Inflated with no parent because floatView itself becomes the root view of the floating
      // window.
      floatView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "wk_floatmenu_view"), null);
      button = floatView.findViewById(ResourceUtil.getIdResId(context, "btn"));
      // All three listeners sit on the button; the touch listener returns false, so the button's
      // own click and long-click detection still sees every event.
      button.setOnTouchListener(new DragTouchListener());
      button.setOnClickListener(new ClickListener());
      button.setOnLongClickListener(new LongClickListener());

      // 设置LayoutParams
      layoutParams = new WindowManager.LayoutParams();
      layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      // LEFT|TOP gravity makes x and y absolute offsets from the top-left corner, which the drag
      // and snap code writes directly.
      layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
      layoutParams.format = PixelFormat.TRANSLUCENT;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//添加了"刘海"支持
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }

      //设置沉浸式
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//空白区域不影响触摸事件
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;//全屏模式
      } else {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//空白区域不影响触摸事件
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//允许窗口扩展到屏幕之外
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
            | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //沉浸模式,单击其他区域，状态栏/导航栏不会出现
      }

      // 设置初始位置
      layoutParams.x = screenWidth; // 初始X坐标
      // Starts at the right edge (x = screenWidth) a quarter of the way down, matching edgeState 4
      // set below; the button has not been measured yet, so no width is subtracted.
      layoutParams.y = screenHeight / 4 - 0; // 初始Y坐标
      // 添加悬浮标签到WindowManager
      floatView.addView(this, new LinearLayout.LayoutParams(0, 0));
      windowManager.addView(floatView, layoutParams);
      edgeState = 4;//设置位替初始贴边(先贴边，后显示)
      // The window exists from here on, but the button stays gone until show is called.
      button.setVisibility(View.GONE);//默认隐藏
    } catch (Exception e) {
      // A failure leaves floatView, button or layoutParams unset; hide and show check button for
      // null before touching it.
      e.printStackTrace();
    }
  }

  /**
   * 拖拽按钮触摸事件
   */
  private class DragTouchListener implements OnTouchListener {

    /**
     * 手指按下点x
     */
    float downX;
    /**
     * 手指按下点y
     */
    float downY;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
          onActionDown(view, motionEvent);
          break;

        case MotionEvent.ACTION_MOVE:
          onActionMove(view, motionEvent);
          break;

        case MotionEvent.ACTION_UP:
          onActionUp(view, motionEvent);
          break;

        default:
          break;
      }
      // Returning false leaves the event unconsumed, so the button still turns a press into
      // onClick or onLongClick; both of those check dragging to ignore a drag.
      return false;
    }

    /**
     * 触摸动作按下
     */
    private void onActionDown(View view, MotionEvent motionEvent) {
      // 记录手指按下时的位置
      downX = motionEvent.getRawX();
      downY = motionEvent.getRawY();

      button.setAlpha(1f);
      // A new touch starts undragged. The flag set by a drag stays until then, so the click that
      // the button dispatches after the release sees it.
      setDragState(false);
      // Undoes the partial-hide offset from hideRunnable so the whole button shows while touched.
      button.scrollTo(0, 0);

      //移除贴边
      if (handler != null) {
        // Cancels a pending tuck so it can't fire mid-drag; handler is null until show has run.
        handler.removeCallbacks(hideRunnable);
      }
    }

    /**
     * 触摸动作移动
     */
    private void onActionMove(View view, MotionEvent motionEvent) {
      // 计算手指移动的距离
      float deltaX = motionEvent.getRawX() - downX;
      float deltaY = motionEvent.getRawY() - downY;

      // 根据移动的距离更新悬浮标签的位置
      layoutParams.x += deltaX;
      // Any move event, however small, marks a drag, so a press with slight finger jitter skips
      // its click and long click. The compound += casts the float sum back to int, dropping
      // fractions on each step; since downX and downY are reset after every move, each delta is
      // the step since the previous event, e.g. x at 500 with the finger going from 100 to 112.6
      // becomes 512.
      layoutParams.y += deltaY;

      // 设置拖动状态
      setDragState(true);
      // 更新悬浮标签的位置
      windowManager.updateViewLayout(floatView, layoutParams);

      // 重置手指按下时的位置
      downX = motionEvent.getRawX();
      downY = motionEvent.getRawY();
    }

    /**
     * 触摸动作抬起
     */
    private void onActionUp(View view, MotionEvent motionEvent) {
      // The snap uses the finger's raw release point, not the window's position, to choose the
      // edge.
      float x = motionEvent.getRawX();
      // Worked case on a 1080x2340 screen (halves 540 and 1170): release at (100, 800) is left of
      // centre, in the upper half and x < y, so it snaps left; at (500, 200) x < 540 but 500 is
      // not below 200, and the right test needs x >= 540, so it falls through to the top; any
      // release at exactly y = 1170 fails both half tests and goes to the bottom.
      float y = motionEvent.getRawY();

      // 根据悬浮标签的位置吸附到最近的边缘
      if (x < halfWidth && (y < halfHeight && x < y
          || y > halfHeight && x < Math.abs(screenHeight - y))) {
        // 吸附到左边缘
        layoutParams.x = 0;
        edgeState = 3;
      } else if (x >= halfWidth && (y < halfHeight && Math.abs(screenWidth - x) < y
          || y > halfHeight && Math.abs(screenWidth - x) < Math.abs(screenHeight - y))) {
        // 吸附到右边缘
        layoutParams.x = (int) (screenWidth - buttonWidth);
        // Left and right snaps change only x, top and bottom only y, so the other coordinate stays
        // where the drag left it; if the button was never measured, buttonWidth is 0 and x becomes
        // screenWidth.
        edgeState = 4;
      } else if (y < halfHeight) {
        // 吸附到上边缘
        layoutParams.y = 0;
        edgeState = 1;
      } else {
        // 吸附到下边缘
        layoutParams.y = (int) (screenHeight - buttonHeight);
        edgeState = 2;
      }

      // 更新悬浮标签的位置
      windowManager.updateViewLayout(floatView, layoutParams);

      //设置贴边
      if (handler != null) {
        // Re-arms the tuck so the button partly hides at its new edge after autoHideDelay.
        handler.postDelayed(hideRunnable, autoHideDelay);
      }
    }
  }

  /**
   * 设置拖拽状态
   */
  private void setDragState(boolean isDragging) {
    dragging = isDragging;
  }

  /**
   * 销毁
   */
  public void destroy() {
    // hide runs first so a pending tuck is cancelled before the handler is dropped.
    hide();

    try {
      // Removing the window also detaches this view, which was added inside floatView; an
      // exception, as when the view is not attached, is only printed.
      windowManager.removeView(floatView);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (handler != null) {
      // With the handler dropped, a later show builds a new one.
      handler = null;
    }
  }

  /**
   * 隐藏按钮
   */
  public void hide() {
    // The visible flag turns a repeated hide or show into a no-op, so calls need not be paired.
    if (!visible) {
      return;
    }

    visible = false;
    if (button != null) {
      button.setVisibility(View.GONE);
    }

    if (handler != null) {
      handler.removeCallbacks(hideRunnable);
    }
  }

  /**
   * 显示按钮
   */
  public void show() {
    if (visible) {
      return;
    }

    visible = true;
    if (button != null) {
      button.setVisibility(View.VISIBLE);
    }

    if (handler == null) {
      // Created lazily on the main looper so hideRunnable, which changes the view, runs on the UI
      // thread whichever thread calls show.
      handler = new Handler(Looper.getMainLooper());
    }

    if (handler != null) {
      handler.postDelayed(hideRunnable, autoHideDelay);
    }
  }

  /**
   * 旋转屏幕
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Point point = new Point();
      windowManager.getDefaultDisplay().getRealSize(point);
      screenWidth = point.x;
      screenHeight = point.y;
    } else {
      screenWidth = windowManager.getDefaultDisplay().getWidth();
      screenHeight = windowManager.getDefaultDisplay().getHeight();

    }

    halfWidth = screenWidth / 2;
    halfHeight = screenHeight / 2;

    // The window goes back to the right edge a quarter of the way down, this time minus the button
    // size: on a 2340x1080 screen with a 120 px button, x = 2220 and y = 270 - 120 = 150.
    layoutParams.x = screenWidth - (int) buttonWidth; // 初始X坐标
    layoutParams.y = screenHeight / 4 - (int) buttonHeight; // 初始Y坐标
    windowManager.updateViewLayout(floatView, layoutParams);
    edgeState = 4;//设置位替初始贴边(先贴边，后显示)
  }

  /**
   * 按钮点击事件
   */
  private class ClickListener implements OnClickListener {

    @Override
    public void onClick(View v) {
      if (dragging) {
        return;
      }

      long thisTime = System.currentTimeMillis();
      // lastClickTime is static, so the one-second guard is shared by every instance: after a
      // click at t=500, one at t=1000 is ignored and one at t=1600 goes through. A long press also
      // sets it, blocking taps for the next second.
      if (thisTime - lastClickTime > 1000 * 1) {
        lastClickTime = thisTime;

        // locked only gates this tap; the button can still be dragged while locked.
        if (!locked) {
          // 未锁定情况下，单击打开窗口
          SdkUtils.toast(appContext, "悬浮球已解锁，长按锁定");
          //打开悬浮菜单
          SdkCore.showFloatMenu();
        } else {
          // 锁定后，单击不执行任何操作
          SdkUtils.toast(appContext, "悬浮球已锁定，长按解锁");
        }
      }
    }
  }

  /**
   * 按钮长按事件
   */
  private class LongClickListener implements OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
      if (dragging) {
        // During a drag the long press is not consumed and the lock state is left as it is.
        return false;
      }

      if (!locked) {
        // 长按锁定悬浮球
        locked = true;
        button.setImageResource(ResourceUtil.getDrawableId(appContext, "wk_floatmenu_btn_lock"));
        SdkUtils.toast(appContext, "悬浮球已锁定，长按解锁");
      } else {
        // 长按解锁悬浮球
        locked = false;
        button.setImageResource(ResourceUtil.getDrawableId(appContext, "wk_floatmenu_btn"));
        SdkUtils.toast(appContext, "悬浮球已解锁，长按锁定");
      }
      lastClickTime = System.currentTimeMillis();
      // Returning true consumes the long press, so no click follows it.
      return true;
    }
  }
}
