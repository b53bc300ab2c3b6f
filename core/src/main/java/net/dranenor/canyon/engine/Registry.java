/*
 * Collects component, attribute and listener classes from registry XML files into three maps that
 * load fills and the getters read. Files come either from scanning every REGISTRY_PATH folder on
 * the context class loader, in directories and in jars, or from a single path given to the
 * resource resolver. A later file overwrites any earlier entry with the same key, so the order of
 * loading decides which definition wins. Attribute classes are keyed first by type, then by name.
 */
package net.dranenor.canyon.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.dranenor.canyon.model.AttributeClass;
import net.dranenor.canyon.model.ComponentClass;
import net.dranenor.canyon.model.ListenerClass;
import net.dranenor.canyon.model.Xml;
import net.dranenor.commons.resources.IResourceResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The component, attribute and listener classes that descriptors may use, read from registry
 * files.
 */
public class Registry {
	private static final Logger log = LoggerFactory.getLogger(Registry.class);
	public static final String REGISTRY_PATH = "META-INF/net/dranenor/canyon/";

	private final IResourceResolver resourceResolver;
	/**
	 * The TreeMap keeps types sorted, and getComponentClasses hands out this map itself rather
	 * than a copy.
	 */
	private final Map<String, ComponentClass> componentClasses = new TreeMap<String, ComponentClass>();
	private final Map<String, Map<String, AttributeClass>> attributeClasses = new TreeMap<String, Map<String, AttributeClass>>();
	private final Map<String, ListenerClass> listenerClasses = new HashMap<String, ListenerClass>();

	public Registry(IResourceResolver resourceResolver) {
		this.resourceResolver = resourceResolver;
	}

	/**
	 * Loads every registry file REGISTRY_PATH/*.xml that the context class loader finds, in folders
	 * and in jars.
	 */
	public void discoverXMLRegistries() throws Exception {
		Enumeration<URL> folders = Thread.currentThread().getContextClassLoader().getResources(REGISTRY_PATH);
		while (folders.hasMoreElements()) {
			URL folder = folders.nextElement();
			if (folder.getProtocol().equals("jar")) {
				JarFile jar = ((JarURLConnection) folder.openConnection()).getJarFile();
				for (JarEntry entry : Collections.list(jar.entries())) {
					String name = entry.getName();
					// Keeps only xml files directly inside the registry folder: for
					// META-INF/net/dranenor/canyon/a.xml no slash follows the prefix, but for
					// .../canyon/sub/b.xml one does, so that file is skipped.
					if (name.startsWith(REGISTRY_PATH) && name.endsWith(".xml") && name.indexOf('/', REGISTRY_PATH.length()) < 0) {
						// The source label is the folder URL followed by the full entry name, and
						// load uses it only in its debug log.
						load(jar.getInputStream(entry), folder + entry.getName());
					}
				}
			} else {
				File[] files = new File(folder.toURI()).listFiles();
				// Sorting by path makes the order of overwrites within one folder the same on
				// every run; jar entries keep the order the jar lists them in.
				Arrays.sort(files);
				for (File file : files) {
					if (file.isFile() && file.getName().endsWith(".xml")) {
						load(new FileInputStream(file), file.getPath());
					}
				}
			}
		}
	}

	/**
	 * Loads one registry file through the resource resolver.
	 */
	public void loadXMLRegistry(String path) throws Exception {
		InputStream in = resourceResolver.getResource(path);
		if (in == null) {
			throw new FileNotFoundException("Registry not found: " + path);
		}
		load(in, path);
	}

	private void load(InputStream in, String source) throws Exception {
		log.debug("Loading registry {}", source);
		Element registry = Xml.parse(in);
		for (Element e : Xml.children(registry, "component")) {
			componentClasses.put(e.getAttribute("type"), new ComponentClass(e));
		}
		for (Element e : Xml.children(registry, "attribute")) {
			// A type's inner map is created the first time that type appears; a repeated type and
			// name pair replaces the earlier class.
			Map<String, AttributeClass> byName = attributeClasses.get(e.getAttribute("type"));
			if (byName == null) {
				byName = new HashMap<String, AttributeClass>();
				attributeClasses.put(e.getAttribute("type"), byName);
			}
			byName.put(e.getAttribute("name"), new AttributeClass(e));
		}
		for (Element e : Xml.children(registry, "listener")) {
			listenerClasses.put(e.getAttribute("event"), new ListenerClass(e));
		}
	}

	public ComponentClass getComponentClass(String type) {
		return componentClasses.get(type);
	}

	public AttributeClass getAttributeClass(String type, String name) {
		Map<String, AttributeClass> byName = attributeClasses.get(type);
		// Returns null both for an unknown type and for a name that the type does not have.
		return byName != null ? byName.get(name) : null;
	}

	public ListenerClass getListenerClass(String eventName) {
		return listenerClasses.get(eventName);
	}

	/**
	 * The registered component classes by type, sorted by type.
	 */
	public Map<String, ComponentClass> getComponentClasses() {
		return componentClasses;
	}

	public Set<String> getAttributeTypes() {
		// This live, sorted key set is what ComponentDescriptor checks to tell attribute elements
		// apart from components.
		return attributeClasses.keySet();
	}

	public IResourceResolver getResourceResolver() {
		return resourceResolver;
	}
}
