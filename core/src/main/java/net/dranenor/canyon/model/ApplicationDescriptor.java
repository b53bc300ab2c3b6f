/*
 * Reads the application element's settings from its attributes, then sorts its direct children
 * into stylesheet sources and component descriptors. Each component descriptor parses its own
 * subtree using the registry and the script directory. Top-level components are kept by id in
 * document order. Lookups by id either check only this top level or search every depth.
 */
package net.dranenor.canyon.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dranenor.canyon.engine.Registry;

import org.w3c.dom.Element;

/**
 * The &lt;application&gt; root of a descriptor: its settings, stylesheets and top-level components
 * by id.
 */
public class ApplicationDescriptor {
	private final String main;
	private final boolean debug;
	private final String localeLanguage;
	private final String localeCountry;
	private final String resourceBundle;
	private final List<String> stylesheets = new ArrayList<String>();
	private final Map<String, ComponentDescriptor> components = new LinkedHashMap<String, ComponentDescriptor>();

	public ApplicationDescriptor(Element element, Registry registry, File scriptDir) throws IOException {
		main = Xml.attribute(element, "main");
		// Only the text true, in any letter case, turns debug on; a missing attribute reads as the
		// empty string and so gives false.
		debug = Boolean.parseBoolean(element.getAttribute("debug"));
		localeLanguage = Xml.attribute(element, "locale-language");
		localeCountry = Xml.attribute(element, "locale-country");
		resourceBundle = Xml.attribute(element, "resource-bundle");
		for (Element child : Xml.children(element, null)) {
			if (child.getNodeName().equals("stylesheet")) {
				stylesheets.add(child.getAttribute("src"));
			} else {
				ComponentDescriptor component = new ComponentDescriptor(child, registry, scriptDir);
				// A later top-level component with an equal id replaces the earlier one but keeps
				// that one's place in the order.
				components.put(component.getId(), component);
			}
		}
	}

	public String getMain() {
		return main;
	}

	public boolean isDebug() {
		return debug;
	}

	public String getLocaleLanguage() {
		return localeLanguage;
	}

	public String getLocaleCountry() {
		return localeCountry;
	}

	public String getResourceBundle() {
		return resourceBundle;
	}

	public List<String> getStylesheets() {
		return stylesheets;
	}

	public ComponentDescriptor getComponentDescriptor(String id) {
		return components.get(id);
	}

	/**
	 * Finds the component with this id at any depth.
	 */
	public ComponentDescriptor findComponentDescriptor(String id) {
		// The search goes depth first, so a matching descendant of an earlier top-level component
		// is found before a later top-level component with the same id.
		return ComponentDescriptor.find(components.values(), id);
	}
}
