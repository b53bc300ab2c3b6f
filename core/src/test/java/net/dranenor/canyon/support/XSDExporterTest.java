/*
 * Exports the schema for the test registry and checks that a component element and a property
 * attribute appear. It then compiles the schema and validates test-application.xml against it;
 * validate throws on any mismatch, which fails the test.
 */
package net.dranenor.canyon.support;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

import org.junit.Test;

public class XSDExporterTest {

	@Test
	public void exportedSchemaValidatesADescriptor() throws Exception {
		Registry registry = new Registry(new ClassLoaderResourceResolver());
		registry.loadXMLRegistry("META-INF/net/dranenor/canyon/test-registry.xml");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XSDExporter().export(registry, out);

		String xsd = out.toString("UTF-8");
		assertTrue(xsd.contains("<xs:element name=\"Panel\">"));
		assertTrue(xsd.contains("<xs:attribute name=\"orientation\""));
		// newSchema throws if the generated text is not a valid schema, such as one declaring an
		// attribute twice.
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new ByteArrayInputStream(out.toByteArray())));
		schema.newValidator().validate(new StreamSource(getClass().getResourceAsStream("/test-application.xml")));
	}
}
