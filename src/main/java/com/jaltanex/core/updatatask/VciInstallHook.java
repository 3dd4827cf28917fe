/*
 * Flashes downloaded VCI firmware after the download, choosing MiniVciInstaller or VciInstaller by
 * the minibin flag; any installer exception makes doAfter return false.
 */
package com.jaltanex.core.updatatask;

import com.jaltanex.core.prefs.SharedPrefs;

import java.io.File;

public class VciInstallHook implements DownloadHook {
    @Override
    public boolean doBefore(DownloadItem item) {
        return true;
    }

    @Override
    public boolean doAfter(DownloadItem item) {
        boolean result = true;
        File file = new File(item.getSaveFilePath());
        try {
            if (SharedPrefs.isMinibinMachine()) {
                MiniVciInstaller miniVciInstaller = new MiniVciInstaller();
                miniVciInstaller.installFile(file);
            } else {
                VciInstaller vciInstaller = new VciInstaller();
                vciInstaller.installFile(file);
            }
        } catch (Exception e) {
            // Installer failures arrive as exceptions, which DownloadRunnable then reports through
            // onError.
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
