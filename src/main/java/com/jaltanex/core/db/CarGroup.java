/*
 * Maps one row of the carGroup table for the xUtils ORM: a group's language, display name and
 * group id, keyed by a numeric id. Setters return this, so saveCarInfos can build a group in one
 * chained expression. Equality and hashing use name, language and groupID but not id. That lets a
 * hash set collapse the group repeated across many cars into one entry before the table is
 * written.
 */
package com.jaltanex.core.db;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "carGroup")
public class CarGroup implements Serializable, Comparable {
	public static final String CARGROUP_COLUMN_LANGUAGE = "grouplang";
	public static final String CARGROUP_COLUMN_NAME = "groupname";
	public static final String CARGROUP_COLUMN_GROUPID = "groupID";
	/**
	 * Marked as the table's id column; it takes no part in equals, hashCode or compareTo.
	 */
	@Column(isId = true, name = "id")
	private long id;
	@Column(name = CARGROUP_COLUMN_LANGUAGE)
	private String language;
	@Column(name = CARGROUP_COLUMN_NAME)
	private String name;
	@Column(name = CARGROUP_COLUMN_GROUPID)
	private String groupID;

	public String getGroupID() {
		return groupID;
	}

	public long getId() {
		return id;
	}

	public String getLanguage() {
		return language;
	}

	public String getName() {
		return name;
	}

	public CarGroup setGroupID(String groupID) {
		this.groupID = groupID;
		return this;
	}

	public CarGroup setId(long id) {
		this.id = id;
		return this;
	}

	public CarGroup setLanguage(String language) {
		this.language = language;
		return this;
	}

	public CarGroup setName(String name) {
		this.name = name;
		return this;
	}

	@Override
	public String toString() {
		return "CarGroup{" +
				"id=" + id +
				", name='" + name + '\'' +
				", language='" + language + '\'' +
				", groupID=" + groupID +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CarGroup carGroup = (CarGroup) o;

		if (groupID != null ? !groupID.equals(carGroup.groupID) : carGroup.groupID != null) return false;
		if (name != null ? !name.equals(carGroup.name) : carGroup.name != null) return false;
		return language != null ? language.equals(carGroup.language) : carGroup.language == null;

	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, so equal groups hash alike whatever
		// their id.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + (groupID != null ? groupID.hashCode() : 0);
		return result;
	}

	// Orders groups by their numeric group id; non-numeric ids compare as equal.
	@Override
	public int compareTo(Object another) {
		int result = 0;
		try {
			// Parsing as integers puts "9" before "12", which a string comparison would reverse. A
			// null groupID fails to parse, is caught, and yields 0.
			int a = Integer.valueOf(this.groupID);
			int b = Integer.valueOf(((CarGroup) another).groupID);
			if (a > b) {
				result = 1;
			} else if (a < b) {
				result = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
