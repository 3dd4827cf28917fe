/*
 * Common base for the app's activities. It applies the chosen locale to each activity's context,
 * registers every instance with SysApplication between onCreate and onDestroy, sets the title from
 * getTitleResId on resume, and tells LinkManager which activity is current. Subclasses open a
 * diagnosis by calling openCarByCarId, which looks up the car and picks its newest data folder. It
 * then hands that folder to launchCarDiag, which copies the language file and the car's native
 * library into place before starting CarDiagActivity.
 */
package com.jaltanex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltanex.LocaleContextWrapper;
import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.db.CarDatabase;
import com.jaltanex.core.db.CarInfo;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.FileUtils;
import com.jaltanex.core.tools.LanguageUtils;
import com.jaltanex.core.tools.StorageUtils;
import com.jaltanex.core.tools.SysApplication;
import com.jaltanex.core.vcimanager.service.LinkManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.IOUtil;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getTitleResId();

    protected abstract TextView getTitleView();

    protected void openCarByCarId(int carID) {
        // The id is turned into a string because the lookup takes a string key; a null result
        // means the car is not in the database.
        CarInfo carinfo = CarDatabase.getInstance().findCarInfoById("" + carID);
        System.out.println("CarInfo:" + carinfo);
        if (null == carinfo) {
            Toast.makeText(this, "Please upgrade the database to the settings interface first", Toast.LENGTH_SHORT).show();
        } else {
            File[] versionDirs = null;
            File dataDir = new File(carinfo.getCarDataPath());
            if (dataDir.exists()) {
                // Only subdirectories whose names start with "v" count as data versions.
                versionDirs = dataDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory() && file.getName().startsWith("v");
                    }
                });
            }
            if (null == versionDirs || versionDirs.length == 0) {
                Toast.makeText(this, "There have no data", Toast.LENGTH_SHORT).show();
            } else {
                // The newest version is matched by substring. For example, 2.5 matches a folder
                // named "v2.5". Because a float always prints with a decimal point, 3.0 looks for
                // "3.0". If no folder matches, the loop ends with i equal to the length and the
                // toast is shown.
                float latestVersion = CommonUtils.getLatestVersion(carinfo.getCarDataPath());
                int i = 0;
                for (i = 0; i < versionDirs.length; i++) {
                    System.out.println("gotoCarActivity" + versionDirs[i] + " " + latestVersion);
                    if (versionDirs[i].getName().contains("" + latestVersion)) {
                        break;
                    }
                }
                if (i >= versionDirs.length) {
                    Toast.makeText(this, "There have no data", Toast.LENGTH_SHORT).show();
                    return;
                }
                launchCarDiag(carinfo, versionDirs[i].getName(), "");
                return;
            }
            // Reached only when no version folder exists, because the other branch returns; it
            // parses the car id and prints it.
            int carId = Integer.valueOf(carinfo.getCarID());
            System.out.println("carID:" + carId);
        }
    }

    //跳转到诊断界面
    protected void launchCarDiag(CarInfo carInfo, String version, String vin) {
        // The language file lives under the sys path in a folder named by the token. It is copied
        // from assets only when absent, so an existing copy is never refreshed.
        String token = StorageUtils.getToken();
        String langFileName = token + "/langstr.xml";
        File structsFile = new File(StorageUtils.getSysPath() + "/" + langFileName);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            if (!structsFile.exists()) {
                FileUtils.ensureFile(structsFile);
                in = getAssets().open("language/" + langFileName);
                out = new FileOutputStream(structsFile);
                IOUtil.copy(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A file left empty or partial would never be copied again.
            structsFile.delete();
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(out);
        }

        //复制对应车型的library 到 so 文件
        String srcSo = carInfo.getCarDataPath() + "/" + version;
        // The chosen library overwrites libprogram.so in the app's private data directory; the
        // doubled slashes still resolve as single separators. CommonUtils.isCpu64Bit decides which
        // of the two files is copied.
        String dstSo = "//data//data//" + getPackageName() + "//libprogram.so";
        String fileName;
        if (CommonUtils.isCpu64Bit()) {
            fileName = "/libprogram_v8.so";
        } else {
            fileName = "/libprogram_f7s.so";
        }
        Log.d(getClass().getName(), "gotoSDLActivity: " + srcSo + fileName);
        FileUtil.copy(srcSo + fileName, dstSo);

        //車型資料大小寫轉換
        try {
            File srcDir = new File(srcSo);
            if (srcDir.exists()) {
                // A RuntimeException while renaming is logged, and the launch continues.
                com.jaltanex.core.utils.file.FileUtils.lowerCaseNames(srcSo);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        // The extras are looked up by these exact key strings, so spellings such as "verison" and
        // "blutooth" must stay unchanged wherever they are read.
        Intent intent = new Intent(this, CarDiagActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("carInfo", carInfo);
        intent.putExtra("bundle", bundle);
        intent.putExtra("verison", version);
        intent.putExtra("mConnectMode", "blutooth");
        intent.putExtra("mLogName", "");
        intent.putExtra("vin", vin);

        // Falls back to the first entry of LANGUAGE_CODES when no language has been stored.
        intent.putExtra("language", SharedPrefs.get(BaseActivity.this, "current_language", CommonUtils.LANGUAGE_CODES[0]).toString());
        intent.putExtra("logSave", "true");
        File logDir = new File(FcarApplication.logDir);

        if (!logDir.exists()) {
            boolean mkdir = logDir.mkdirs();
            if (!mkdir) {
                try {
                    Runtime.getRuntime().exec("chmod 777 " + logDir.getAbsolutePath());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // REORDER_TO_FRONT brings an existing CarDiagActivity forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is handled as in MyApplication: a wrapped context from N upward, otherwise
        // the locale is set after attaching.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, LanguageUtils.toLocale(LanguageUtils.getCurrentLanguage())));
        } else {
            super.attachBaseContext(newBase);
            CommonUtils.setAppLocale(getApplicationContext(), FcarApplication.language);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinkManager.setActivity(this);
        // The title is set only when the subclass supplies both a view and a positive resource id,
        // so returning 0 or null skips it.
        if (null != getTitleView() && getTitleResId() > 0) {
            getTitleView().setText(getTitleResId());
        }
    }
}
