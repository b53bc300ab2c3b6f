/*
 * Parses a "horizontal,vertical" text such as "center,top" into an Alignment; each word is matched
 * without regard to case, and a missing vertical part or an unrecognised word gives 0.
 */
package net.dranenor.canyon.spi.echo2.propertypeer;

import nextapp.echo2.app.Alignment;

public class AlignmentPeer
{
	public static Alignment toAlignment(final String s)
	{
		String[] values = s.split(",");
		// Only the first two comma-separated parts are read, and they are not trimmed, so "center,
		// top" leaves " top" unrecognised.
		int horizontal = toValue(values[0]);
		int vertical = values.length>1?toValue(values[1]):0;
		return new Alignment(horizontal, vertical);
	}

	private static int toValue(String s)
	{
		if("bottom".equalsIgnoreCase(s))
		{
			return Alignment.BOTTOM;
		}
		else if("center".equalsIgnoreCase(s))
		{
			return Alignment.CENTER;
		}
		else if("leading".equalsIgnoreCase(s))
		{
			return Alignment.LEADING;
		}
		else if("left".equalsIgnoreCase(s))
		{
			return Alignment.LEFT;
		}
		else if("right".equalsIgnoreCase(s))
		{
			return Alignment.RIGHT;
		}
		else if("top".equalsIgnoreCase(s))
		{
			return Alignment.TOP;
		}
		else if("trailing".equalsIgnoreCase(s))
		{
			return Alignment.TRAILING;
		}
		return 0;
	}
}
