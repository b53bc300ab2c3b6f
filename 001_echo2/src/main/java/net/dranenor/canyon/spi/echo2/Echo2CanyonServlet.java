/*
 * Connects the Echo2 web container to the Canyon engine. During init it builds one Registry over
 * the servlet context's resources, turns the init parameters into Properties, creates a single
 * Echo2ApplicationBuilder and loads the application class. Each call to newApplicationInstance
 * then creates a new instance of that class, wired to the shared resolver and builder.
 * newApplicationInstance and destroy use fields set by init, so init must have succeeded first.
 * Failures during init, instance creation and request handling are logged and rethrown wrapped.
 */
package net.dranenor.canyon.spi.echo2;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.commons.resources.ServletContextResourceResolver;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.webcontainer.WebContainerServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class Echo2CanyonServlet extends WebContainerServlet {
	private static final Logger log = LoggerFactory.getLogger(Echo2CanyonServlet.class);
	/**
	 * Comes from the "application.class" init parameter and defaults to Echo2Application; it is
	 * kept so error messages can name it.
	 */
	String applicationClass;
	Class<?> applicationKlass;
	Registry registry;
	Echo2ApplicationBuilder applicationBuilder;
	/**
	 * This one resolver is shared by the registry and by every application instance.
	 */
	private ServletContextResourceResolver resourceResolver;

	@Override
	public void init() throws ServletException {
		super.init();
		try {
			if (log.isDebugEnabled()) {
				log.debug("Initializing Canyon Echo2 Servlet");
			}

			// Create the Registry
			ServletContext servletContext = getServletContext();
			resourceResolver = new ServletContextResourceResolver(servletContext);
			registry = new Registry(resourceResolver);

			// Discover XML Registries
			registry.discoverXMLRegistries();

			// Convert init parameters to Properties
			Properties properties = parametersToProperties();

			// Resolve script.root.path against the servlet context
			if (properties.containsKey("script.root.path")) {
				// The relative script path becomes a filesystem path. getRealPath returns null
				// when it cannot translate the path, and the value is then kept.
				String scriptRootPath = servletContext.getRealPath(properties.getProperty("script.root.path"));
				if (scriptRootPath != null) {
					properties.put("script.root.path", scriptRootPath);
				}
			}

			// Create the Application Builder
			applicationBuilder = new Echo2ApplicationBuilder(registry, properties);

			// Load and check the application class
			applicationClass = properties.getProperty("application.class", Echo2Application.class.getName());
			// Loading goes through the context class loader with initialization on. Classes in the
			// web application's libraries are found, and static initializer failures show up at
			// startup rather than on the first session.
			applicationKlass = Class.forName(applicationClass, true, Thread.currentThread().getContextClassLoader());
			// A class that does not extend Echo2Application fails init here, so the cast in
			// newApplicationInstance cannot fail.
			if (!Echo2Application.class.isAssignableFrom(applicationKlass)) {
				throw new Exception(applicationClass + " does not extend " + Echo2Application.class.getName());
			}

		} catch (Throwable t) {
			// Every failure, including ClassNotFoundException and errors thrown by static
			// initializers, becomes a ServletException, and the container then does not put the
			// servlet into service.
			log.error("Error while initializing Canyon Servlet: ", t);
			throw new ServletException("Error while initializing Canyon Servlet", t);
		}

	}

	/**
	 * If there are no init parameters, the result is empty and application.class falls back to
	 * Echo2Application.
	 */
	private Properties parametersToProperties() {
		Properties properties = new Properties();
		Enumeration<String> en = getInitParameterNames();
		while (en.hasMoreElements()) {
			String propertyName = en.nextElement();
			properties.put(propertyName, getInitParameter(propertyName));
		}
		return properties;
	}

	@Override
	public ApplicationInstance newApplicationInstance() {
		try {
			// The class needs an accessible no-argument constructor; each call produces a fresh
			// instance.
			Echo2Application app = (Echo2Application) applicationKlass.newInstance();
			app.setResourceResolver(resourceResolver);
			app.setApplicationBuilder(applicationBuilder);
			return app;
		} catch (Throwable t) {
			log.error("Error while instantiating " + applicationClass, t);
			// The overridden signature allows no checked exceptions, so the failure is wrapped as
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
		try {
			// Any throwable, including IOException, is logged and then rethrown wrapped in a
			// ServletException.
			super.service(req, res);
		} catch (Throwable t) {
			log.error("", t);
			throw new ServletException(t);
		}
	}
}
