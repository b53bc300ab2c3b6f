package net.dranenor.canyon.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A component property declared in a registry, with its optional table of written value to value
 * to apply.
 */
public class ComponentProperty {
	private final String name;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public ComponentProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live table, which ComponentClass fills in place.
	 */
	public Map<String, String> getValues() {
		return values;
	}
}
