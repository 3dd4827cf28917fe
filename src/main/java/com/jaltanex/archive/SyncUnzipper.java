/*
 * Turns the callback-based 7z extraction into a blocking call by polling a flag until the finish
 * or cancel callback clears it.
 */
package com.jaltanex.archive;

import android.util.Log;

import com.jaltanex.core.tools.CommonUtils;

/**
 * 方便外部直接调用，同步解压zip
 */
public final class SyncUnzipper {

    private static String tag = "fcar7z";
    /**
     * These are static and so shared by every call; they are volatile because the callbacks set
     * them on the main thread while the caller's thread polls them.
     */
    private static volatile boolean success = false;
    private static volatile boolean busy = false;

    /**
     * 同步解压zip到指定目录
     * @param fileName 待解压的zip文件路径
     * @param targetDir 解压目标路径
     * @return 解压成功true, 解压失败false
     */
    public static boolean extractSync(String fileName, String targetDir) {
        success = false;
        busy = true;
        // The callbacks are posted to the main looper, so this must run off the main thread, or
        // busy would never clear.
        Un7zTools.extract(fileName, targetDir, new Un7zTools.ExtractCallback() {
            @Override
            public void onStart() {
                busy = true;
            }

            @Override
            public void onFinish(int result) {
                success = result == 0;
                busy = false;
            }

            @Override
            public void onProgress(long current, long count) {
                busy = true;
            }

            @Override
            public void onCancel() {
                Log.d(this.getClass().getName(), "onCancel: ");
                success = false;
                busy = false;
            }
        });
        while (busy) {
            CommonUtils.sleepQuietly(500L);
        }
        return success;
    }

}
