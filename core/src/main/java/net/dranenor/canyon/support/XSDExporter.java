/*
 * Builds an XML Schema as printed text lines from a registry. The fixed part declares an
 * application root, with stylesheet and string attributes, and a shared event element. A
 * components choice group then refers to each registered component type. Each attribute type gets
 * an open element, and each component class gets an element whose content refers back to the
 * group, so components can nest to any depth. The writer is flushed but not closed, so the caller
 * still owns and closes the stream.
 */
package net.dranenor.canyon.support;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.canyon.model.ComponentClass;

/**
 * Writes an XML Schema of the descriptor language that a registry defines: an element per
 * component type with its declared properties, id and roles as attributes, and child components,
 * events and attribute elements inside.
 */
public class XSDExporter {

	/**
	 * Type and property names are printed into the markup as they are, so the schema is well
	 * formed only when every registry name is a valid XML name.
	 */
	public void export(Registry registry, OutputStream out) throws Exception {
		PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		w.println("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">");
		w.println(" <xs:element name=\"application\"><xs:complexType><xs:sequence>");
		w.println("  <xs:element name=\"stylesheet\" minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:complexType>" + attribute("src") + "</xs:complexType></xs:element>");
		w.println("  <xs:group ref=\"components\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>");
		w.println(" </xs:sequence>" + attribute("main") + attribute("debug") + attribute("locale-language") + attribute("locale-country") + attribute("resource-bundle"));
		w.println(" </xs:complexType></xs:element>");
		w.println(" <xs:element name=\"event\"><xs:complexType><xs:simpleContent><xs:extension base=\"xs:string\">" + attribute("name") + attribute("property") + attribute("src")
				+ "</xs:extension></xs:simpleContent></xs:complexType></xs:element>");
		// The group is declared once and referenced both from the application root and from every
		// component element.
		w.println(" <xs:group name=\"components\"><xs:choice>");
		for (String type : registry.getComponentClasses().keySet()) {
			w.println("  <xs:element ref=\"" + type + "\"/>");
		}
		w.println(" </xs:choice></xs:group>");
		// An attribute element has no content and accepts any attribute unchecked, because
		// processContents is skip.
		for (String type : registry.getAttributeTypes()) {
			w.println(" <xs:element name=\"" + type + "\"><xs:complexType><xs:anyAttribute processContents=\"skip\"/></xs:complexType></xs:element>");
		}
		for (ComponentClass componentClass : registry.getComponentClasses().values()) {
			w.println(" <xs:element name=\"" + componentClass.getType() + "\"><xs:complexType>");
			// A choice repeated zero or more times lets child components, events and attribute
			// elements appear in any number and any order.
			w.print("  <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:group ref=\"components\"/><xs:element ref=\"event\"/>");
			for (String type : registry.getAttributeTypes()) {
				w.print("<xs:element ref=\"" + type + "\"/>");
			}
			w.println("</xs:choice>");
			w.print("  " + attribute("id") + attribute("roles"));
			// id and roles are already declared above, so they are skipped here; declaring an
			// attribute twice in one type would make newSchema reject the schema.
			for (String property : componentClass.getProperties().keySet()) {
				if (!property.equals("id") && !property.equals("roles")) {
					w.print(attribute(property));
				}
			}
			// Any other bean property of the class may be written too.
			w.println("<xs:anyAttribute processContents=\"skip\"/>");
			w.println(" </xs:complexType></xs:element>");
		}
		w.println("</xs:schema>");
		w.flush();
	}

	/**
	 * Every attribute is typed as a plain string, so values are not checked against property types
	 * or value lists.
	 */
	private static String attribute(String name) {
		return "<xs:attribute name=\"" + name + "\" type=\"xs:string\"/>";
	}
}
