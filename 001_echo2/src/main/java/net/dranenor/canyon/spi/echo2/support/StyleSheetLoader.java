/*
 * Parses the stream with Echo2's own stylesheet loader and copies the result into a new
 * FastMutableStyleSheet through addStyleSheet; the cast needs the parsed sheet to be a
 * MutableStyleSheet.
 */
package net.dranenor.canyon.spi.echo2.support;

import java.io.InputStream;

import nextapp.echo2.app.MutableStyleSheet;
import nextapp.echo2.app.componentxml.ComponentXmlException;

/**
 * Loads an Echo2 stylesheet document into a FastMutableStyleSheet.
 */
public class StyleSheetLoader {

	public static FastMutableStyleSheet load(InputStream in, ClassLoader classLoader) throws ComponentXmlException {
		FastMutableStyleSheet styleSheet = new FastMutableStyleSheet();
		styleSheet.addStyleSheet((MutableStyleSheet) nextapp.echo2.app.componentxml.StyleSheetLoader.load(in, classLoader));
		return styleSheet;
	}
}
