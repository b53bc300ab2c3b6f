/*
 * Builds the XHTML element the browser shows while it waits for the server, and serves an optional
 * image for it. The setters only store values, and getMessage reads them into a new DOM tree on
 * each call, so a setter takes effect at the next call. setImageResourceName reads the image bytes
 * through the resource resolver, registers them as a static service in the servlet's shared
 * registry, and keeps that service's URI from the container context for the img element.
 */
package net.dranenor.canyon.spi.echo2.components;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import net.dranenor.commons.resources.IResourceResolver;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Insets;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webcontainer.propertyrender.ColorRender;
import nextapp.echo2.webcontainer.propertyrender.ExtentRender;
import nextapp.echo2.webcontainer.propertyrender.FontRender;
import nextapp.echo2.webcontainer.propertyrender.InsetsRender;
import nextapp.echo2.webrender.Service;
import nextapp.echo2.webrender.ServerDelayMessage;
import nextapp.echo2.webrender.WebRenderServlet;
import nextapp.echo2.webrender.output.CssStyle;
import nextapp.echo2.webrender.output.XmlDocument;
import nextapp.echo2.webrender.service.StaticBinaryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The message that the browser shows while it waits for the server: a text beside an image, in a
 * box of the given font, colour, size and insets, centred over the page.
 */
public class DelayMessage extends ServerDelayMessage {
	private static final Logger log = LoggerFactory.getLogger(DelayMessage.class);

	private final ContainerContext containerContext;
	private final IResourceResolver resourceResolver;
	private String messageText;
	private Font font;
	private Color background;
	private Extent width;
	private Extent height;
	private Insets insets;
	private String imageUri;

	public DelayMessage(ContainerContext containerContext, IResourceResolver resourceResolver) {
		this.containerContext = containerContext;
		this.resourceResolver = resourceResolver;
	}

	/**
	 * Serves the image that the resource resolver finds under this name to the browser.
	 */
	public void setImageResourceName(String name) {
		// The service id comes from the resource name, and the registry is static, so each name is
		// read once and later instances reuse the registered bytes; "logo.png" gives
		// "Canyon.DelayMessage.logo.png".
		String id = "Canyon.DelayMessage." + name;
		Service service = WebRenderServlet.getServiceRegistry().get(id);
		if (service == null) {
			InputStream in = resourceResolver.getResource(name);
			// A missing resource leaves imageUri as it was, so the message keeps any earlier
			// image, or none.
			if (in == null) {
				log.warn("Delay message image not found: " + name);
				return;
			}
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies the stream in 4096-byte chunks until read returns -1 at the end of the
				// stream.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					data.write(buffer, 0, n);
				}
				in.close();
				// The content type is guessed from the name's extension alone, and
				// guessContentTypeFromName returns null for an extension it does not know.
				service = new StaticBinaryService(id, URLConnection.guessContentTypeFromName(name), data.toByteArray());
				WebRenderServlet.getServiceRegistry().add(service);
			} catch (IOException e) {
				// On a read failure nothing is registered and imageUri is left unchanged.
				log.warn("Could not read delay message image " + name, e);
				return;
			}
		}
		imageUri = containerContext.getServiceUri(service);
	}

	public Element getMessage() {
		Document document = new XmlDocument("div", null, null, "http://www.w3.org/1999/xhtml").getDocument();
		Element message = document.getDocumentElement();
		message.setAttribute("id", ELEMENT_ID_MESSAGE);
		// The outer div covers the whole page at a high z-index with a wait cursor and starts
		// hidden; the full-size table's middle-aligned cell centres the box vertically.
		message.setAttribute("style", "position:absolute;top:0px;left:0px;width:100%;height:100%;cursor:wait;margin:0px;padding:0px;visibility:hidden;z-index:10000;");
		Element table = document.createElement("table");
		table.setAttribute("style", "width:100%;height:100%;border:0px;padding:0px;");
		Element cell = document.createElement("td");
		cell.setAttribute("style", "vertical-align:middle;");
		table.appendChild(document.createElement("tbody")).appendChild(document.createElement("tr")).appendChild(cell);
		message.appendChild(table);

		Element box = document.createElement("div");
		box.setAttribute("id", ELEMENT_ID_LONG_MESSAGE);
		CssStyle style = new CssStyle();
		// Automatic side margins centre the box horizontally within the cell.
		style.setAttribute("margin", "0px auto");
		style.setAttribute("text-align", "center");
		FontRender.renderToStyle(style, font);
		ColorRender.renderToStyle(style, null, background);
		ExtentRender.renderToStyle(style, "width", width);
		ExtentRender.renderToStyle(style, "height", height);
		InsetsRender.renderToStyle(style, "padding", insets);
		box.setAttribute("style", style.renderInline());
		// No img is added when no image was set or loading it failed.
		if (imageUri != null) {
			Element image = document.createElement("img");
			image.setAttribute("src", imageUri);
			image.setAttribute("style", "vertical-align:middle;margin-right:8px;");
			box.appendChild(image);
		}
		// A null text becomes an empty text node, so the box still renders, with only the image.
		box.appendChild(document.createTextNode(messageText != null ? messageText : ""));
		cell.appendChild(box);
		return message;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public void setWidth(Extent width) {
		this.width = width;
	}

	public void setHeight(Extent height) {
		this.height = height;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}
}
