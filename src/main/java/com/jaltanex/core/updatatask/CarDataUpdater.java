/*
 * Asks the update servers what needs downloading: a newer app package, newer device firmware and
 * newer car data. Every request runs synchronously through xUtils on the caller's thread, and
 * every failure is logged and swallowed, so callers see only null or false. Car data takes two
 * calls in a fixed order through loadCarInfos. The menu call stores the product path in
 * carFilePath, the versions call builds each download path from it, and buildCarInfos compares
 * server versions with the local database and attaches DownloadItems. The serial sent with
 * requests comes from a test file when present, else from the user id.
 */
package com.jaltanex.core.updatatask;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.db.CarDatabase;
import com.jaltanex.core.db.CarInfo;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.tools.StorageUtils;
import com.jaltanex.core.vcimanager.service.LinkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.IOUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarDataUpdater {
    /**
     * Set by applyCarMenu and read by parseCarVersions; it stays empty, or keeps the last value,
     * when the menu call fails.
     */
    static private String carFilePath = "";

    //检查APK下载地址
    public static ApkAndVCIInfoBean checkApkUpdate(int fileapp) {
        // Returns the parsed server answer only when it reports success and its filever, read as a
        // long, exceeds this app's version code, e.g. 105 against 104. An equal or lower version,
        // a non-numeric filever or any error gives null.
        ApkAndVCIInfoBean apkAndVCIInfoBean = null;
        RequestParams params = new RequestParams( "http://updates.example/file/downfile/get");
        params.addParameter("fileapp", fileapp);
        params.addParameter("sn", getSerialNumber(false));
        params.addParameter("langid", "2"); //固定参数
        try {
            Log.d("CheckApkVersion", "checkAPkNewVersion: " + params);
            String result = x.http().getSync(params, String.class);
            Log.d("CheckApkVersion", "checkAPkNewVersion:"+result);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            ApkAndVCIInfoBean parsedBean = gson.fromJson(result,ApkAndVCIInfoBean.class);
            Log.d("CheckApkVersion", "checkAPkNewVersion:"+parsedBean);
            if (parsedBean.isSuccess()) {
                //返回的版本号大于当前版本号才返回对象
                if (Long.valueOf(parsedBean.getData().getFilever()) > CommonUtils.getVersionCode(x.app())) {
                    apkAndVCIInfoBean = parsedBean;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return apkAndVCIInfoBean;
    }

    /**
     * Turns a relative car-data path into a download address. It returns the data field when
     * success is true, otherwise null, and also null when the request or the JSON parsing fails.
     */
    public static String fetchDownloadUrl(String url, int region) {
        String info = null;
        RequestParams params = new RequestParams("http://vehicle-data.example/carappapi/carkind/getdownloadurl");
        params.addParameter("path", url);
        params.addParameter("region", region);
        try {
            String result = x.http().getSync(params, String.class);
            JSONObject jo = new JSONObject(result);
            if (jo.getBoolean("success")) {
                info = jo.getString("data");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Prefers the contents of the test serial file. Only when that is null or empty does it fall
     * back to the user id, encoded through CommonUtils when isEncode is true.
     */
    private static String getSerialNumber(boolean isEncode) {
        String serialNumber = readTestSerial();
        //测试序列号为空时，取用户id
        if (TextUtils.isEmpty(serialNumber)) {
            if (isEncode)
                serialNumber = CommonUtils.encodeParam(StorageUtils.getUserId());
            else
                serialNumber = StorageUtils.getUserId();
        }
        return serialNumber;
    }

    private static List<CarInfo> buildCarInfos(List<CarVersionItem> carVersionItems) {
        // A null or empty list yields null, while a list with nothing newer yields an empty list,
        // so callers must handle both.
        if (carVersionItems == null || carVersionItems.isEmpty()) {
            return null;
        }
        // Groups the server versions by data path so that each path is judged once.
        Map<String, List<CarVersionItem>> carVersionItemMap = new HashMap<>();
        for (CarVersionItem carVersionItem : carVersionItems) {
            String path = carVersionItem.getPath();
            if (carVersionItemMap.containsKey(path)) {
                List<CarVersionItem> carItems = carVersionItemMap.get(path);
                carItems.add(carVersionItem);
            } else {
                List<CarVersionItem> carItems = new ArrayList<>();
                carItems.add(carVersionItem);
                carVersionItemMap.put(path, carItems);
            }
        }
        List<CarInfo> carInfoList = new ArrayList<>();
        for (String path : carVersionItemMap.keySet()) {
            // Starts from the version already installed under the card database path and keeps the
            // highest server version above it: local 1.2 with server 1.1, 1.5 and 1.3 picks 1.5.
            float localVer = CommonUtils.getLatestVersion(StorageUtils.getCardDbPath() + "/" + path);
            CarVersionItem newCarVersionItem = null;
            List<CarVersionItem> versionItemList = carVersionItemMap.get(path);
            for (CarVersionItem carVersionItem : versionItemList) {
                if (carVersionItem.getVersion() > localVer) {
                    localVer = carVersionItem.getVersion();
                    newCarVersionItem = carVersionItem;
                }
            }
            // No server version beats the local one, so this path needs no download.
            if (newCarVersionItem == null) {
                continue;
            }
            // Every car record sharing this data path gets its own DownloadItem with the same URL
            // and label. The file is named after the version only, e.g. 1.5.7z in the temp folder.
            List<CarInfo> carInfos = CarDatabase.getInstance().findCarInfosByDataPath(path);
            for (CarInfo carInfo : carInfos) {
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setDownloadState(0)
                        .setDownloadType("car")
                        .setDownloadUrl(newCarVersionItem.getDownloadPath())
                        .setSaveFilePath(StorageUtils.getTmpPath() + "/" + newCarVersionItem.getVersion() + ".7z")
                        .setVersion(newCarVersionItem.getVersion() + "")
                        .setLabel(path);
                carInfo.setDownloadItem(downloadItem);
                carInfoList.add(carInfo);
            }
        }
        return carInfoList;
    }

    /**
     * Stores the product path from data.productInfo.path for later download paths. Then, if the
     * top-level config value starts with http, it downloads that file into the config directory
     * and imports car info from it. A failed config download leaves the stored path in place.
     */
    private static void applyCarMenu(String result) {
        Log.d("CheckApkVersion", "setCarInfo: " + result);
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.has("success") && jo.getBoolean("success")) {
                carFilePath = jo.getJSONObject("data").getJSONObject("productInfo").getString("path");
                String configUrl = jo.getString("config");
                if (configUrl.startsWith("http")) {
                    // 下载配置文件并导入车型信息.
                    RequestParams configParams = new RequestParams(configUrl);
                    configParams.setSaveFilePath(FcarApplication.configDir);
                    try {
                        File carConfig = x.http().getSync(configParams, File.class);
                        Log.d("CheckApkVersion", "setCarInfo: " + carConfig);
                        CarInfoImporter.importCarInfo(carConfig);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encoded user id as the key. The answer counts as authorized when it is exactly 1,
     * the raw user id or the test serial; any request error returns false.
     */
    public static boolean checkOnlineAuth() {
        String ccCheckSerial = "http://licensing.example/online/auth?key=";
        boolean isChecked = false;
        String serialNumber = CommonUtils.encodeParam(StorageUtils.getUserId());
        ccCheckSerial += serialNumber;
        RequestParams params = new RequestParams(ccCheckSerial);
        try {
            Log.d("CheckApkVer", "checkSN: " + params);
            String result = x.http().getSync(params, String.class);
            Log.d("CheckApkVer", "checkSN: " + result);
            if (TextUtils.equals(result, "1")
                    || TextUtils.equals(result, StorageUtils.getUserId())
                    || TextUtils.equals(result, readTestSerial())) {
                isChecked = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isChecked;
    }

    /**
     * Asks the server only while a device link is connected, otherwise returns null at once. The
     * childid and langid pair depends on the minibin flag, the same flag VciInstallHook uses to
     * pick an installer.
     */
    public static ApkAndVCIInfoBean checkVciUpdate(int updateCode) {
        ApkAndVCIInfoBean apkAndVCIInfoBean = null;
        if (LinkManager.isConnected()) {
            RequestParams params = new RequestParams( "http://updates.example/file/downfile/getfile2");
            params.addParameter("fileapp", updateCode);
            params.addParameter("sn", getSerialNumber(false));
            if (SharedPrefs.isMinibinMachine()) {
                params.addParameter("childid", "2");
                params.addParameter("langid", "2");
            } else {
                params.addParameter("childid", "3");
                params.addParameter("langid", "1");
            }
            try {
                String result = x.http().getSync(params, String.class);
                Log.d("CheckApkVersion", "checkVCINewVersion:"+result);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ApkAndVCIInfoBean parsedBean = gson.fromJson(result,ApkAndVCIInfoBean.class);

                Log.d("CheckApkVersion", "checkVCINewVersion:"+parsedBean);

                if (parsedBean.isSuccess()) {
                    // Strips the v prefix in either case before parsing, so V2.1 becomes 2.1. The
                    // server version is saved as hard_service_version before the comparison, so
                    // the installers can record it as hard_version after a successful flash.
                    float versionCode = Float.valueOf(parsedBean.getData().getFilever().toLowerCase().replace("v", ""));

                    String hard_version = (String) SharedPrefs.get(StorageUtils.getContext(), "hard_version", "");
                    SharedPrefs.put(StorageUtils.getContext(), "hard_service_version","v"+ versionCode);
                    Log.d("CheckApkVersion", "checkVCINewVersion: "+versionCode+"--"+hard_version);

                    // hard_version is written by the installers after a successful update. A value
                    // that does not parse as a number lands in the catch, and the method returns
                    // null.
                    float currentVersionCode = Float.valueOf(hard_version.toLowerCase().replace("v", ""));
                    Log.d("CheckApkVersion", "checkAPkNewVersion:"+versionCode+" "+currentVersionCode);
                    //服务器版本高于当前版本才返回对象
                    if (versionCode > currentVersionCode) {
                        apkAndVCIInfoBean = parsedBean;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return apkAndVCIInfoBean;
    }

    /**
     * The menu call must run first, because it sets carFilePath, which every download path in the
     * versions call is built from.
     */
    public static List<CarInfo> loadCarInfos() {
        //初始化车型菜单
        fetchCarMenu();
        //解析成车辆信息
        return fetchCarVersions();
    }

    /**
     * Flattens each data entry's vers list into CarVersionItems. With carFilePath /p, path abc,
     * ver V1.5 and token en, the download path is /car-file/p/cf/cardb/abc/V1.5/data.en.7z: the
     * path keeps the original version text, while the numeric value drops the v. This path is
     * relative and is resolved later by CarDataHook.doBefore. One malformed entry aborts the whole
     * parse and returns null.
     */
    private static List<CarInfo> parseCarVersions(String result) {
        Log.d("CheckApkVersion", "setCarVersion: " + result);
        List<CarInfo> carInfos = null;
        try {
            JSONObject jo = new JSONObject(result);
            if (jo.getBoolean("success")) {
                JSONArray arrayCar = jo.getJSONArray("data");
                List<CarVersionItem> carVersionItems = new ArrayList<>();
                for (int i = 0; i < arrayCar.length(); i++) {
                    JSONObject car = arrayCar.getJSONObject(i);
                    String path = car.getString("path");
                    JSONArray arrayVer = car.getJSONArray("vers");
                    for (int j = 0; j < arrayVer.length(); j++) {
                        CarVersionItem carVersionItem = new CarVersionItem();
                        JSONObject ver = arrayVer.getJSONObject(j);
                        String version = ver.getString("ver");
                        float verValue = Float.valueOf(version.toLowerCase().replace("v", ""));
                        String downloadPath = "/car-file" + carFilePath + "/cf/cardb/" + path + "/" + version + "/data." + StorageUtils.getToken() + ".7z";
                        carVersionItem.setId(j)
                                .setDate(ver.getString("date"))
                                .setPath(path)
                                .setVersion(verValue)
                                .setDownloadPath(downloadPath);
                        Log.d("CheckApkVersion", "setCarVersion: " + carVersionItem);
                        carVersionItems.add(carVersionItem);
                    }
                }
                carInfos = buildCarInfos(carVersionItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carInfos;
    }

    /**
     * Reads the testMEI file under external storage; a missing or unreadable file leaves the
     * result null.
     */
    private static String readTestSerial() {
        File testfile = new File(Environment.getExternalStorageDirectory().getPath() + "/data/testMEI");
        FileInputStream fis;
        String testStr = null;
        try {
            fis = new FileInputStream(testfile);
            testStr = IOUtil.readStr(fis);
        } catch (IOException e1) {
        }
        return testStr;
    }

    /**
     * Fetches the car menu for this serial and language token and hands it to applyCarMenu;
     * failures are only logged.
     */
    private static void fetchCarMenu() {
        try {
            RequestParams params = new RequestParams("http://vehicle-data.example/carappapi/carkind/getmenu");
            params.addParameter("sn", getSerialNumber(false));
            params.addParameter("lang", StorageUtils.getToken());
            Log.d("CheckApkVersion", "checkCarsNewVersion CHECK_CAR_MENU_URL: " + params);
            String result = x.http().getSync(params, String.class);
            applyCarMenu(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server's car versions with the same serial and token and parses them; a failed
     * request returns null.
     */
    private static List<CarInfo> fetchCarVersions() {
        List<CarInfo> carInfos = null;
        try {
            RequestParams params = new RequestParams("http://vehicle-data.example/carappapi/carkind/getcarvers");
            params.addParameter("sn", getSerialNumber(false));
            params.addParameter("lang", StorageUtils.getToken());
            Log.d("CheckApkVersion", "checkCarsNewVersion CHECK_CAR_MENU_URL: " + params);
            String result = x.http().getSync(params, String.class);
            carInfos = parseCarVersions(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return carInfos;
    }
}
