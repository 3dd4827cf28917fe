/*
 * Pairs a fixed name with a selection flag; only the flag can change after construction, through
 * setSelected.
 */
package com.jaltanex.core.tools.attachment;

public class FileItem {
	private String name;
	private boolean selected;
	
	public FileItem(String name, boolean selected) {
		this.name = name;
		this.selected = selected;		
	}
	
	public String getName() {
		return name;
	}
	
	public void setSelected(boolean b) {
		selected =b;
	}

	public boolean isSelected() {
		return selected;
	}
}
