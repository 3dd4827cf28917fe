/*
 * Holds the descriptive fields of one car image (title, path, identifiers, group and a count) and
 * makes instances serializable and sortable by that count. The natural order puts larger counts
 * first, so sorting a list of these gives the most-counted images at the front. Every field is
 * plain state set through its setter.
 */
package com.jaltanex.core.utils.car;

import java.io.Serializable;

public class CarImage implements Serializable, Comparable<CarImage> {
	private static final long serialVersionUID = 1L;
	private String title;
	private String absPath;
	private String car;
	private String serial;
	private String imageId;
	private String carid;
	// 组ID
	private String groupID;
	private Integer ncount;
	@Override
	public int compareTo(CarImage car) {
		Integer count1 = this.getcount();
		Integer count2 = car.getcount();

		//降序排序
		int flag = count1.compareTo(count2);
		if(flag==1){
			return -1;
		}else if(flag==-1){
			return 1;
		}else{
			return flag;
		}

	}

	public String getAbsPath() {
		return absPath;
	}

	public String getCar() {
		return car;
	}

	public String getCarid() {
		return carid;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getImageId() {
		return imageId;
	}

	public String getSerial() {
		return serial;
	}

	public String getTitle() {
		return title;
	}

	public Integer getcount()
	{
		return ncount;
	}

	public void setAbsPath(String absPath) {
		this.absPath = absPath;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	/**
	 * Unlike the other setters it returns this, so calls can be chained.
	 */
	public CarImage setGroupID(String groupid) {
		this.groupID = groupid;
		return this;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setcount(Integer count)
	{
		this.ncount=count;
	}

}
