package com.jaltanex.core.tools.attachment;

import com.thoughtworks.xstream.core.util.s;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class PrettyXmlWriter implements com.thoughtworks.xstream.io.f {

	/** Replacements written for the characters that are handled specially. */
	private static final char[] AMP = "&amp;".toCharArray();
	private static final char[] LT = "&lt;".toCharArray();
	private static final char[] GT = "&gt;".toCharArray();
	private static final char[] SPACE = " ".toCharArray();
	private static final char[] QUOT = "&quot;".toCharArray();
	private static final char[] APOS = "&apos;".toCharArray();
	private static final char[] END_TAG_OPEN = "</".toCharArray();

	private final s writer;
	private boolean startTagOpen;
	private final char[] indentChars;

	private final com.thoughtworks.xstream.core.util.j elementNames = new com.thoughtworks.xstream.core.util.j(16);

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

		this.writer = new s(writer);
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
			writer.a('>');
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
	public void a() {
		--depth;

		// Write a self-closing tag if we haven't written anything inside the element.
		if (empty) {
			writer.a('/');
			// Clearing needsIndent keeps the self-closing form on the line of its start tag.
			needsIndent = false;
			closeStartTag();
			elementNames.a();
		} else {
			// <an element></an element>
			closeStartTag();
			writer.a(END_TAG_OPEN);
			writer.a((String) elementNames.b());
			writer.a('>');
		}
		needsIndent = true;

		if (depth == 0) {
			writer.a();
		}
	}

	// always writes to this writer's own output, whatever writer is passed
	protected void writeEscapedAttribute(s writer, String text) {
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				this.writer.a(LT);
				break;
			case '>':
				this.writer.a(GT);
				break;
			case '"':
				this.writer.a(QUOT);
				break;
			case '\'':
				this.writer.a(APOS);
				break;
			case '&':
				this.writer.a(AMP);
				break;
			case '\r':
				this.writer.a(SPACE);
				break;
			default:
				this.writer.a(c);
			}
		}
	}

	@Override
	public void a(String name) {
		empty = false;
		closeStartTag();
		writer.a('<');
		writer.a(name);
		elementNames.a(name);
		startTagOpen = true;

		++depth;
		needsIndent = true;
		// The new element stays empty until text or a child follows. Depth has already risen, so
		// its content indents one level deeper.
		empty = true;
	}

	@Override
	public void a(String name, Class clazz) {
		a(name);
	}

	@Override
	public void a(String name, String value) {
		// Only valid while the start tag is still open: right after a(String), before any text or
		// child.
		writer.a(' ');
		writer.a(name);
		writer.a('=');
		writer.a('"');
		writeEscapedAttribute(writer, value);
		writer.a('"');
	}

	protected void writeIndent() {
		// The newline appears only with indentation on. Without it, indentChars is empty, so this
		// adds nothing.
		if (indent)
			writer.a('\n');
		for (int i = 0; i < depth; ++i)
			writer.a(indentChars);
	}

	// always writes to this writer's own output, whatever writer is passed
	protected void writeText(s writer, String text) {
		int length = text.length();
		// Text beginning with "<![CDATA[" is copied unescaped. Other text has markup characters
		// replaced and carriage returns turned into spaces. For example, a<b & 'c' becomes a&lt;b
		// &amp; &apos;c&apos;.
		if (!text.startsWith("<![CDATA[")) {
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				switch (c) {
				case '<':
					this.writer.a(LT);
					break;
				case '>':
					this.writer.a(GT);
					break;
				case '"':
					this.writer.a(QUOT);
					break;
				case '\'':
					this.writer.a(APOS);
					break;
				case '&':
					this.writer.a(AMP);
					break;
				case '\r':
					this.writer.a(SPACE);
					break;
				default:
					this.writer.a(c);
				}
			}
		} else {
			for (int i = 0; i < length; i++) {
				char c = text.charAt(i);
				this.writer.a(c);
			}
		}
	}

	@Override
	public void b(String text) {
		// Text cancels pending indentation so it stays on the line of its start tag.
		needsIndent = false;
		empty = false;
		closeStartTag();
		writeText(writer, text);
	}

	@Override
	public void c() {
		writer.a();
	}

	@Override
	public com.thoughtworks.xstream.io.j d() {
		return this;
	}
}
