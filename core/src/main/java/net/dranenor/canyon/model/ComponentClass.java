package net.dranenor.canyon.model;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A registered component type: its class, declared properties and the way children are added.
 */
public class ComponentClass {
	private final String type;
	private final String klass;
	private final boolean singleChild;
	private final String addMethodName;
	private final Map<String, ComponentProperty> properties = new LinkedHashMap<String, ComponentProperty>();
	/**
	 * Resolved on the first getAddMethod call and kept for later calls.
	 */
	private Method addMethod;

	/**
	 * Reads a registry element such as
	 * &lt;component type="SplitPane" class="..." single-child="false" add-method="add"&gt; with its
	 * &lt;property name=".."&gt;&lt;value name=".." value=".."/&gt;&lt;/property&gt; children.
	 */
	public ComponentClass(Element element) {
		type = element.getAttribute("type");
		klass = element.getAttribute("class");
		// Absent or anything but "true" means false.
		singleChild = Boolean.parseBoolean(element.getAttribute("single-child"));
		// "add" unless add-method is given.
		addMethodName = element.hasAttribute("add-method") ? element.getAttribute("add-method") : "add";
		for (Element p : Xml.children(element, "property")) {
			// Values keep document order; a repeated value name keeps the last.
			ComponentProperty property = new ComponentProperty(p.getAttribute("name"));
			for (Element v : Xml.children(p, "value")) {
				property.getValues().put(v.getAttribute("name"), v.getAttribute("value"));
			}
			properties.put(property.getName(), property);
		}
	}

	public String getType() {
		return type;
	}

	public String getKlass() {
		return klass;
	}

	public boolean isSingleChild() {
		return singleChild;
	}

	public ComponentProperty getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, ComponentProperty> getProperties() {
		return properties;
	}

	/**
	 * The public one-argument method of the class that adds a child, looked up once.
	 */
	public Method getAddMethod() throws ClassNotFoundException, NoSuchMethodException {
		if (addMethod == null) {
			// Loaded and initialized through the calling thread's context class loader.
			Class<?> c = Class.forName(klass, true, Thread.currentThread().getContextClassLoader());
			for (Method m : c.getMethods()) {
				// The first public method with this name and exactly one parameter is taken.
				if (m.getName().equals(addMethodName) && m.getParameterTypes().length == 1) {
					addMethod = m;
					break;
				}
			}
			if (addMethod == null) {
				// Nothing is cached on failure, so every call searches and throws again.
				throw new NoSuchMethodException(klass + "." + addMethodName);
			}
		}
		return addMethod;
	}
}
