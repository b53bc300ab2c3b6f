/*
 * Tests Registry loading registry XML through a class-loader resolver. It covers discovery from
 * the test class path, discovery from a jar built during the test, and failure for a named file
 * that does not exist. Lookups by component type, by attribute type and name, and by event name
 * are expected to return null when nothing matches.
 */
package net.dranenor.canyon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.dranenor.canyon.model.ComponentClass;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegistryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void discoversRegistryFilesInFolders() throws Exception {
		Registry registry = new Registry(new ClassLoaderResourceResolver());
		registry.discoverXMLRegistries();

		ComponentClass panel = registry.getComponentClass("Panel");
		assertEquals("java.util.ArrayList", panel.getKlass());
		assertTrue(panel.isSingleChild());
		// The orientation property maps the word vertical to 5.
		assertEquals("5", panel.getProperty("orientation").getValues().get("vertical"));
		assertNull(panel.getProperty("title"));
		// Panel is single-child with a one-parameter add method, while Item is not single-child
		// and uses putAll.
		assertEquals("add", panel.getAddMethod().getName());
		assertEquals(1, panel.getAddMethod().getParameterTypes().length);
		assertFalse(registry.getComponentClass("Item").isSingleChild());
		assertEquals("putAll", registry.getComponentClass("Item").getAddMethod().getName());

		assertEquals("java.util.Properties", registry.getAttributeClass("layoutData", "column").getKlass());
		// An attribute class maps a descriptor property name to another name: align becomes
		// alignment.
		assertEquals("alignment", registry.getAttributeClass("layoutData", "column").getProperty("align"));
		assertEquals("addListDataListener", registry.getListenerClass("list.intervalAdded").getComponentMethod());
		assertTrue(registry.getListenerClass("component.init").isStatic());

		assertNull(registry.getComponentClass("Unknown"));
		assertNull(registry.getAttributeClass("layoutData", "grid"));
		assertNull(registry.getAttributeClass("unknown", "column"));
		assertNull(registry.getListenerClass("unknown.event"));
	}

	@Test
	public void discoversRegistryFilesInJarsOnly() throws Exception {
		File jar = folder.newFile("components.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// The registry folder entry comes first. Only files directly inside it are expected to be
		// read, so Deeper, which sits in a subfolder, stays unregistered.
		out.putNextEntry(new JarEntry(Registry.REGISTRY_PATH));
		out.putNextEntry(new JarEntry(Registry.REGISTRY_PATH + "jar-registry.xml"));
		out.write("<registry><component type=\"Jarred\" class=\"java.util.ArrayList\"/></registry>".getBytes("UTF-8"));
		out.putNextEntry(new JarEntry(Registry.REGISTRY_PATH + "deeper/other.xml"));
		out.write("<registry><component type=\"Deeper\" class=\"java.util.ArrayList\"/></registry>".getBytes("UTF-8"));
		out.close();
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The jar's loader has a null parent and delegates only to the bootstrap loader, so
		// registries from the test class path are hidden and Panel must be missing.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { jar.toURI().toURL() }, null));
		try {
			Registry registry = new Registry(new ClassLoaderResourceResolver());
			registry.discoverXMLRegistries();
			assertNotNull(registry.getComponentClass("Jarred"));
			assertNull(registry.getComponentClass("Deeper"));
			assertNull(registry.getComponentClass("Panel"));
		} finally {
			// The context loader is restored so later tests see the class path again.
			thread.setContextClassLoader(loader);
		}
	}

	/**
	 * A missing named registry must raise FileNotFoundException instead of being ignored.
	 */
	@Test(expected = java.io.FileNotFoundException.class)
	public void loadingAMissingRegistryFails() throws Exception {
		new Registry(new ClassLoaderResourceResolver()).loadXMLRegistry("META-INF/missing.xml");
	}
}
