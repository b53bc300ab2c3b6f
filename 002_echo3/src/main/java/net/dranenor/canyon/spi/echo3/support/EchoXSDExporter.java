/*
 * Command-line entry point that builds a component Registry from two XML registry resources on the
 * class path and writes an XSD describing them to a fixed file.
 */
package net.dranenor.canyon.spi.echo3.support;

import java.io.FileOutputStream;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.canyon.support.XSDExporter;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

public class EchoXSDExporter {
	public static final void main(String args[]) {
		try {
			Registry registry = new Registry(new ClassLoaderResourceResolver());
			// Both files load into the same registry, so one schema covers both sets of
			// components.
			registry.loadXMLRegistry("META-INF/net/dranenor/canyon/canyon-echo3-components.xml");
			registry.loadXMLRegistry("META-INF/net/dranenor/canyon/canyon-internal-components.xml");

			XSDExporter xsdExporter = new XSDExporter();
			xsdExporter.export(registry, new FileOutputStream("/tmp/canyon-echo3.xsd"));
		} catch(Exception e) {
			System.err.println( e.getMessage());
			e.printStackTrace();
		}
	}
}
