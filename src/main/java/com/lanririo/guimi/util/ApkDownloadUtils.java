/*
 * Downloads an APK from the URL set in downloadUrl and, once the file is on disk, opens the system
 * package installer for it. startDownload names the target file after the last URL segment, places
 * it in the DCIM directory and runs a FileDownloader task. The task's listener pushes progress
 * into upgradeDialog and posts the result to downloadHandler, which runs on the main looper and
 * either shows a failure toast or calls installApk. isDownloading blocks a second download until
 * completed or error clears it. downloadUrl must be set before startDownload is called, or the
 * call does nothing.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.ui.widget.XAAUpgradeDialog;

import java.io.File;

public class ApkDownloadUtils {

    public static String downloadUrl = "";
    /**
     * Set just before the task starts and cleared only in completed or error, so a pause or
     * warning leaves it set.
     */
    private static boolean isDownloading = false;
    /** the upgrade prompt that shows the download's progress, if one is open */
    public static XAAUpgradeDialog upgradeDialog;

    public static void startDownload() {
        if(isDownloading || TextUtils.isEmpty(downloadUrl))
            return;

        //建立一个新的下载
        String[] urlArray = downloadUrl.split("/");
        // String.split drops trailing empty strings, so for a URL ending in "/" the name comes
        // from the segment before the slash.
        String fileName = urlArray[urlArray.length - 1];
        String filePath = FileStorageUtils.getDcimDir().getPath() + "/" + fileName;
        File file = new File(filePath);
        // An earlier file with the same name is deleted so that the task writes a fresh copy.
        if(file.exists())
            file.delete();
        isDownloading = true;
        // setup with the application context runs on every call, before getImpl is used.
        FileDownloader.setup(GuimiApplication.getInstance());
        FileDownloader.getImpl().create(downloadUrl)
                .setPath(filePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("sss", "download soFarBytes="+soFarBytes+",totalBytes="+totalBytes);
                        // The product is computed as a long so large sizes don't overflow int:
                        // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50. A
                        // totalBytes of zero or less skips the update, which also avoids dividing
                        // by zero.
                        if (upgradeDialog != null && totalBytes > 0) upgradeDialog.updateProgressBar((int) (100L * soFarBytes / totalBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The path travels in msg.obj with what 0, so installation happens on the
                        // main thread.
                        Message msg = downloadHandler.obtainMessage(0, filePath);
                        downloadHandler.sendMessage(msg);
                        isDownloading = false;
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // what -1 selects the failure toast in downloadHandler.
                        downloadHandler.sendEmptyMessage(-1);
                        isDownloading = false;
                        e.printStackTrace();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }


    /**
     * Bound to the main looper, so the toast and startActivity run on the UI thread whatever
     * thread the listener callbacks use.
     */
    static Handler downloadHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    ToastUtil.show(GuimiApplication.getInstance(), "下载失败");
                    break;
                case 0:
                    String filePath = msg.obj.toString();
                    installApk(GuimiApplication.getInstance(), filePath);
                    break;
            }
        }
    };

    /**
     * Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK is needed because the caller
     * passes the application context rather than an activity.
     */
    private static void installApk(Context context, String fileName) {
        File apk = new File(fileName);
        if (apk.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(GuimiApplication.getInstance(), Define.fileProviderAuthority, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }
}
