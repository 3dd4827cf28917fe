/*
 * Holds process-wide static state (application context, token, user id, cache root and removable
 * storage path) and builds directory paths from it. init sets the context, user id and cache root,
 * prepares the cache root with a .nomedia marker and probes the removable card. Cache-based paths
 * need init first because they start from cacheRoot. Paths on the removable card go through
 * getSdCardPath, which finds the volume by reflection and caches a non-null result.
 */
package com.jaltanex.core.tools;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
	private static Context appContext;
	private static String token;
	private static String userId;
	private static String cacheRoot;
	private static String sdCardPath;

	/**
	 * 检测SD卡读写性能<br>
	 * <br>
	 * @return 0 SD卡不存在; 1 SD卡只读; 2 SD卡可读写;
	 */
	public static int checkStorageWritable() {
		String filePath = getSdCardPath();
		int state = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File sdcardFile = new File(filePath);
			// A directory reporting 1024 bytes or less of total space counts as absent (state 0).
			// Otherwise a probe file is created in the card's data/cardb directory, and the state
			// becomes 2 only if deleting it succeeds, else 1.
			if (sdcardFile.exists() && sdcardFile.isDirectory() && sdcardFile.getTotalSpace() > 1024) {
				state = 1;
				File file = new File(getCardDbDir(), "test123123123123");
				FileUtils.ensureFile(file);
				//测试SD卡是否可写
				if (file.delete())
					state = 2;
			}
		}
		return state;
	}

	private static String findStoragePath(boolean removable) {
		StorageManager sm = (StorageManager) getContext().getSystemService(
				Context.STORAGE_SERVICE);
		try {
			Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			// getVolumeList and the StorageVolume methods are looked up by reflection. The first
			// volume whose removable flag equals the argument wins, and null is returned if none
			// matches or reflection fails.
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);

			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String p = (String) getPath.invoke(storageVolumeElement);
				boolean r = (Boolean) isRemovable.invoke(storageVolumeElement);
				if (r == removable) {
					return p;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void init(Context appContext, String userId, String cacheRoot){
		StorageUtils.appContext = appContext;
		StorageUtils.userId = userId;
		StorageUtils.cacheRoot = cacheRoot;
		// The cache root is created before the .nomedia marker is created inside it.
		FileUtils.ensureDirPath(cacheRoot);
		FileUtils.ensureFile(new File(cacheRoot,".nomedia"));
		// Removes any data/.nomedia under the primary external storage directory; this is separate
		// from the marker just created in the cache root.
		FileUtils.deleteTree(new File(Environment.getExternalStorageDirectory(),"data/.nomedia"));
		checkStorageWritable();

	}

	public static  void setToken(String token){
		StorageUtils.token = token;
	}

	public static String getCachePath() {
		File cacheDir = new File(cacheRoot);
		if (!cacheDir.exists()) FileUtils.ensureDir(cacheDir);
		return cacheDir.getAbsolutePath();
	}

    public static String getDataPath() {
		return new File(getSdCardPath(), "data").getAbsolutePath();
	}

	public static String getCardDbPath(){
		// Unlike getCardDbDir, this cardb path lives under the cache root, and the directory is
		// not created here.
		return new File(getCachePath(),"cardb").getAbsolutePath();
	}

	public static String getSysPath(){
		return new File(getCachePath(),"sys").getAbsolutePath();
	}

	public static String getTmpPath(){
		File tmpDir = new File(getCachePath(),"tmp");
		if (!tmpDir.exists()) FileUtils.ensureDir(tmpDir);
		return tmpDir.getAbsolutePath();
	}

	public static  Context getContext(){
		return appContext;
	}

	public static String getToken(){
		return token;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getSdCardPath(){
		// A null search result is not cached, so each call repeats the volume search until a
		// removable volume is found.
		if (sdCardPath == null)
			sdCardPath = findStoragePath(true);
		return sdCardPath;
	}

	public static String getCardDbDir(){
		File dbDir = new File(getDataPath(),"cardb");
		if (!dbDir.exists()) FileUtils.ensureDir(dbDir);
		return dbDir.getAbsolutePath();
	}
}
