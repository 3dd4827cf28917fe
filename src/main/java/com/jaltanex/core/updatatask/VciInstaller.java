/*
 * Flashes non-mini VCI firmware through F6MachineUpdater. A zero result records
 * hard_service_version as hard_version; any other result deletes the file and throws.
 */
package com.jaltanex.core.updatatask;

import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.vcimanager.service.F6MachineUpdater;

import java.io.File;

import org.xutils.x;

public class VciInstaller {
    private String tag = "InstallVCI";

    public void installFile(File file) throws Exception {
        String destFile = file.getAbsolutePath();
        // Defaults to v1.0 when no server version was saved.
        String hard_version = (String) SharedPrefs.get(x.app(), "hard_service_version", "v1.0");
        int errorcode = F6MachineUpdater.updateMachine(destFile);
        if (errorcode != 0) {
            file.delete();
            throw new Exception("update fail");
        }
        SharedPrefs.put(x.app(), "hard_version", hard_version);
    }
}
