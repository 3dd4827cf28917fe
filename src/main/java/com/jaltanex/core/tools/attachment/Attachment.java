/*
 * Holds one attached file's display name, extension and path. Only the path can change after
 * construction, and the adapter reads it when opening or deleting the file.
 */
package com.jaltanex.core.tools.attachment;

public class Attachment {
	private String name;
	private String path;
	private String extension;
	
	public Attachment(String name, String extension, String path) {
		this.name = name;
		this.extension = extension;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
	
	public String getExtension(){
		return extension;
	}
}
