/*
 * Adapts the Echo3 web container servlet so that each new user session gets an application
 * instance of a configurable class, prepared with shared resources. init builds a resource
 * resolver over the servlet context, a Registry that discovers XML registries, and a Properties
 * copy of the init parameters with some paths turned into filesystem paths; all of these feed one
 * EchoApplicationBuilder. It then loads the class named by application.class, defaulting to
 * EchoApplication, and checks that it extends EchoApplication. newApplicationInstance needs init
 * to have finished and hands every instance the same resolver and builder; destroy releases the
 * builder after the superclass has shut down.
 */
package net.dranenor.canyon.spi.echo3;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.commons.resources.ServletContextResourceResolver;

import nextapp.echo.app.ApplicationInstance;
import nextapp.echo.webcontainer.WebContainerServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoCanyonServlet extends WebContainerServlet {
	private static final Logger log = LoggerFactory.getLogger(EchoCanyonServlet.class);

	String applicationClass;
	Class<?> applicationKlass;
	Registry registry;
	EchoApplicationBuilder applicationBuilder;
	private ServletContextResourceResolver resourceResolver;

	@Override
	public void init() throws ServletException {
		super.init();
		try {
			if (log.isDebugEnabled()) {
				log.debug("Initializing Canyon Echo3 Servlet");
			}

			ServletContext servletContext = getServletContext();
			resourceResolver = new ServletContextResourceResolver(servletContext);
			Registry registry = new Registry(resourceResolver);
			// Registry discovery finishes before the registry is passed to the builder.
			registry.discoverXMLRegistries();

			// Retrieve properties
			Properties properties = parametersToProperties();
			// Convert relative paths to absolute
			if (properties.containsKey("script.root.path")) {
				// Relative script.root.path values are turned into filesystem paths; getRealPath
				// returns null when the webapp is not expanded on disk, and the value is then kept.
				String scriptRootPath = servletContext.getRealPath(properties.getProperty("script.root.path"));
				if (scriptRootPath != null) {
					properties.put("script.root.path", scriptRootPath);
				}
			}
			// canyon.script.dir is set only when the container can map this fixed WEB-INF path to
			// a real directory; otherwise any init-parameter value of that name is kept.
			String canyonScriptDir = servletContext.getRealPath("/WEB-INF/_canyon_scripts/");
			if (canyonScriptDir != null) {
				properties.put("canyon.script.dir", canyonScriptDir);
			}

			// This one builder is shared by every application instance created in
			// newApplicationInstance.
			applicationBuilder = new EchoApplicationBuilder(registry, properties);

			// Resolve and validate the application class
			applicationClass = properties.getProperty("application.class", EchoApplication.class.getName());
			// The class is loaded through the thread context class loader and initialised at once,
			// so a missing class or a failing static initialiser stops init here and not at the
			// first session.
			applicationKlass = Class.forName(applicationClass, true, Thread.currentThread().getContextClassLoader());
			// A class that loads but does not subclass EchoApplication is rejected here, so the
			// cast in newApplicationInstance always succeeds.
			if (!EchoApplication.class.isAssignableFrom(applicationKlass)) {
				throw new Exception(applicationClass + " does not extend " + EchoApplication.class.getName());
			}
		} catch (Throwable t) {
			log.error("Error while initializing Canyon Servlet: ", t);
			throw new ServletException("Error while initializing Canyon Servlet", t);
		}
	}

	/**
	 * Each init parameter becomes a property with the same name; init later overwrites the path
	 * entries.
	 */
	private Properties parametersToProperties() {
		Properties properties = new Properties();
		Enumeration<String> params = getInitParameterNames();
		while (params.hasMoreElements()) {
			String parameter = params.nextElement();
			properties.put(parameter, getInitParameter(parameter));
		}
		return properties;
	}

	@Override
	public ApplicationInstance newApplicationInstance() {
		try {
			// newInstance needs an accessible no-argument constructor and creates a new object on
			// every call.
			EchoApplication app = (EchoApplication) applicationKlass.newInstance();
			app.setResourceResolver(resourceResolver);
			app.setApplicationBuilder(applicationBuilder);
			return app;
		} catch (Throwable t) {
			log.error("Error while instantiating " + applicationClass, t);
			// The overridden method declares no checked exceptions, so the failure is rethrown
			// unchecked.
			throw new IllegalStateException("Error while instantiating " + applicationClass, t);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		applicationBuilder.destroy();
	}

	@Override
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		// Every Throwable, including an IOException, is logged and rethrown wrapped in a
		// ServletException.
		try {
			super.service(req, res);
		} catch (Throwable t) {
			log.error("", t);
			throw new ServletException(t);
		}
	}
}
