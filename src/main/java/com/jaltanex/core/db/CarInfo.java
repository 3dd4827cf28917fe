/*
 * Maps one row of carInfoTable for the xUtils ORM. A row holds a car's id, group name and group
 * id, display name, data, log and icon paths, language and a downloaded flag. The public
 * column-name constants feed both the @Column annotations and CarDatabase's WhereBuilder queries,
 * so the mapping and the queries always name the same columns. Chained setters return this. A
 * DownloadItem can be attached in memory alongside the stored fields.
 */
package com.jaltanex.core.db;

import com.jaltanex.core.updatatask.DownloadItem;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "carInfoTable")
public class CarInfo implements Serializable {
	/**
	 * Changing one of these strings renames the mapped column and every query built from the
	 * constant at the same time.
	 */
	public final static String CARINFOCOLUME_ID = "id";
	public final static String CARINFOCOLUME_CARID = "carID";
	public final static String CARINFOCOLUME_GROUP = "carGroup";
	public final static String CARINFOCOLUME_GROUPID = "carGroupID";
	public final static String CARINFOCOLUME_NAME = "carName";
	/**
	 * CarDatabase.findCarInfosByDataPath queries this column with a suffix LIKE.
	 */
	public final static String CARINFOCOLUME_DATAPATH = "carDataPath";
	public final static String CARINFOCOLUME_LOGPATH = "carLog";
	public final static String CARINFOCOLUME_LANGUAGE = "carLanguage";
	public final static String CARINFOCOLUME_ICONPATH = "carIconPath";
	public final static String CARINFOCOLUME_ISDOWN = "carIsDown";
	@Column(isId = true, name = CARINFOCOLUME_ID)
	private long id;
	@Column(name = CARINFOCOLUME_CARID)
	private String carID;
	@Column(name = CARINFOCOLUME_GROUP)
	private String carGroup;
	@Column(name = CARINFOCOLUME_GROUPID)
	private String carGroupID;
	@Column(name = CARINFOCOLUME_NAME)
	private String carName;
	@Column(name = CARINFOCOLUME_DATAPATH)
	private String carDataPath;
	@Column(name = CARINFOCOLUME_LOGPATH)
	private String carLogPath;
	@Column(name = CARINFOCOLUME_LANGUAGE)
	private String carLanguage;
	@Column(name = CARINFOCOLUME_ICONPATH)
	private String carIconPath;
	/**
	 * Set by CarDatabase.saveCarInfos just before saving; it is true when the latest version found
	 * for carDataPath is non-zero.
	 */
	@Column(name = CARINFOCOLUME_ISDOWN)
	private boolean carIsDown;

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public CarInfo setDownloadItem(DownloadItem downloadItem) {
		this.downloadItem = downloadItem;
		return this;
	}

	private DownloadItem downloadItem;

	public String getCarDataPath() {
		return carDataPath;
	}

	public String getCarGroup() {
		return carGroup;
	}

	public String getCarGroupID() {
		return carGroupID;
	}

	public String getCarID() {
		return carID;
	}

	public String getCarIconPath() {
		return carIconPath;
	}

	public String getCarLanguage() {
		return carLanguage;
	}

	public String getCarLogPath() {
		return carLogPath;
	}

	public String getCarName() {
		return carName;
	}

	public long getId() {
		return id;
	}

	public boolean isCarIsDown() {
		return carIsDown;
	}

	public CarInfo setCarDataPath(String carDataPath) {
		this.carDataPath = carDataPath;
		return this;
	}

	public CarInfo setCarGroup(String carGroup) {
		this.carGroup = carGroup;
		return this;
	}

	public CarInfo setCarGroupID(String carGroupID) {
		this.carGroupID = carGroupID;
		return this;
	}

	public CarInfo setCarID(String carID) {
		this.carID = carID;
		return this;
	}

	public CarInfo setCarIconPath(String carIconPath) {
		this.carIconPath = carIconPath;
		return this;
	}

	public CarInfo setCarIsDown(boolean carIsDown) {
		this.carIsDown = carIsDown;
		return this;
	}

	public CarInfo setCarLanguage(String carLanguage) {
		this.carLanguage = carLanguage;
		return this;
	}

	public CarInfo setCarLogPath(String carLogPath) {
		this.carLogPath = carLogPath;
		return this;
	}

	public CarInfo setCarName(String carName) {
		this.carName = carName;
		return this;
	}

	public CarInfo setId(long id) {
		this.id = id;
		return this;
	}

	@Override
	public String toString() {
		return "CarInfo{" +
				"id=" + id +
				", carID='" + carID + '\'' +
				", carGroup='" + carGroup + '\'' +
				", carGroupID='" + carGroupID + '\'' +
				", carName='" + carName + '\'' +
				", carDataPath='" + carDataPath + '\'' +
				", carLogPath='" + carLogPath + '\'' +
				", carLanguage='" + carLanguage + '\'' +
				", carIconPath='" + carIconPath + '\'' +
				", carIsDown=" + carIsDown +
				'}';
	}

	/**
	 * Compares carID, carIsDown, carGroup, carName, carDataPath, carLanguage and carIconPath. It
	 * ignores id, carGroupID, carLogPath and downloadItem, so a reloaded row with a new id still
	 * equals the object it came from.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CarInfo carInfo = (CarInfo) o;

		if (carID != null ? !carID.equals(carInfo.carID) : carInfo.carID != null) return false;
		if (carIsDown != carInfo.carIsDown) return false;
		if (carGroup != null ? !carGroup.equals(carInfo.carGroup) : carInfo.carGroup != null)
			return false;
		if (carName != null ? !carName.equals(carInfo.carName) : carInfo.carName != null)
			return false;
		if (carDataPath != null ? !carDataPath.equals(carInfo.carDataPath) : carInfo.carDataPath != null)
			return false;
		if (carLanguage != null ? !carLanguage.equals(carInfo.carLanguage) : carInfo.carLanguage != null)
			return false;
		return carIconPath != null ? carIconPath.equals(carInfo.carIconPath) : carInfo.carIconPath == null;

	}

	@Override
	public int hashCode() {
		// Hashes carID alone. This stays consistent with equals because any two equal objects
		// share a carID; objects with the same carID but other differences simply share a bucket.
		return carID != null ? carID.hashCode() : 0;
	}
}
