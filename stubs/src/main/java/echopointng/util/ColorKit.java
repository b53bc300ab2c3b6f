/*
 * Stand-in for EchoPointNG's ColorKit, which no registry serves: only what this project calls.
 */
package echopointng.util;

import nextapp.echo2.app.Color;

public class ColorKit {

	/**
	 * Makes a color of a hexadecimal "#rrggbb" value.
	 */
	public static Color makeColor(String value) {
		return new Color(Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16));
	}
}
