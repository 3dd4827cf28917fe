/*
 * Runs one download job on the scheduler's thread and keeps its state in CarDatabase from start to
 * install. run first checks the saved record for the label to skip finished work. It then lets the
 * hook approve or rewrite the item, starts an asynchronous xUtils download and blocks until the
 * callback reports a final state. The callback moves the state through setState and, after a
 * successful download, runs the hook's doAfter in the background.
 */
package com.jaltanex.core.updatatask;

import android.util.Log;

import com.jaltanex.core.db.CarDatabase;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

class DownloadRunnable implements Runnable {

    private DownloadItem item;
    private DownloadListener listener;
    private DownloadHook hook;
    private CarDatabase database = CarDatabase.getInstance();
    private DownloadCallback callback;
    // The last state this download set; the wait reads it, so a state the screen writes back
    // into the item afterwards does not keep the wait going.
    private volatile int lastState;

    DownloadRunnable(DownloadItem item, DownloadListener listener, DownloadHook downloadHook) {
        this.item = item;
        this.listener = listener;
        this.hook = downloadHook;
    }

    /**
     * 设置下载状态以及保存数据库
     *
     * @param state 下载状态
     */
    private void setState(int state) {
        // Every state change goes both to lastState, which the wait loop polls, and to the
        // database, so each progress tick also costs one saveOrUpdate.
        lastState = state;
        item.setDownloadState(state);
        database.saveOrUpdate(item);
    }

    @Override
    public void run() {
        // A saved record with state 7 means the install already finished. The listener hears
        // onInstalled and the record is deleted, so a later request for the same label downloads
        // again.
        DownloadItem downloadItem = database.findDownloadItem(item.getLabel());
        if (downloadItem != null) {
            if (downloadItem.getDownloadState() == 7) {
                if (listener != null) {
                    listener.onInstalled(item.getLabel());
                }
                database.delete(downloadItem);
                return;
            } else if (downloadItem.getDownloadState() == 6) {
                //下载历史是完成，且文件存在，就不下载了，走安装
                if (new File(item.getSaveFilePath()).exists()
                        && hook != null
                        && hook.doAfter(item)) {
                    // Reached only when the record shows state 6, the file is still on disk and
                    // doAfter succeeded. If any of these fails, the job falls through and
                    // downloads again.
                    setState(7);
                    if (listener != null) {
                        listener.onInstalled(item.getLabel());
                    }
                    return;
                }
            }
            //沿用数据库中的ID
            item.setId(downloadItem.getId());
        }
        // With no hook, the download starts directly. doBefore may also rewrite the download URL
        // before it is read just below.
        if (hook == null || hook.doBefore(item)) {
            RequestParams params = new RequestParams(item.getDownloadUrl());
            params.setSaveFilePath(item.getSaveFilePath());
            params.setAutoRename(item.isAutoRename());
            params.setMaxRetryCount(item.getRetryCount());
            callback = new DownloadCallback();

            // get returns at once. The loop below keeps this thread, and with it the single-thread
            // scheduler, busy until the job ends, polling lastState every 100 ms. An interrupt is
            // logged and the wait continues.
            x.http().get(params, callback);
            //等待任务结束
            while (true) {
                int state = lastState;
                if (state == 7) {
                    break;
                }
                if (state == 5) {
                    break;
                }
                if (state == 4) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            setState(4);
            if (listener != null) {
                listener.onError(item.getLabel(), new Throwable("doBefore error"), false);
            }
        }
    }

    /**
     * Translates xUtils download events into states and listener calls. isCancelled always answers
     * false, and cancel only notifies the listener without changing the state.
     */
    private class DownloadCallback implements Callback.Cancelable, Callback.ProgressCallback<File> {

        @Override
        public void cancel() {
            Log.d(this.getClass().getName(), "cancel: ");
            if (listener != null) {
                listener.onCancel(item.getLabel());
            }
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            Log.d(this.getClass().getName(), "onCancelled: " + e.getMessage());
            setState(0);
            if (listener != null) {
                listener.onCancelled(item.getLabel());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            Log.e(this.getClass().getName(), "onError: " + throwable.getMessage(), throwable);
            setState(4);
            if (listener != null) {
                listener.onError(item.getLabel(), throwable, isOnCallback);
            }
        }

        @Override
        public void onFinished() {
            Log.d(this.getClass().getName(), "onFinished: ");
            if (listener != null) {
                listener.onFinished(item.getLabel());
            }
        }

        public void onInstallSuccess() {
            Log.d(this.getClass().getName(), "onInstallSuccess: ");
            setState(7);
            if (listener != null) {
                listener.onInstalled(item.getLabel());
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            Log.d(this.getClass().getName(), "onLoading: " + total + " " + current);
            item.setFileSize(total).setDownSize(current);
            // State 8 is written on every progress tick together with the sizes, so the saved
            // record always holds the latest byte counts.
            setState(8);
            if (listener != null) {
                listener.onLoading(item.getLabel(), total, current, isDownloading);
            }
        }

        @Override
        public void onStarted() {
            Log.d(this.getClass().getName(), "onStarted: ");
            setState(2);
            if (listener != null) {
                listener.onStarted(item.getLabel());
            }
        }

        @Override
        public void onSuccess(File file) {
            Log.d(this.getClass().getName(), "onSuccess: " + file);
            // State 6 is saved before the install runs, so a record left at 6 lets run reuse the
            // file instead of downloading again.
            setState(6);
            if (listener != null) {
                listener.onSuccess(item.getLabel(), file);
            }
            // doAfter runs as a separate xUtils task. Its outcome sets 7 or 4, either of which
            // ends the wait in run.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    if (hook == null || hook.doAfter(item)) {
                        onInstallSuccess();
                    } else {
                        onError(new Exception("doAfter error"), false);
                    }
                }
            });
        }


        @Override
        public void onWaiting() {
            Log.d(this.getClass().getName(), "onWaiting: ");
            setState(3);
            if (listener != null) {
                listener.onWaiting(item.getLabel());
            }
        }
    }

}
