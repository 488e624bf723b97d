/*
 * Runs an in-app upgrade: a notice dialog showing version and size, a progress dialog while the
 * APK downloads, then the system installer. checkUpdateInfo opens the notice, which starts a
 * thread that fetches the size; confirming opens the download dialog and starts a second thread
 * that writes the APK to saveFileName. Neither thread touches views: they set progress,
 * currentLength or fileLength and post codes to mHandler, which updates the dialogs and starts
 * installation on its own Looper thread. Both threads read getApkUrl(), so setApkUrl must be
 * called first.
 */
package com.brivitro.object.thread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 版本升级管理器
 */
public class UpdateManager {
    /* 下载进度更新 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;
    /**
     * Message code whose obj holds the APK size in megabytes as a Double.
     */
    private static final int FILE_SIZE = 3;
    private final String savePath = Environment.getExternalStorageDirectory() + "/object/";
    /**
     * The same fixed path is used for downloading and by both install methods, and each download
     * overwrites it.
     */
    private final String saveFileName = savePath + "android0706.apk";
    private ProgressBar mProgress;
    private TextView tv_progress;
    private TextView tv_speed;
    private TextView tv_version_size;
    private Context mContext;
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private String apkUrl;
    private Thread downLoadThread;
    private Thread size;
    /**
     * Set by the cancel button and checked at the end of each pass of the download loop.
     */
    private boolean interceptFlag = false;
    private int progress;
    /**
     * fileLength is in megabytes, while currentLength is in bytes.
     */
    private double fileLength;
    private double currentLength;
    /**
     * One or two decimals: 5 becomes "5.0" and 1.2345 becomes "1.23".
     */
    DecimalFormat df = new DecimalFormat("0.0#");
    /**
     * Returning true for the first BACK press consumes it, so together with setCancelable(false)
     * the back key cannot close these dialogs.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            /*如果返回事件触发*/
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo(String is_force, JSONObject versionObject) {
        boolean force = false;
        // Only the exact string "1" forces the update; null or any other value leaves it optional.
        if ("1".equals(is_force)) {
            force = true;
        }
        showNoticeDialog(force, versionObject);
    }

    private void showNoticeDialog(final boolean is_force, JSONObject versionObject) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alertdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String version = versionObject.optString("version");
        noticeDialog = builder.create();
        noticeDialog.show();
        noticeDialog.setOnKeyListener(keylistener);
        noticeDialog.setCancelable(false);
        // The custom layout is set on the window after show(), replacing the dialog's own content.
        noticeDialog.getWindow().setContentView(view);
        noticeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout line_ok = (LinearLayout) view.findViewById(R.id.line_ok);
        TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
        RelativeLayout rel_cancel = (RelativeLayout) view.findViewById(R.id.rel_cancel);
        View v_cancel = view.findViewById(R.id.v_cancel);
        // A forced update hides cancel and its divider; a weight sum of 1 lets the remaining
        // button fill the row.
        if (is_force) {
            line_ok.setWeightSum(1f);
            rel_cancel.setVisibility(View.GONE);
            v_cancel.setVisibility(View.GONE);
        } else {
            line_ok.setWeightSum(2f);
            rel_cancel.setVisibility(View.VISIBLE);
            v_cancel.setVisibility(View.VISIBLE);
        }
        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version_size = (TextView) view.findViewById(R.id.tv_version_size);
        // tv_version_size is assigned before the size thread starts, so it is set by the time
        // FILE_SIZE is handled.
        getFileSizeLoad();
        tv_version.setText("版本:v" + version);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*实现noticeDisplay对象取消的功能*/
                noticeDialog.dismiss();
                /*实现为强制更新APP只要退出，则其余界面就不显示*/
                if (is_force) {
                    // Declining a forced update closes all activities through AppManager.
                    AppManager.getAppManager().finishAllActivity();
                }

            }
        });
        TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                showDownloadDialog(is_force);
            }
        });
    }

    private void showDownloadDialog(final boolean is_force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);

        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        tv_speed = (TextView) v.findViewById(R.id.tv_speed);
        tv_progress = (TextView) v.findViewById(R.id.tv_progress);
        downloadDialog = builder.create();
        downloadDialog.show();
        downloadDialog.setOnKeyListener(keylistener);
        downloadDialog.setCancelable(false);
        downloadDialog.getWindow().setContentView(v);
        downloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /*取消下载*/
        RelativeLayout rl_cancel = (RelativeLayout) v.findViewById(R.id.rl_cancel);
        rl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                /*设置取消状态*/
                interceptFlag = true;
                if (is_force) {
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        });
        /*下载文件*/
        downloadApk();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(getApkUrl());
                LogUtils.e("下载地址", getApkUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // HttpURLConnection reports -1 when the server gives no length.
                double length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                // Bytes to megabytes: 5242880 becomes 5.0.
                fileLength = length / 1024 / 1024;
                File file = new File(savePath);
                if (!file.exists()) {
                    // mkdir creates only the last directory level.
                    file.mkdir();
                }
                String apkFile = saveFileName;
                File ApkFile = new File(apkFile);
                FileOutputStream fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    currentLength = count;
                    //计算进度条的当前位置
                    progress = (int) (((float) count / length) * 100);
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream, which ends the loop and posts DOWN_OVER to
                    // start installation.
                    if (numread <= 0) {
                        //下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);//点击取消就停止下载.

                fos.close();
                is.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };
    private Runnable fileSize = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(getApkUrl());
                LogUtils.e("下载地址", getApkUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Opens a connection only to read the header length; the body is never read.
                double length = conn.getContentLength();
                fileLength = length / 1024 / 1024;
                Message message = new Message();
                message.obj = fileLength;
                message.what = FILE_SIZE;
                mHandler.sendMessage(message);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    // Below 1048576 bytes (1 MB), progress shows in kilobytes, e.g. 524288 bytes
                    // gives "512.0kb/5.0MB". At or above that it shows megabytes, e.g. 2097152
                    // bytes gives "2.0MB/5.0MB".
                    if (currentLength < 1048576) {
                        tv_speed.setText(df.format(currentLength / 1024) + "kb/" + (df.format(fileLength)) + "MB");
                    } else {
                        tv_speed.setText(df.format(currentLength / 1024 / 1024) + "MB/" + df.format(fileLength) + "MB");
                    }
                    tv_progress.setText(progress + "%");
                    break;
                case DOWN_OVER:
                    if (Build.VERSION.SDK_INT >= 24) {
                        installApk7();
                    } else {
                        installApk6();
                    }
                    break;
                case FILE_SIZE:
                    // Unboxes the Double that the fileSize runnable put in obj.
                    double length = (Double) msg.obj;
                    tv_version_size.setText("版本大小:" + df.format(length) + "MB");
                    break;
                default:
                    break;
            }
        }
    };

    /*下载apk*/
    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /*获取文件大小*/
    private void getFileSizeLoad() {
        size = new Thread(fileSize);
        size.start();
    }

    /**
     * 适用6.0的安装程序
     */
    private void installApk6() {
        // 安装应用
        File apkfile = new File(saveFileName);
        if (apkfile.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(i);
            // The app's own process is ended right after the installer is launched.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 适用7.0的安装程序
     */
    public void installApk7() {
        // 安装应用
        File file = new File(saveFileName);
        if (file.exists()) {
            // The authority must match a FileProvider declared in the app's manifest, or
            // getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.brivitro.object.objectapk", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        }
    }
}
