/*
 * Parses an "image,repeat" text into a FillImage at offset 0,0: an image that starts with "res:"
 * is a classpath resource, and any other is referenced by URL.
 */
package net.dranenor.canyon.spi.echo2.propertypeer;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.HttpImageReference;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.ResourceImageReference;

public class FillImagePeer
{

	public static FillImage toFillImage(final String s)
	{
		String[] values = s.split(",");
		ImageReference image = null;
		if(values[0].startsWith("res:"))
		{
			// substring(4) drops the "res:" prefix, so "res:img/bg.png" names the resource
			// "img/bg.png".
			image = new ResourceImageReference(values[0].substring(4));
		}
		else
		{
			image = new HttpImageReference(values[0]);
		}
		
		int repeat = values.length>1?toRepeat(values[1]):FillImage.REPEAT;
		return new FillImage(image, new Extent(0), new Extent(0), repeat);
	}

	private static int toRepeat(String s)
	{
		if("norepeat".equalsIgnoreCase(s))
		{
			return FillImage.NO_REPEAT;
		}
		else if("horizontal".equalsIgnoreCase(s))
		{
			return FillImage.REPEAT_HORIZONTAL;
		}
		else if("vertical".equalsIgnoreCase(s))
		{
			return FillImage.REPEAT_VERTICAL;
		}
		// Any other word, like a missing repeat part, gives full tiling.
		return FillImage.REPEAT;
	}
}
