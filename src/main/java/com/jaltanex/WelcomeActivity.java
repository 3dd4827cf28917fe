/*
 * Splash screen that, once the storage and location permissions are granted, runs one-time setup
 * on a background thread, then opens MainActivity and closes itself. The thread clears the
 * download table, stores the serial code and a false sysUnitSave flag, and passes the serial
 * number and language to the native library. It also creates the data folders before switching
 * back to the UI thread. If the activity was relaunched only to bring its task forward, it
 * finishes at once without repeating setup.
 */
package com.jaltanex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.jaltanex.activity.BaseActivity;
import com.jaltanex.activity.MainActivity;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.db.CarDatabase;
import com.jaltanex.core.jni.SDLjni;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.StoragePaths;
import com.jaltanex.core.updatatask.DownloadItem;
import com.jaltanex.core.utils.file.FileUtils;
import com.jaltanex.permission.PermissionHelper;

import java.io.File;

public class WelcomeActivity extends BaseActivity {

    /**
     * Database and file work run off the UI thread; navigation is posted back to the UI thread
     * only after every folder has been created, so MainActivity never opens before they exist.
     */
    private Thread initThread = new Thread() {
        @Override
        public void run() {
            super.run();
            CarDatabase.getInstance().dropTable(DownloadItem.class);
            SharedPrefs.put(WelcomeActivity.this, "serial_code", FcarApplication.serialNumber);

            SharedPrefs.put(WelcomeActivity.this, "sysUnitSave", false);


            SDLjni.setSerialNum(FcarApplication.serialNumber);
            SDLjni.setCurrentLang(FcarApplication.language);
            FcarApplication.getInstance().initAppState();
            //储存卡下面的必须目录
            FileUtils.createEntry(new File(FcarApplication.dataDir), ".nomedia", 0);
            FileUtils.mkdirRecursive(new File(FcarApplication.dataDir + "/sys/en/"));
            FileUtils.mkdirRecursive(new File(FcarApplication.cardDbDir));
            //log保存目录初始化
            FileUtils.mkdirRecursive(new File(StoragePaths.PIC_LOG_DIR + "en/"));
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                WelcomeActivity.this.finish();
            }
          });
        }
    };


    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed, so the splash closes
        // instead of running setup a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_welcome);

            TextView versionTv = findViewById(R.id.welcome_version);
            try {
                versionTv.setText(CommonUtils.getVersionName(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When any permission is missing, setup is deferred until onRequestPermissionsResult
            // is called.
            if (!PermissionHelper.hasPermissions((Context) this)) {
                PermissionHelper.requestPermissionsIfMissing(this, 4096);
            } else {
                initThread.start();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup starts whatever the user answered; neither the request code nor the grant results
        // are checked.
        initThread.start();
    }
}
