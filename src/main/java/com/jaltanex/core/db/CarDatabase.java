/*
 * Wraps one xUtils DbManager behind a lazily created singleton and gives the app typed lookups and
 * writes for car records, car groups and download items. Lookups filter by column through
 * WhereBuilder and return null when nothing matches or the query fails, logging the exception
 * instead of throwing it. saveCarInfos is the one bulk write: it drops and refills the car table,
 * then derives the group table from the same list and rewrites it, so both tables are rebuilt
 * together.
 */
package com.jaltanex.core.db;

import android.text.TextUtils;

import com.jaltanex.core.FcarApplication;
import com.jaltanex.core.prefs.SharedPrefs;
import com.jaltanex.core.tools.CommonUtils;
import com.jaltanex.core.updatatask.DownloadItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class CarDatabase {
	/**
	 * The holder class is loaded on the first getInstance call, so the database is opened then and
	 * only once; JVM class initialisation makes that single instance visible to every thread.
	 */
	private static class InstanceHolder {
		private static CarDatabase instance = new CarDatabase();
	}

	private DbManager dbManager;

	public static CarDatabase getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Drops the group table before saving, so afterwards it holds exactly the entries of set, in
	 * the set's iteration order; for the LinkedHashSet passed by saveCarInfos that is first-seen
	 * order.
	 */
	private void saveCarGroups(HashSet<CarGroup> set) throws DbException {
		dbManager.dropTable(CarGroup.class);
		Iterator<CarGroup> carGroupIterator = set.iterator();
		while (carGroupIterator.hasNext()) {
			dbManager.save(carGroupIterator.next());
		}
	}

	private CarDatabase() {
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
				.setDbName("FCarDataBase.db").setDbVersion(2).setDbUpgradeListener(new
						DbManager.DbUpgradeListener() {
					// On a schema upgrade the whole database is dropped.
					@Override
					public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
						try {
							db.dropDb();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				});
		try {
			// If opening fails, the exception is only logged and dbManager stays null.
			dbManager = x.getDb(daoConfig);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first DownloadItem whose label column equals label, or null for a null or empty
	 * label, for no match, or on a database error.
	 */
	public DownloadItem findDownloadItem(String label) {
		DownloadItem downloadItem = null;
		if (!TextUtils.isEmpty(label)) {
			WhereBuilder whereBuilder = WhereBuilder.b("label", "=", label);
			try {
				downloadItem = dbManager.selector(DownloadItem.class).where(whereBuilder).findFirst();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return downloadItem;
	}

	public <T> void dropTable(Class<T> clazz) {
		try {
			dbManager.dropTable(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches both carID and the current language, read from the "current_language" preference
	 * with the default language code as fallback, so the same car id stored under another language
	 * is not returned.
	 */
	public CarInfo findCarInfoById(String carId) {
		WhereBuilder where = WhereBuilder.b(CarInfo.CARINFOCOLUME_CARID, "=", carId);
		where.and(CarInfo.CARINFOCOLUME_LANGUAGE, "=", SharedPrefs.get(x.app(), "current_language", CommonUtils.LANGUAGE_CODES[CommonUtils.DEFAULT_LANGUAGE_INDEX]));
		CarInfo carInfo = null;
		try {
			carInfo = dbManager.selector(CarInfo.class).where(where).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return carInfo;
	}

	/**
	 * Returns null for a null or empty tail and on a database error. This query filters on
	 * FcarApplication.language rather than the preference used by findCarInfoById.
	 */
	public List<CarInfo> findCarInfosByDataPath(String dataPathTail) {
		List<CarInfo> all = null;
		try {
			if (!TextUtils.isEmpty(dataPathTail)) {
				// The pattern has only a leading wildcard, so this is a suffix match: a tail of
				// "BMW" matches a path ending in "BMW" but not one where "BMW" is followed by more
				// text.
				WhereBuilder where = WhereBuilder.b(CarInfo.CARINFOCOLUME_DATAPATH, "like", "%" + dataPathTail);
				where.and(CarInfo.CARINFOCOLUME_LANGUAGE, "=", FcarApplication.language);
				all = dbManager.selector(CarInfo.class).where(where).findAll();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return all;
	}

	// Replaces the car table and rebuilds the group table from the cars' groups.
	public void saveCarInfos(List<CarInfo> carInfos) throws DbException {
		HashSet<CarGroup> groups = new LinkedHashSet<>();
		dbManager.dropTable(CarInfo.class);
		for (CarInfo info : carInfos) {
			// A car counts as downloaded when CommonUtils.getLatestVersion returns non-zero for
			// its data path; the flag is set before the save, so it is stored with the row.
			info.setCarIsDown(CommonUtils.getLatestVersion(info.getCarDataPath()) != 0);
			CarGroup group = new CarGroup();
			group.setLanguage(info.getCarLanguage()).setName(info.getCarGroup()).setGroupID(info.getCarGroupID());
			// CarGroup equality ignores id, so cars that share a name, language and group id add a
			// single group. The LinkedHashSet keeps groups in the order their first car appears.
			groups.add(group);
		}
		// DbException propagates from here. The car table has already been dropped, so a failure
		// leaves it empty or partly filled and the group table unchanged.
		dbManager.save(carInfos);
		saveCarGroups(groups);
	}

	public void saveOrUpdate(Object object) {
		try {
			dbManager.saveOrUpdate(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(Object object) {
		try {
			dbManager.delete(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
