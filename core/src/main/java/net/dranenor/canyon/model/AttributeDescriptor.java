package net.dranenor.canyon.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An attribute element inside a component, such as &lt;layoutData name="column"
 * alignment="center"/&gt;: its element name is the type, name picks the class, property names the
 * parent property (the type by default) and the other XML attributes are its properties.
 */
public class AttributeDescriptor {
	private final String type;
	private final String name;
	private final String parentProperty;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public AttributeDescriptor(Element element) {
		type = element.getNodeName();
		name = element.getAttribute("name");
		// hasAttribute is needed because getAttribute returns "" when absent. E.g. &lt;layoutData
		// name="column"/&gt; gives the parent property layoutData.
		parentProperty = element.hasAttribute("property") ? element.getAttribute("property") : type;
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attribute = attributes.item(i).getNodeName();
			// name and property choose the class and its target, so they are left out; every other
			// attribute is a property, in attribute-map order.
			if (!attribute.equals("name") && !attribute.equals("property")) {
				properties.put(attribute, attributes.item(i).getNodeValue());
			}
		}
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getParentProperty() {
		return parentProperty;
	}

	public Collection<String> getProperties() {
		return properties.keySet();
	}

	public String getProperty(String name) {
		return properties.get(name);
	}
}
