package net.dranenor.commons.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceBundleUtils {
	/**
	 * A key runs to the first closing brace. "${}" does not match and stays in the text.
	 */
	private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Replaces each "${key}" in the value with the bundle's text for that key. A null bundle or a
	 * missing key leaves that reference as it is written.
	 */
	public static String replace(String value, ResourceBundle bundle) {
		if (value == null || bundle == null) {
			return value;
		}
		Matcher matcher = KEY.matcher(value);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String text;
			try {
				text = bundle.getString(matcher.group(1));
			} catch (MissingResourceException e) {
				text = matcher.group();
			}
			// quoteReplacement keeps "$" and "\" in bundle text literal. Without it,
			// appendReplacement would read them as group references or throw.
			matcher.appendReplacement(result, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
