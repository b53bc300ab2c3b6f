/*
 * Loads the application descriptor once, at construction, through the registry's resource
 * resolver, then compiles event scripts lazily and runs each one with a binding the caller
 * supplies. Compiled classes are cached per EventScript in a map that runScript and destroy both
 * lock. destroy clears that cache and closes the Groovy class loader that compiled the classes.
 * With no descriptor configured, construction still succeeds and getApplication returns null.
 */
package net.dranenor.canyon.engine;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.dranenor.canyon.model.ApplicationDescriptor;
import net.dranenor.canyon.model.EventScript;
import net.dranenor.canyon.model.Xml;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the application descriptor named by the property "application.descriptor" and runs its
 * event scripts with Groovy. Scripts named by src are read from the directory in
 * "script.root.path", else from "canyon.script.dir".
 */
public class ApplicationBuilder {
	private static final Logger log = LoggerFactory.getLogger(ApplicationBuilder.class);

	/** The descriptor, or null when none is configured. */
	protected ApplicationDescriptor application;
	private final Registry registry;
	private final GroovyClassLoader groovyClassLoader = new GroovyClassLoader(Thread.currentThread().getContextClassLoader());
	// Each script is compiled once, under its own name ending ".groovy".
	private final Map<EventScript, Class<?>> scripts = new HashMap<EventScript, Class<?>>();

	public ApplicationBuilder(Registry registry, Properties properties) {
		this.registry = registry;
		String descriptor = properties.getProperty("application.descriptor");
		if (descriptor == null) {
			log.warn("No application.descriptor configured");
			return;
		}
		// script.root.path takes precedence over canyon.script.dir; with neither set, scriptDir is
		// null and a src file is resolved on its own path.
		String scriptDir = properties.getProperty("script.root.path", properties.getProperty("canyon.script.dir"));
		try {
			InputStream in = registry.getResourceResolver().getResource(descriptor);
			if (in == null) {
				throw new IOException("Application descriptor not found: " + descriptor);
			}
			application = new ApplicationDescriptor(Xml.parse(in), registry, scriptDir != null ? new File(scriptDir) : null);
		} catch (Exception e) {
			// A missing resource or a parse failure is rethrown unchecked, so the constructor
			// fails instead of leaving application null.
			throw new IllegalStateException("Could not load application descriptor " + descriptor, e);
		}
	}

	public ApplicationDescriptor getApplication() {
		return application;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void runScript(EventScript script, ScriptBinding<?> binding) {
		Class<?> scriptClass;
		synchronized (scripts) {
			scriptClass = scripts.get(script);
			if (scriptClass == null) {
				// Names are numbered from the cache size, so the first script compiled is
				// CanyonScript1.groovy; after destroy clears the cache, numbering starts again at
				// 1.
				String name = "CanyonScript" + (scripts.size() + 1) + ".groovy";
				scriptClass = groovyClassLoader.parseClass(new GroovyCodeSource(script.getSource(), name, "/groovy/script"));
				scripts.put(script, scriptClass);
			}
		}
		// A new script instance is created for each call, outside the lock, so concurrent runs
		// share only the compiled class.
		InvokerHelper.createScript(scriptClass, binding).run();
	}

	public void destroy() {
		synchronized (scripts) {
			scripts.clear();
		}
		try {
			groovyClassLoader.close();
		} catch (IOException e) {
			log.warn("Could not close the script class loader", e);
		}
	}
}
