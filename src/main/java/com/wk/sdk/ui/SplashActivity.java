/*
 * Full-screen start screen that runs the SDK's startup sequence and closes itself when done.
 * onCreate builds the view and requests permissions; whether they are granted or denied, the
 * listener starts an OAID lookup and a second later calls SdkCore.initReport, retrying with a
 * growing delay after each failure. On success checkUpdate either shows an update dialog or waits
 * splashSeconds; both paths show the notice and then finish the activity. Double-tapping the
 * version text shows a device info dialog whose button also closes the splash.
 */
package com.wk.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.wk.sdk.core.SdkCore;
import com.wk.sdk.listener.OnDoubleClickListener;
import com.wk.sdk.utils.ResourceUtil;
import com.wk.sdk.utils.SdkUtils;

public class SplashActivity extends Activity {

  /**
   * Static, so the 10 s set by a double tap lasts for the rest of the process, including later
   * splash launches; it is read only when checkUpdate posts its delay.
   */
  private static int splashSeconds = 1;
  /**
   * Also static and doubled before each retry, so failed inits wait 3 s, then 6 s, then 12 s and
   * so on, and the grown value carries over to later launches in the same process.
   */
  private static int retryDelaySeconds = 3;
  private AlertDialog infoDialog;
  private UpdateDialog updateDialog;
  /**
   * Kept in a field so the retry runnable can pass the same callback again.
   */
  private SdkCore.MessageCallback initCallback;
  /**
   * Kept so onRequestPermissionsResult can hand the result back to it.
   */
  private SdkUtils.PermissionListener permissionListener;
  public View splashView;
  private ImageView logoView;
  private ImageView loadBar;
  private TextView versionText;
  private TextView tipsText;

  private void closeSplash() {
    SdkUtils.log("init close");
    finish();
  }

  private void showInfoDialog() {
    // Its button finishes the splash at once, without waiting for init or the update check;
    // onDestroy cancels the dialog if it is still up.
    infoDialog =
        new AlertDialog.Builder(SplashActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle("信息")
            .setMessage(
                "appid=" + SdkCore.config.getAppId() +
                    "\napptoken=" + SdkCore.config.getAppToken() +
                    "\ncid=" + SdkUtils.getChannelId(SplashActivity.this) +
                    "\nsdk_version=" + SdkUtils.getSdkVersion() +
                    "\napp_version=" + SdkUtils.getAppVersion(SplashActivity.this) +
                    "\nsimulator=" + SdkUtils.isSimulator(SplashActivity.this) +
                    "\nandroid_id=" + SdkUtils.getAndroidId(SplashActivity.this) +
                    "\nimei=" + SdkUtils.getImei(SplashActivity.this) +
                    "\noaid=" + SdkCore.config.getDeviceOaid()
            )
            .setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closes without showing the notice, unlike the two exits in checkUpdate.
                    closeSplash();
                  }
                }
            )
            .setCancelable(false)
            .show();
  }

  /**
   * 初始化加载视图
   */
  private void initView() {
    splashView = this.getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "wk_splash_view"), null);
    tipsText = splashView.findViewById(ResourceUtil.getIdResId(this, "tips"));
    versionText = splashView.findViewById(ResourceUtil.getIdResId(this, "version"));
    logoView = splashView.findViewById(ResourceUtil.getIdResId(this, "logo"));
    loadBar = splashView.findViewById(ResourceUtil.getIdResId(this, "loadbar"));

    // The logo is chosen by the current orientation; onConfigurationChanged repeats this on
    // rotation.
    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      logoView.setImageResource(ResourceUtil.getDrawableId(this, "wk_splash_logo_portrait"));
    } else {
      logoView.setImageResource(ResourceUtil.getDrawableId(this, "wk_splash_logo_landscape"));
    }

    this.setContentView(splashView);

    // Shows the SDK version, not the app version.
    versionText.setText(SdkUtils.getSdkVersion());
    ((AnimationDrawable) loadBar.getBackground()).start();
    OnDoubleClickListener onDoubleClickListener = new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallBack() {
      @Override
      public void onDoubleClick() {
        // 双击版本号，延长停留时间并显示信息
        splashSeconds = 10;
        showInfoDialog();
      }
    });
    versionText.setOnTouchListener(onDoubleClickListener);

    SdkUtils.log("init view");
  }

  /**
   * 打开公告
   */
  private static void openNoticeView() {
    SdkUtils.log("init openNoticeView");
    // Only notice status 1 opens the notice.
    if (SdkCore.config.getNoticeStatus() == 1) {
      SdkCore.showNotice();
    }
  }

  /**
   * 更新检查
   */
  private void checkUpdate() {
    SdkUtils.log("init updateCheck");
    tipsText.setText("正在检查更新...");

    String oldVersion = SdkUtils.getAppVersion(SplashActivity.this);
    String newVersion = SdkCore.config.getUpdateVersion();
    int updateStatus = SdkCore.config.getUpdateStatus();

    int forceUpdate = SdkCore.config.getUpdateForce();
    // An update is offered only when updateStatus is 1 and compareVersion returns -1, and not once
    // the splash is finishing (its window is gone).
    if (updateStatus == 1 && SdkUtils.compareVersion(oldVersion, newVersion) == -1 && !isFinishing()) {//判断是否需要更新
      // A null remark becomes an empty string before it goes into the bundle; the url is passed as
      // it is.
      String url = SdkCore.config.getUpdateDownloadUrl();
      String remark = SdkCore.config.getUpdateRemark();
      if (remark == null) {
        remark = "";
      }
      Bundle bundle = new Bundle();
      bundle.putString("UPDATE_DOWNLOAD_URL", url);
      bundle.putString("UPDATE_REMARK", remark);
      // True only when updateForce is 1; any other value passes false.
      bundle.putBoolean("UPDATE_FORCE", forceUpdate == 1);
      //显示更新
      updateDialog =
          new UpdateDialog(SplashActivity.this, BaseDialog.DialogType.DIALOG, bundle);
      updateDialog.show();
      // The dismiss callback is set after show; both exits then show the notice before finishing.
      updateDialog.setDismissCallback(new UpdateDialog.DismissCallback() {
        @Override
        public void onDismissed() {
          //消失时回调
          //显示公告
          openNoticeView();
          closeSplash();
        }
      });
    } else {
      //延迟关闭启动页
      new Handler().postDelayed(new Runnable() {
        // The delay, splashSeconds * 1000, was fixed when this was posted, so a double tap after
        // this point does not lengthen the wait: at the default 1 s the splash closes one second
        // after init succeeds.
        public void run() {
          //显示公告
          openNoticeView();
          closeSplash();
        }
      }, splashSeconds * 1000);
    }
  }

  /**
   * With back blocked, the splash closes only through closeSplash.
   */
  @Override
  public void onBackPressed() {
    // 屏蔽返回键
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Repeats initView's portrait or landscape logo choice for the new orientation.
    if (logoView != null) {
      if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        logoView.setImageResource(ResourceUtil.getDrawableId(this, "wk_splash_logo_portrait"));
      } else {
        logoView.setImageResource(ResourceUtil.getDrawableId(this, "wk_splash_logo_landscape"));
      }
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Cutout mode lets the content draw into the short-edge notch area.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//适配刘海屏
      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//隐藏导航栏
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//允许窗口扩展到屏幕之外
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
      | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //沉浸模式,单击其他区域，状态栏/导航栏不会出现
    }

    // The view must exist before the permission flow, because its callbacks write to tipsText.
    initView();

    //动态权限申请
    permissionListener =
        new SdkUtils.PermissionListener() {
          @Override
          public void onSuccess() {//获得权限
            SdkUtils.log("permissionListener onSuccess");
            //初始化
            initCallback =
                new SdkCore.MessageCallback() {

                  @Override
                  public void onSuccess(String message) {
                    tipsText.setText(message);
                    SdkUtils.toast(getBaseContext(), message);
                    checkUpdate();
                    SdkUtils.log("init finish");
                  }

                  @Override
                  public void onFailure(String message) {
                    tipsText.setText(message);
                    SdkUtils.toast(getBaseContext(), message);
                    // Each retry reuses initCallback, so the next outcome comes back to this same
                    // onSuccess or onFailure.
                    new Handler().postDelayed(new Runnable() {
                      public void run() {
                        retryDelaySeconds = retryDelaySeconds * 2;
                        SdkCore.initReport(initCallback);
                      }
                    }, retryDelaySeconds * 1000);
                  }
                };
            // The OAID lookup runs only on API 21 and up; an exception from it is printed and init
            // goes on without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              try {
                MdidSdkHelper.InitSdk(getApplicationContext(), true, new IIdentifierListener() {

                  @Override
                  public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    if (supplier != null) {
                      // No code here waits for this callback, and initReport is posted below
                      // regardless, so config holds an OAID only if this has run by then; empty
                      // values are not stored.
                      String oaid = supplier.getOAID();
                      if (!TextUtils.isEmpty(oaid)) {
                        SdkUtils.log("OAID:" + oaid);
                        SdkCore.config.setDeviceOaid(oaid);
                      }
                    }
                  }
                });
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
            tipsText.setText("正在初始化...");
            // Init starts one second after the permission flow reports back.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                SdkCore.initReport(initCallback);
              }
            }, 1000);
          }

          // A denial goes on with the init, without the denied permissions.
          @Override
          public void onFailure() {
            //拒绝权限
            SdkUtils.log("permissionListener onFailure");
            onSuccess();
          }
        };
    SdkUtils.requestPermissions(SplashActivity.this, permissionListener);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    //关闭弹框
    if (infoDialog != null) {
      // Cancelling here keeps the dialogs from outliving the activity window.
      infoDialog.cancel();
      infoDialog = null;
    }
    if (updateDialog != null) {
      updateDialog.cancel();
      updateDialog = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the grant result to SdkUtils with permissionListener, whose onSuccess and onFailure
    // both lead on to init.
    SdkUtils.handlePermissionResult(SplashActivity.this, requestCode, permissions, grantResults, permissionListener);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // The flags are re-applied whenever focus returns, since a dialog or the system bars showing
    // can clear them.
    if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//隐藏导航栏
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//允许窗口扩展到屏幕之外
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
        | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); //沉浸模式,单击其他区域，状态栏/导航栏不会出现
    }
  }

}
