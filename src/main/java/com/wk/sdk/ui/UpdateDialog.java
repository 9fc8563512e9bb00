/*
 * Offers an app update in a dialog and guides the user through downloading and installing the APK.
 * The constructor reads the download address, the notes and a force flag from the Bundle. The
 * submit button acts on state, which moves from 0 to 1 when the download is requested, to 2 on
 * progress, and ends at 3 on failure or 4 when the file is ready, driven by HttpUtil's download
 * callbacks. A forced update hides the cancel button and blocks the back key. Every close goes
 * through dismiss, which notifies the DismissCallback once.
 */
package com.wk.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wk.sdk.listener.OnMultiClickListener;
import com.wk.sdk.utils.HttpUtil;
import com.wk.sdk.utils.ResourceUtil;
import com.wk.sdk.utils.SdkUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog {

    private View rootView;
    private ProgressBar progressBar;
    private TextView remarkText;
    private TextView submitButton;
    private TextView cancelButton;

    /**
     * Notified after the dialog is dismissed; dismiss clears it after the first call.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    private DismissCallback dismissCallback;

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * 0 not started, 1 download requested, 2 progress received, 3 download failed, 4 file ready.
     */
    private int state = 0;
    private String remark = "";
    private boolean force = false;
    /**
     * Set when a download starts and never cleared in this class; while it is true, the back key
     * is swallowed.
     */
    private boolean downloading = false;
    private String downloadUrl;

    private String apkPath;

    /**
     * With a null Bundle the defaults stay: empty notes, not forced and no address.
     */
    public UpdateDialog(Context context, DialogType dialogType, Bundle params) {
        super(context, dialogType);
        if (params != null) {
            this.downloadUrl = params.getString("UPDATE_DOWNLOAD_URL");
            this.remark = params.getString("UPDATE_REMARK");
            this.force = params.getBoolean("UPDATE_FORCE");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLayout();
        // Back presses reach the key listener set in updateLayout instead of cancelling the
        // dialog.
        setCancelable(false);
    }

    private void updateLayout() {
        rootView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(getContext(), "wk_update_view"), null);
        progressBar = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "progress"));
        remarkText = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "text_remark"));
        submitButton = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "btn_submit"));
        cancelButton = rootView.findViewById(ResourceUtil.getIdResId(getContext(), "btn_cancel"));
        setContentView(rootView);
        // The bar runs from 0 to 100, which matches the percentage passed to onProgress.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        remarkText.setText(this.remark);
        if (this.force) {
            submitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // For a forced update or a running download, returning true consumes the
                        // key. Otherwise the listener dismisses the dialog itself, because a
                        // non-cancelable dialog would not close on back.
                        if (UpdateDialog.this.force || UpdateDialog.this.downloading) {
                            return true;
                        }
                        UpdateDialog.this.dismiss();
                        return false;
                    default:
                        return false;
                }
            }
        });
        submitButton.setOnClickListener(new OnMultiClickListener() {
            public void onMultiClick(View v) {
                switch (UpdateDialog.this.state) {
                    case 0:
                        // On Wi-Fi the download starts at once. On other networks a confirmation
                        // starts it only from the positive button; the negative button leaves
                        // state at 0, so a later tap asks again.
                        if (SdkUtils.isWifiConnected(UpdateDialog.this.getContext())) {
                            UpdateDialog.this.startDownload(UpdateDialog.this.downloadUrl);
                            cancelButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            UpdateDialog.this.downloading = true;
                        } else {
                            new AlertDialog.Builder(UpdateDialog.this.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提醒").setMessage("当前不是使用WIFI网络，确定继续下载吗？").setPositiveButton("确定",new DialogInterface.OnClickListener()  {
                                public void onClick(DialogInterface dialog, int which) {
                                    UpdateDialog.this.startDownload(UpdateDialog.this.downloadUrl);
                                    cancelButton.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    UpdateDialog.this.downloading = true;
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消",null).show();
                        }
                        // These run as soon as the tap is handled, whether or not the confirmation
                        // is accepted.
                        setCanceledOnTouchOutside(false);
                        setCancelable(false);
                    case 1:
                    case 2:
                        break;
                    case 3:
                        // After a failure, the button passes downloadUrl to SdkUtils.openUrl and
                        // closes the dialog rather than downloading again in place.
                        SdkUtils.openUrl(UpdateDialog.this.getContext(), UpdateDialog.this.downloadUrl);
                        UpdateDialog.this.dismiss();
                        break;
                    case 4:
                        // Installation already started from onDownloaded; this lets the user start
                        // it again.
                        if (UpdateDialog.this.apkPath != null) {
                            SdkUtils.installApk(UpdateDialog.this.getContext(), UpdateDialog.this.apkPath);
                        }
                        UpdateDialog.this.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        cancelButton.setOnClickListener(new OnMultiClickListener() {
            public void onMultiClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
    }

    private void startDownload(String url) {
        if (SdkUtils.isValidUrl(url)) {
            this.state = 1;
            submitButton.setText("开始更新");
            // The millisecond clock gives each download its own file, e.g. a clock of 1234567
            // yields 1234567.apk.
            final String apkName = System.currentTimeMillis() + ".apk";
            // The user agent is the device id directly followed by the app signature, with no
            // separator.
            String userAgent = SdkUtils.getDeviceId(getContext()) + SdkUtils.getAppSign(getContext());
            HttpUtil.initClient().setUserAgent(userAgent);
            // The app's own storage: no other app can replace the file before it is installed.
            final String dirPath = getContext().getCacheDir().getAbsolutePath();
            HttpUtil.download(url, dirPath, apkName,new HttpUtil.DownloadListener() {
                public void onProgress(int progress) {
                    SdkUtils.log("progress:" + String.valueOf(progress));
                    // Each report moves state to 2; for example, 42 shows 42% on the button and
                    // fills the bar to 42 of 100.
                    UpdateDialog.this.state = 2;
                    submitButton.setText("下载进度: " + progress + "%");
                    progressBar.setProgress(progress);
                }

                public void onError(Exception ex) {
                    // State 3 turns the next submit tap into the openUrl path.
                    UpdateDialog.this.state = 3;
                    submitButton.setText("失败，点击重试");
                    ex.printStackTrace();
                }

                public void onDownloaded(File file) {
                    UpdateDialog.this.state = 4;
                    submitButton.setText("开始安装");
                    progressBar.setProgress(100);
                    // The path is rebuilt from the same directory and name given to download, so
                    // it points at the downloaded file.
                    UpdateDialog.this.apkPath = dirPath + File.separator + apkName;
                    // Readable to the package installer, still writable only by this app.
                    file.setReadable(true, false);
                    if (UpdateDialog.this.apkPath != null) {
                        SdkUtils.installApk(UpdateDialog.this.getContext(), UpdateDialog.this.apkPath);
                    }
                }
            });
        } else {
            // No valid download address: close, so the splash goes on instead of waiting here.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the callback means it fires only once, even when dismiss is called again.
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
            this.dismissCallback = null;
        }
    }
}
