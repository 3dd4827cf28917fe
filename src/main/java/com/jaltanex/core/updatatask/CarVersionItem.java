/*
 * Serializable record of one car's version: id, version number, date and two paths, with chainable
 * setters and an ordering by id.
 */
package com.jaltanex.core.updatatask;

import java.io.Serializable;

/**
 * @Description: 车型版本信息
 */
public class CarVersionItem implements Serializable, Comparable {
    /**
     * 车型ID
     */
    private int id;

    /**
     * 车型对应版本号
     */
    private float version;

    /**
     * 更新日期
     */
    private String date;

    /**
     * 最终下载路径
     */
    private String path;

    /**
     * 下载文件路径
     */
    private String downloadPath;

    @Override
    public String toString() {
        return "CarVersionItem{" +
                "id=" + id +
                ", version=" + version +
                ", date='" + date + '\'' +
                ", path='" + path + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }

    /**
     * Orders by id alone, ascending; version, date and paths play no part, so two items with equal
     * ids compare as 0. The cast throws ClassCastException for any other type. Comparing instead
     * of subtracting keeps the sign right at the extremes, where Integer.MAX_VALUE minus -1 would
     * overflow to a negative.
     */
    @Override
    public int compareTo(Object o) {
        CarVersionItem item = (CarVersionItem) o;
        return this.id > item.getId() ? 1 : (this.id < item.getId() ? -1 : 0);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this so calls chain, as in new CarVersionItem().setId(3).setVersion(1.2f).
     */
    public CarVersionItem setId(int id) {
        this.id = id;
        return this;
    }

    public float getVersion() {
        return version;
    }

    public CarVersionItem setVersion(float version) {
        this.version = version;
        return this;
    }

    public String getDate() {
        return date;
    }

    public CarVersionItem setDate(String date) {
        this.date = date;
        return this;
    }

    public String getPath() {
        return path;
    }

    public CarVersionItem setPath(String path) {
        this.path = path;
        return this;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public CarVersionItem setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }
}
