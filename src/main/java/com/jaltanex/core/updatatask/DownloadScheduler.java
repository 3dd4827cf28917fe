/*
 * Queues download jobs on one worker thread. Because each DownloadRunnable blocks until its job
 * ends, jobs run one at a time in submission order.
 */
package com.jaltanex.core.updatatask;

import android.text.TextUtils;

import com.jaltanex.core.db.CarDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadScheduler {

    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * 开始下载任务
     *
     * @param item        下载节点对象
     * @param listener    下载状态回调
     * @param downloadHook 下载前后的处理
     */
    public static void startDownload(DownloadItem item, DownloadListener listener, DownloadHook downloadHook) {
        // A null item or a missing URL or label is dropped silently; otherwise state 3 is saved
        // before queuing.
        if (item == null || TextUtils.isEmpty(item.getDownloadUrl()) ||
                TextUtils.isEmpty(item.getLabel())) {
            return;
        }
        CarDatabase.getInstance().saveOrUpdate(item.setDownloadState(3));
        executor.execute(new DownloadRunnable(item, listener, downloadHook));
    }
}
