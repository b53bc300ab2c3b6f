package net.dranenor.canyon.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.w3c.dom.Element;

/**
 * The script of one &lt;event name=".." property=".." src=".."&gt; element: its text, or the text
 * of the file that src names in the script directory.
 */
public class EventScript {
	/**
	 * No equals or hashCode, so two scripts are equal only as the same instance.
	 */
	private final String name;
	private final String property;
	private final String src;
	private final String source;

	public EventScript(Element element, File scriptDir) throws IOException {
		name = element.getAttribute("name");
		property = Xml.attribute(element, "property");
		src = Xml.attribute(element, "src");
		// src wins over the element text. The file is read once, here, as UTF-8 relative to
		// scriptDir; a missing file makes construction fail with IOException.
		source = src != null ? new String(Files.readAllBytes(new File(scriptDir, src).toPath()), "UTF-8") : element.getTextContent();
	}

	public String getProperty() {
		return property;
	}

	public String getSource() {
		return source;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("name", name).append("property", property).append("src", src).toString();
	}
}
