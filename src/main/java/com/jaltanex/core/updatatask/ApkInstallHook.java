/*
 * Installs a downloaded APK: nothing runs before the download, and afterwards the saved file goes
 * to ApkInstaller, always reporting success.
 */
package com.jaltanex.core.updatatask;

import com.jaltanex.core.tools.ApkInstaller;

import java.io.File;

public class ApkInstallHook implements DownloadHook {
    @Override
    public boolean doBefore(DownloadItem item) {
        return true;
    }

    @Override
    public boolean doAfter(DownloadItem item) {
        ApkInstaller.install(new File(item.getSaveFilePath()), "com.jaltanex.fileProvider");
        return true;
    }
}
