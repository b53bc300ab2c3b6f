package net.dranenor.canyon.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.dranenor.canyon.engine.Registry;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A component element of a descriptor, named by its registered type. Its XML attributes are its
 * properties, except id and the comma-separated roles; inside it are child components, events and
 * attribute elements (elements named by a registered attribute type).
 */
public class ComponentDescriptor {
	private final String id;
	private final String type;
	private final List<String> roles = new ArrayList<String>();
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final List<AttributeDescriptor> attributes = new ArrayList<AttributeDescriptor>();
	private final Map<String, ComponentDescriptor> children = new LinkedHashMap<String, ComponentDescriptor>();
	// Sorted by name, so the events of one prefix sit together.
	private final SortedMap<String, EventScript> events = new TreeMap<String, EventScript>();

	public ComponentDescriptor(Element element, Registry registry, File scriptDir) throws IOException {
		// The element name is the type, e.g. &lt;SplitPane id="main"&gt; has the type SplitPane.
		type = element.getNodeName();
		id = Xml.attribute(element, "id");
		NamedNodeMap xmlAttributes = element.getAttributes();
		for (int i = 0; i < xmlAttributes.getLength(); i++) {
			String name = xmlAttributes.item(i).getNodeName();
			String value = xmlAttributes.item(i).getNodeValue();
			if (name.equals("roles")) {
				// E.g. roles=" admin, ,user" gives admin and user; blank entries are dropped.
				for (String role : value.split(",")) {
					if (role.trim().length() > 0) {
						roles.add(role.trim());
					}
				}
			} else if (!name.equals("id")) {
				// Every attribute but id and roles becomes a property, in attribute-map order.
				properties.put(name, value);
			}
		}
		for (Element child : Xml.children(element, null)) {
			String name = child.getNodeName();
			if (name.equals("event")) {
				// A repeated event name replaces the earlier script.
				events.put(child.getAttribute("name"), new EventScript(child, scriptDir));
			} else if (registry.getComponentClass(name) == null && registry.getAttributeTypes().contains(name)) {
				attributes.add(new AttributeDescriptor(child));
			} else {
				ComponentDescriptor descriptor = new ComponentDescriptor(child, registry, scriptDir);
				// Children without an id are keyed by their position.
				children.put(descriptor.id != null ? descriptor.id : "#" + children.size(), descriptor);
			}
		}
	}

	/**
	 * Finds the component with this id among the components and their descendants, depth first.
	 */
	static ComponentDescriptor find(Collection<ComponentDescriptor> components, String id) {
		for (ComponentDescriptor child : components) {
			// id must not be null. Components without an id never match.
			ComponentDescriptor found = id.equals(child.id) ? child : find(child.children.values(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Collection<String> getRoles() {
		return roles;
	}

	public Collection<String> getProperties() {
		return properties.keySet();
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public Collection<AttributeDescriptor> getAttributes() {
		return attributes;
	}

	public Map<String, ComponentDescriptor> getChildren() {
		// The live map of children, in document order.
		return children;
	}

	/**
	 * Sorted by name; ListenerInterceptor runs the first match in this order.
	 */
	public SortedMap<String, EventScript> getEvents() {
		return events;
	}

	public EventScript getEvent(String name) {
		return events.get(name);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("type", type).append("id", id).toString();
	}
}
