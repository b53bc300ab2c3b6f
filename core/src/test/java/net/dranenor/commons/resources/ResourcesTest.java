/*
 * Tests placeholder replacement from a resource bundle and the order in which
 * ServletContextResourceResolver searches its two sources.
 */
package net.dranenor.commons.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ListResourceBundle;
import java.util.Scanner;

import javax.servlet.ServletContext;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void replaceUsesTheBundleAndLeavesUnknownKeys() {
		ListResourceBundle bundle = new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "title", "Canyon" } };
			}
		};
		// title is in the bundle and missing is not, so only the first reference changes; with a
		// null bundle the text is returned unchanged.
		assertEquals("About Canyon: ${missing}", ResourceBundleUtils.replace("About ${title}: ${missing}", bundle));
		assertEquals("About ${title}", ResourceBundleUtils.replace("About ${title}", null));
	}

	@Test
	public void servletContextResolverTriesTheWebAppThenTheClassLoader() throws Exception {
		// Every method of this proxy context answers a stream for /WEB-INF/app.xml and null
		// otherwise, so only getResourceAsStream matters.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "/WEB-INF/app.xml".equals(args[0]) ? new ByteArrayInputStream("web".getBytes()) : null;
			}
		});
		ServletContextResourceResolver resolver = new ServletContextResourceResolver(context);
		assertEquals("web", read(resolver.getResource("/WEB-INF/app.xml")));
		// The fake context lacks the registry file, so it is found only by the class-loader
		// fallback, which drops the leading slash.
		assertNotNull(resolver.getResource("/META-INF/net/dranenor/canyon/test-registry.xml"));
		assertEquals(null, resolver.getResource("/WEB-INF/missing.xml"));
	}

	/**
	 * The \A delimiter makes next() return the whole stream as one token.
	 */
	private static String read(InputStream in) {
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}
}
