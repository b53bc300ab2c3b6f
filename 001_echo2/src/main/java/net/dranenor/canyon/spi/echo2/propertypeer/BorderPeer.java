/*
 * Parses a border text of three space-separated parts, size, style and colour, such as "1px solid
 * #8080c0", into a Border. The size and colour go through Echo2's own extent and colour peers, and
 * the style word goes through a fixed table.
 */
package net.dranenor.canyon.spi.echo2.propertypeer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.componentxml.InvalidPropertyException;
import nextapp.echo2.app.componentxml.propertypeer.ColorPeer;
import nextapp.echo2.app.componentxml.propertypeer.ExtentPeer;

public class BorderPeer
{
	/**
	 * Mapping between human-readable border-style text values and Border style constant.
	 * This map is naturally case-sensitive. and is never null.
	 */
	private static final Map<String, Integer> STYLE_TEXT_TO_CONSTANT;

	static
	{
		Map<String, Integer> constantMap = new HashMap<String, Integer>();
		constantMap.put("dashed", new Integer(Border.STYLE_DASHED));
		constantMap.put("dotted", new Integer(Border.STYLE_DOTTED));
		constantMap.put("double", new Integer(Border.STYLE_DOUBLE));
		constantMap.put("groove", new Integer(Border.STYLE_GROOVE));
		constantMap.put("inset", new Integer(Border.STYLE_INSET));
		constantMap.put("none", new Integer(Border.STYLE_NONE));
		constantMap.put("outset", new Integer(Border.STYLE_OUTSET));
		constantMap.put("ridge", new Integer(Border.STYLE_RIDGE));
		constantMap.put("solid", new Integer(Border.STYLE_SOLID));
		STYLE_TEXT_TO_CONSTANT = Collections.unmodifiableMap(constantMap);
	}

	public static Border toBorder(final String s) throws InvalidPropertyException
	{
		// Splitting on a single space means two spaces in a row give an empty part; at least three
		// parts are needed, and parts past the third are ignored.
		String[] values = s.split(" ");
		Extent extent = ExtentPeer.toExtent(values[0]);
		int style = Border.STYLE_NONE;
		// An unknown style word throws IllegalArgumentException rather than falling back to a
		// default style.
		if(!STYLE_TEXT_TO_CONSTANT.containsKey(values[1]))
			throw new IllegalArgumentException("Invalid border style: "+values[1]);
		else
		{
			style = STYLE_TEXT_TO_CONSTANT.get(values[1]).intValue();
		}
		Color color = ColorPeer.toColor(values[2]);
		return new Border(extent, color, style);
	}
}
