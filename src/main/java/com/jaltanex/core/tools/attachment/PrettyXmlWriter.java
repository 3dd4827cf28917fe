package com.jaltanex.core.tools.attachment;

import com.thoughtworks.xstream.core.util.FastStack;
import com.thoughtworks.xstream.core.util.QuickWriter;
import com.thoughtworks.xstream.io.ExtendedHierarchicalStreamWriter;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class PrettyXmlWriter implements ExtendedHierarchicalStreamWriter {

	/** Replacements written for the characters that are handled specially. */
	private static final char[] AMP = "&amp;".toCharArray();
	private static final char[] LT = "&lt;".toCharArray();
	private static final char[] GT = "&gt;".toCharArray();
	private static final char[] SPACE = " ".toCharArray();
	private static final char[] QUOT = "&quot;".toCharArray();
	private static final char[] APOS = "&apos;".toCharArray();
	private static final char[] END_TAG_OPEN = "</".toCharArray();

	private final QuickWriter writer;
	private boolean startTagOpen;
	private final char[] indentChars;

	private final FastStack elementNames = new FastStack(16);

	private int depth;
	private boolean needsIndent;
	private boolean empty;

	private boolean indent = false;

	public PrettyXmlWriter(Writer writer, boolean indent, boolean writeHeader, String charSet) throws IOException {
		// Indentation is two spaces per depth level when indent is on, and nothing otherwise.
		this(writer, indent ? new char[] { ' ', ' ' } : new char[0], indent, writeHeader, charSet);
	}

	public PrettyXmlWriter(Writer writer, char[] lineIndenter, boolean autoIndent, boolean writeHeader,
			String charSet) throws IOException {

		this.writer = new QuickWriter(writer);
		this.indentChars = lineIndenter;
		this.indent = autoIndent;
		// A blank charSet falls back to "UTF-8" in the header. The header ends with a newline only
		// when indenting.
		String header = "<?xml version=\"1.0\" encoding=\""
				+ (StringUtils.isNotBlank(charSet) ? charSet : "UTF-8") + "\"?>";
		if (writeHeader && autoIndent)
			writer.write(header + "\n");
		if (writeHeader && !autoIndent)
			writer.write(header);
	}

	/**
	 * Closes the current start tag. This should be called immediately before writing anything other than an attribute.
	 */
	private void closeStartTag() {
		if (startTagOpen) {
			writer.write('>');
		}
		startTagOpen = false;

		// Write line indentation.
		if (needsIndent)
			writeIndent();

		// Any write after a start tag passes through here, which marks the element as no longer
		// empty.
		needsIndent = false;
		empty = false;
	}

	@Override
	public void endNode() {
		--depth;

		// Write a self-closing tag if we haven't written anything inside the element.
		if (empty) {
			writer.write('/');
			// Clearing needsIndent keeps the self-closing form on the line of its start tag.
			needsIndent = false;
			closeStartTag();
			elementNames.popSilently();
		} else {
			// <an element></an element>
			closeStartTag();
			writer.write(END_TAG_OPEN);
			writer.write((String) elementNames.pop());
			writer.write('>');
		}
		needsIndent = true;

		if (depth == 0) {
			writer.flush();
		}
	}

	// always writes to this writer's own output, whatever writer is passed
	protected void writeEscapedAttribute(QuickWriter writer, String text) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				this.writer.write(LT);
				break;
			case '>':
				this.writer.write(GT);
				break;
			case '"':
				this.writer.write(QUOT);
				break;
			case '\'':
				this.writer.write(APOS);
				break;
			case '&':
				this.writer.write(AMP);
				break;
			case '\r':
				this.writer.write(SPACE);
				break;
			default:
				this.writer.write(c);
			}
		}
	}

	@Override
	public void startNode(String name) {
		empty = false;
		closeStartTag();
		writer.write('<');
		writer.write(name);
		elementNames.push(name);
		startTagOpen = true;

		++depth;
		needsIndent = true;
		// The new element stays empty until text or a child follows. Depth has already risen, so
		// its content indents one level deeper.
		empty = true;
	}

	@Override
	public void startNode(String name, Class clazz) {
		startNode(name);
	}

	@Override
	public void addAttribute(String name, String value) {
		// Only valid while the start tag is still open: right after startNode(String), before any text or
		// child.
		writer.write(' ');
		writer.write(name);
		writer.write('=');
		writer.write('"');
		writeEscapedAttribute(writer, value);
		writer.write('"');
	}

	protected void writeIndent() {
		// The newline appears only with indentation on. Without it, indentChars is empty, so this
		// adds nothing.
		if (indent)
			writer.write('\n');
		for (int i = 0; i < depth; ++i)
			writer.write(indentChars);
	}

	// always writes to this writer's own output, whatever writer is passed
	protected void writeText(QuickWriter writer, String text) {
		int length = text.length();
		// Text beginning with "<![CDATA[" is copied unescaped. Other text has markup characters
		// replaced and carriage returns turned into spaces. For example, a<b & 'c' becomes a&lt;b
		// &amp; &apos;c&apos;.
		if (!text.startsWith("<![CDATA[")) {
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				switch (c) {
				case '<':
					this.writer.write(LT);
					break;
				case '>':
					this.writer.write(GT);
					break;
				case '"':
					this.writer.write(QUOT);
					break;
				case '\'':
					this.writer.write(APOS);
					break;
				case '&':
					this.writer.write(AMP);
					break;
				case '\r':
					this.writer.write(SPACE);
					break;
				default:
					this.writer.write(c);
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				this.writer.write(c);
			}
		}
	}

	@Override
	public void setValue(String text) {
		// Text cancels pending indentation so it stays on the line of its start tag.
		needsIndent = false;
		empty = false;
		closeStartTag();
		writeText(writer, text);
	}

	@Override
	public void flush() {
		writer.flush();
	}

	@Override
	public void close() {
		writer.close();
	}

	@Override
	public HierarchicalStreamWriter underlyingWriter() {
		return this;
	}
}
