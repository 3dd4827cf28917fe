/*
 * Supplies XStream with PrettyXmlWriter instances set up from three stored settings: indenting,
 * whether to write the XML declaration, and its charset. The no-argument form means no indent,
 * header on, UTF-8.
 */
package com.jaltanex.core.tools.attachment;

import java.io.IOException;
import java.io.Writer;

public class PrettyXmlDriver extends com.thoughtworks.xstream.io.xml.XppDriver {

	private boolean indent = false;
	private boolean writeHeader = true;
	private String charSet = "UTF-8";

	public PrettyXmlDriver() {
		this(false, true, "UTF-8");
	}

	public PrettyXmlDriver(boolean autoIndent, boolean writeHeader, String charSet) {
		super();
		this.indent = autoIndent;
		this.writeHeader = writeHeader;
		this.charSet = charSet;
	}

	@Override
	public com.thoughtworks.xstream.io.HierarchicalStreamWriter createWriter(Writer out) {
		PrettyXmlWriter writer = null;
		// The writer's constructor writes the header at once, so an IOException there is printed
		// and null is returned to XStream.
		try {
			writer = new PrettyXmlWriter(out, indent, writeHeader, charSet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer;
	}

}
