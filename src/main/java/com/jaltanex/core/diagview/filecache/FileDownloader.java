/*
 * Downloads one file for a car into a temporary folder and checks it against a checksum from the
 * server, while a modal progress dialog shows how far it has got. After construction on the main
 * thread, startDownload clears any old copy and, if the network is up, posts status 1. postStatus
 * is the one dispatcher for every step: 1 fetches the expected checksum, 2 downloads, 6 updates
 * the percentage, and 3 or 5 report to CarDiagFragment.currentFragment and close the dialog.
 * Network waits and hashing run on plain threads, and every stage draws on one shared retry
 * counter.
 */
package com.jaltanex.core.diagview.filecache;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltanex.core.AppResources;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.diagview.CarDiagFragment;
import com.jaltanex.core.tools.FileLogger;
import com.jaltanex.core.utils.NetworkUtils;
import com.jaltanex.core.vcimanager.service.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FileDownloader {

    private static final String CHECK_URL = "http://203.0.113.3/online/kmskey?sn=%s&file=%s&car=%s";
    private static final String FILE_URL = "http://203.0.113.3/online/kmsfls?sn=%s&file=%s&car=%s";

    private String startMessage;
    private String serialNumber; // 序列号
    private String fileName; // 文件名
    private String carName;
    private File targetFile; // 下载完成后保存的文件
    /**
     * The checksum string the server returned. downloadFile compares it exactly with computeMd5's
     * "hex:length" string, so it must use the same lowercase form and length suffix.
     */
    private String checkMd5; // 从网络得到的MD5
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * One budget shared by the checksum request, the download and the verification, and each
     * failure spends one. Starting at 6, the post-decrement test lets six retries through, each
     * after a 5 s wait, and the seventh failure posts status 3.
     */
    private int retriesLeft;// 重试次数
    /**
     * Written by the download progress callback and read later by the posted status-6 runnable.
     */
    private int progressPercent;

    /**
     * Static, so each new FileDownloader replaces the client that every instance uses.
     */
    private static FinalHttp httpClient;


    /**
     * Builds the ProgressDialog and shows it at once, so this must be called on the main thread.
     * No network work starts until startDownload.
     */
    public FileDownloader(Context context, String fileName, String carName) {
        httpClient = new FinalHttp();
        httpClient.configTimeout(30000);
        httpClient.configCharset("iso-8859-1");
        retriesLeft = 6;
        this.fileName = fileName;
        this.carName = carName;
        serialNumber = FcarApplication.serialNumber;
        this.context = context;
        startMessage = context.getResources().getString(AppResources.StringRes.update_download_start);
        targetFile = new File(LocalFiles.TMP_DIR + this.carName + "/" + fileName);
        // 显示进度条
        progressDialog = new ProgressDialog(context, 0);
        progressDialog.setMessage(startMessage);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 获取文件MD5
     */
    private String computeMd5(File file) {
        // Hashes the whole file and returns the lowercase hex digest with spaces removed, followed
        // by ":" and the byte length. For example, a 2048-byte file gives 32 hex digits then
        // ":2048". Any exception leaves the result null, which downloadFile treats as a mismatch.
        MessageDigest md = null;
        InputStream fis = null;
        String md5 = null;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] dataBytes = new byte[1024];
            int nread = 0;
            while ((nread = fis.read(dataBytes)) > 0) {
                md.update(dataBytes, 0, nread);
            }
            fis.close();
            byte[] mdDigest = md.digest();
            md5 = HexUtils.toHex(mdDigest).replaceAll(" ", "").toLowerCase();
            md5 += ":" + file.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Called from a request's onFailure on the main thread: the wait before a retry runs on its
     * own thread, then retryStatus is posted, or 3 once no retries are left.
     */
    private void retryLater(final int retryStatus) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 重试
                if (retriesLeft-- > 0) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    postStatus(retryStatus);
                } else {
                    postStatus(3);
                }
            }
        }).start();
    }

    /**
     * Routes every state change through a Handler on the main looper, so the dialog, the HTTP
     * calls and the fragment callback run on the main thread whichever worker thread posts.
     */
    private void postStatus(final int status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case 1: // 获取MD5
                        progressDialog.setMessage(startMessage);
                        fetchMd5FromNet();
                        break;
                    case 2: // 下载文件
                        downloadFile();
                        break;
                    case 3: // 失败
                        // Shared failure exit, reached when there is no network at start or the
                        // retry budget is spent. The fragment receives -2.
                        CarDiagFragment.currentFragment.ecuFileDownLoadCallback(-2);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 4:
                        CarDiagFragment.currentFragment.ecuFileDownLoadCallback(-1);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 5: // 完成
                        // Success reports 0 only after the checksum matched and, for non-XML
                        // files, the header was written.
                        CarDiagFragment.currentFragment.ecuFileDownLoadCallback(0);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 6: // 下载进度
                        progressDialog.setMessage(startMessage + "  " + progressPercent + "%");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void fetchMd5FromNet() {
        // 发送获取md5的请求
        String uri = String.format(CHECK_URL, serialNumber, fileName.substring(1), carName);
        FileLogger.error("getMd5FromNet", "fileName=" + fileName);
        FileLogger.error("getMd5FromNet", "carName=" + carName);
        FileLogger.error("getMd5FromNet", "CHECK_URL=" + CHECK_URL);
        FileLogger.error("getMd5FromNet", "uri=" + uri);
        httpClient.get(uri, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(final String content) {
                super.onSuccess(content);
                // The retry path sleeps, so the check runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A bare 32-character MD5 is not accepted; only a longer reply, such as
                        // the hex-plus-length form computeMd5 produces, is kept. Shorter replies
                        // count as a failed attempt.
                        if (content.length() > 32) {
                            checkMd5 = content;
                            postStatus(2);
                        } else {
                            if (retriesLeft-- > 0) {
                                // 重试
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                postStatus(1);
                            } else {
                                postStatus(3);
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Retries the checksum request after the shared wait, or ends with status 3.
                retryLater(1);
            }
        });
    }

    private void downloadFile() {
        // 下载文件
        String uri = String.format(FILE_URL, this.serialNumber, this.fileName.substring(1), this.carName);
        FileLogger.error("getFile", uri);
        String target = targetFile.getAbsolutePath();
        httpClient.download(uri, target, true, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // Hashing the finished file can take time, so it runs on its own thread and only
                // posts the outcome.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 比较下载的文件MD5和服务器上MD5
                        final String md5 = computeMd5(targetFile);
                        FileLogger.error("getFile", "md5 = " + md5);
                        FileLogger.error("getFile", "checkStr = " + checkMd5);
                        if (md5 != null && md5.equals(checkMd5)) {
                            // XML files are kept as downloaded; other files get the header that
                            // LocalFiles.isFileValid later checks.
                            if (!targetFile.getAbsolutePath().endsWith(".xml")) {
                                LocalFiles.writeMd5Header(targetFile);
                            }
                            postStatus(5);
                        } else {
                            if (retriesLeft-- > 0) {
                                // 重试: the download resumes onto an existing file, so the copy
                                // that failed the check goes first.
                                targetFile.delete();
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A failed check restarts at status 1, so the expected checksum is
                                // fetched again before the next download.
                                postStatus(1);
                            } else {
                                postStatus(3);
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                progressDialog.dismiss();
                // Retries only the download, reusing the checksum already held, or ends with
                // status 3.
                retryLater(2);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // For example, current 500 of count 2000 gives 25, shown as the start message, two
                // spaces and "25%".
                progressPercent = (int) (current * 100 / count);
                postStatus(6);
            }
        });
    }

    /**
     * Call after construction. Deleting the old copy and creating parent folders happen off the
     * main thread, before the first request is posted.
     */
    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.getParentFile().mkdirs(); // 创建路径
                // With no connection it fails at once with status 3 and spends no retries.
                if (!NetworkUtils.isConnected(context)) {
                    postStatus(3);
                } else {
                    postStatus(1);
                }
            }
        }).start();
    }
}
