package net.dranenor.canyon.spi.echo2.support;

import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.MutableStyleSheet;
import nextapp.echo2.app.Style;

/**
 * A MutableStyleSheet that remembers each style it has looked up, so the search through the
 * component's superclasses is done once per class and style name.
 */
public class FastMutableStyleSheet extends MutableStyleSheet {
	private final Map<String, Style> found = new HashMap<String, Style>();

	@Override
	public void addStyle(Class componentClass, String styleName, Style style) {
		super.addStyle(componentClass, styleName, style);
		found.clear();
	}

	@Override
	public void addStyleSheet(MutableStyleSheet styleSheet) {
		super.addStyleSheet(styleSheet);
		found.clear();
	}

	@Override
	public Style getStyle(Class componentClass, String styleName) {
		String key = componentClass.getName() + "/" + styleName;
		if (!found.containsKey(key)) {
			found.put(key, super.getStyle(componentClass, styleName));
		}
		return found.get(key);
	}
}
