package net.dranenor.canyon.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading of the descriptor and registry XML files.
 */
public class Xml {

	/**
	 * The stream is closed here even when parsing fails, so the caller hands it over and must not
	 * use it again.
	 */
	public static Element parse(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}

	/**
	 * The child elements in document order; a null name gives all of them.
	 */
	public static List<Element> children(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Text, comment and other non-element nodes are skipped. The factory is left
			// non-namespace-aware, so the name is compared with the tag as written, prefix
			// included.
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/**
	 * The attribute's value, or null when it is absent.
	 */
	public static String attribute(Element element, String name) {
		// DOM's getAttribute also returns an empty string for a missing attribute, so hasAttribute
		// is what tells absent from empty.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
