/*
 * Plain data tree of named fault-type groups, each holding named items with a checked flag that
 * starts false.
 */
package com.jaltanex.core.tools.attachment;

import java.util.List;

public class FaultTypeData {

	public List<FaultTypeGroup> groups;

	public static class FaultTypeGroup{
		public String name;
		public List<FaultTypeItem> items;
	}

	public static class FaultTypeItem{
		public String name;
		public boolean checked = false;

	}

}
