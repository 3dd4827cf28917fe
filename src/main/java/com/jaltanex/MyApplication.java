/*
 * Sets up the process-wide application state. Before any context is used, attachBaseContext picks
 * the UI language from the saved list and applies that locale to the base context. onCreate then
 * initialises the xUtils library, the storage paths and crash logging to a file under dataRoot,
 * hands the serial number to the native library, and starts LinkService and the Bluetooth adapter.
 * The inherited language and serialNumber fields are static state that WelcomeActivity and the
 * activities read later. attachBaseContext runs before onCreate, so the language is settled before
 * any setup that reads it.
 */
package com.jaltanex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.crash.CrashHandler;
import com.jaltanex.core.crash.FileCrashHandler;
import com.jaltanex.core.jni.SDLjni;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.StoragePaths;
import com.jaltanex.core.tools.StorageUtils;
import com.jaltanex.core.tools.LanguageUtils;
import com.jaltanex.core.utils.file.FileUtils;
import com.jaltanex.core.vcimanager.service.BluetoothLink;
import com.jaltanex.core.vcimanager.service.LinkService;

import java.util.List;

import org.xutils.x;

public class MyApplication extends FcarApplication {

    /**
     * Read once when the class loads, and dataRoot is built from it, so both reflect the external
     * storage directory at that moment.
     */
    public static String storageRoot2 = Environment.getExternalStorageDirectory().getPath();

    public static String dataRoot = storageRoot2 + "/data";

    public static int getVersionCode() {
        return 43;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 获取mContext，工具类中的方法可以调用
        if (StorageUtils.getContext() == null) {
            // Only the first context is stored, so a later attach does not replace it.
            StorageUtils.setContext(newBase);
        }
        // 保存可用语言
        LanguageUtils.saveSupportLanguages("en", "es");
        List<String> supportLanguage = LanguageUtils.getSupportLanguages();
        // 优先使用已经设置的语言
        String current = LanguageUtils.getCurrentLanguage();
        // A saved language wins only if it is in the supported list; otherwise the first entry is
        // used, e.g. if the list comes back as [en, es], a saved "fr" or no saved value yields
        // "en".
        if(null != current && supportLanguage.contains(current)){
            language = current;
        }else {
            // 找不到，使用首选语言
            language = supportLanguage.get(0);
        }
        // 设置当前语言
        LanguageUtils.setLanguage(language);
        // From Android N the locale is applied by wrapping the context before it is attached;
        // older versions attach the raw context first and then set the locale on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageUtils.toLocale(LanguageUtils.getCurrentLanguage())));
        } else {
            super.attachBaseContext(newBase);

            CommonUtils.setAppLocale(newBase, language);
        }
    }

    @Override
    protected void initLanguage() {
        // Despite the method name, this override only creates the four StoragePaths working
        // directories.
        FileUtils.createDir(StoragePaths.TMP_DIR);
        FileUtils.createDir(StoragePaths.CARDB_DIR);
        FileUtils.createDir(StoragePaths.LOG_DIR);
        FileUtils.createDir(StoragePaths.SYS_DIR);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 重新应用当前语言
        LanguageUtils.setLanguage(LanguageUtils.getCurrentLanguage());
        // The stored language is reapplied before the superclass processes the new configuration.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate runs, so base setup sees this value; the same value is later
        // passed to SDLjni.
        serialNumber="SERIAL_NUMBER_PLACEHOLDER";
        Log.d(getClass().getName(), "onCreate ----------1111111");
        super.onCreate();
        //初始化Xutil
        x.Ext.init(this);
        // 是否输出debug
        x.Ext.setDebug(true);
        Log.d(getClass().getName(), "onCreate ----------22222222");
        // The crash handler gets a file callback that writes under dataRoot/log/; StorageUtils is
        // initialised in between with the same data directory.
        CrashHandler handler = CrashHandler.getInstance(getApplicationContext());
        StorageUtils.init(this, "SERIAL_NUMBER_PLACEHOLDER", Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/");
        FileCrashHandler fileCrashHandler = new FileCrashHandler(this, dataRoot + "/log/");
        handler.setCallback(fileCrashHandler);
        SharedPrefs.get(x.app(), "sysUnitSave", false);
        Log.d(getClass().getName(), "onCreate ----------33333333");
        SDLjni.setSerialNum(serialNumber);
        Log.d(getClass().getName(), "onCreate ----------4444444444");
        // Kept in a static field so the same service intent can be reached outside this instance.
        serviceIntent = new Intent(this, LinkService.class);
        startService(serviceIntent);
        BluetoothLink.getInstance(this).enableAdapter();
    }
    static public Intent serviceIntent = null;
}
