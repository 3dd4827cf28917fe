/*
 * Resolves a car-data download address before the download and, afterwards, unpacks the saved .7z
 * archive and copies its cardb folder into the app data directory. doBefore swaps the item's
 * relative path for the real address from CarDataUpdater.fetchDownloadUrl. doAfter calls
 * unzipCarData and turns any thrown exception into false, which DownloadRunnable reports as an
 * error. unzipCarData deletes both the archive and the extraction folder on every exit, success or
 * failure.
 */
package com.jaltanex.core.updatatask;

import android.text.TextUtils;
import android.util.Log;

import com.jaltanex.archive.SyncUnzipper;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.R;
import com.jaltanex.core.utils.file.FileUtils;

import java.io.File;
import java.util.List;

import org.xutils.x;

/**
 * 用于解压车型文件,删除下载的压缩文件
 */
public class CarDataHook implements DownloadHook {
    public void unzipCarData(File carzipfile) throws Exception {
        // The archive name minus ".7z" becomes the folder, so tmp/1.5.7z unpacks into tmp/1.5/. A
        // stale folder is removed first so old files cannot pass the checks below.
        String unzipPath = carzipfile.getPath().replace(".7z", "") + "/";
        File unzipFile = new File(unzipPath);
        if (unzipFile.exists()) {
            FileUtils.deleteRecursive(unzipFile);
        }
        unzipFile.mkdir();
        Log.d(this.getClass().getName(), "toDo unzip: " + carzipfile + " unzipFile:" + unzipFile);
        boolean result = SyncUnzipper.extractSync(carzipfile.getAbsolutePath(), unzipFile.getPath());
        Log.d(this.getClass().getName(), "toDo end: " + result + " " + carzipfile + " unzipFile:" + unzipFile);
        if (!result) {
            carzipfile.delete(); //解压失败直接删除压缩包
            FileUtils.deleteRecursive(unzipFile); //解压失败删除解压目录
            throw new Exception(x.app().getString(R.string.download_msg_error));
        }
        //空文件判断
        List<File> fileList = FileUtils.listFilesRecursive(unzipFile.getPath());
        if (fileList == null || fileList.isEmpty()) {
            carzipfile.delete(); //解压结果为空直接删除压缩包
            FileUtils.deleteRecursive(unzipFile); //删除解压目录
            throw new Exception(x.app().getString(R.string.download_msg_error));
        }
        int count = 0;
        // Counts entries whose names start with data or license and stops at two; fewer than two
        // fails the archive.
        for (File f : fileList) {// 检查有没有data和license文件.
            if (f.getName().startsWith("data") || f.getName().startsWith("license")) {
                count++;
                if (count == 2) {
                    break;
                }
            }
        }
        if (2 != count) {
            carzipfile.delete();
            FileUtils.deleteRecursive(unzipFile);
            // This is thrown as a NullPointerException, but doAfter catches every Exception, so it
            // still only yields false.
            throw new NullPointerException(x.app().getString(R.string.download_msg_error) + "缺少文件:" + fileList);
        }

        File cardb = new File(unzipFile.getPath() + "/cardb/");
        if (!cardb.exists()) {
            carzipfile.delete();
            FileUtils.deleteRecursive(unzipFile);
            throw new Exception(x.app().getString(R.string.download_msg_error));
        }
        // 拷贝解压出来的cardb目录到数据目录下面
        System.out.println("copy file:" + cardb + "--" + cardb.exists());
        FileUtils.copyDir(unzipFile.getPath() + "/cardb/", FcarApplication.dataDir + "/cardb/");
        // 删除缓存文件.
        carzipfile.delete();
        FileUtils.deleteRecursive(unzipFile);
    }

    @Override
    public boolean doBefore(DownloadItem item) {
        // Region 2 is passed as is. A null or empty answer, including any network failure, makes
        // doBefore false, and the download never starts.
        String info = CarDataUpdater.fetchDownloadUrl(item.getDownloadUrl(), 2);
        Log.d(this.getClass().getName(), "doBefore: " + info);
        boolean result = false;
        if (!TextUtils.isEmpty(info)) {
            result = true;
            item.setDownloadUrl(info);
        }
        return result;
    }

    @Override
    public boolean doAfter(DownloadItem item) {
        boolean result = true;
        File file = new File(item.getSaveFilePath());
        try {
            unzipCarData(file);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
