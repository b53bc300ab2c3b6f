/*
 * Text component whose no-argument constructor creates a new StringDocument; the other constructor
 * takes any Document as its model.
 */
package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.app.text.Document;
import nextapp.echo.app.text.StringDocument;
import nextapp.echo.app.text.TextComponent;

public class TextPane extends TextComponent {

	public TextPane() {
		super(new StringDocument());
	}

	public TextPane(Document document) {
		super(document);
	}
}
