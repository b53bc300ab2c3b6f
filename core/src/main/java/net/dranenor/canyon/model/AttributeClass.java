package net.dranenor.canyon.model;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A registered attribute class, such as a layout data, chosen by its type and name; its
 * &lt;property name=".." property=".."/&gt; children rename descriptor properties to bean properties.
 */
public class AttributeClass {
	private final String klass;
	private final Map<String, String> properties = new HashMap<String, String>();

	public AttributeClass(Element element) {
		klass = element.getAttribute("class");
		for (Element p : Xml.children(element, "property")) {
			// Descriptor property name to bean property name; a repeated name keeps the last.
			properties.put(p.getAttribute("name"), p.getAttribute("property"));
		}
	}

	public String getKlass() {
		return klass;
	}

	/**
	 * Null when this descriptor property is not renamed.
	 */
	public String getProperty(String name) {
		return properties.get(name);
	}
}
