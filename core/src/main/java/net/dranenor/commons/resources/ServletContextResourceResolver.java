package net.dranenor.commons.resources;

import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * Resolves resources in the web application first, then through the context class loader, so
 * registries, icons and images packed in jars are found too.
 */
public class ServletContextResourceResolver extends ClassLoaderResourceResolver {
	private final ServletContext servletContext;

	public ServletContextResourceResolver(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@Override
	public InputStream getResource(String name) {
		// ServletContext paths must start with a slash, so "a.xml" is looked up as "/a.xml". The
		// class loader fallback strips the slash again.
		InputStream in = servletContext.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
		return in != null ? in : super.getResource(name);
	}
}
