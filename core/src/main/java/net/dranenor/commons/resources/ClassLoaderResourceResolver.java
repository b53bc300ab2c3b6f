package net.dranenor.commons.resources;

import java.io.InputStream;

/**
 * Resolves resources through the context class loader of the calling thread; a leading slash is
 * ignored.
 */
public class ClassLoaderResourceResolver implements IResourceResolver {

	public InputStream getResource(String name) {
		// Class loader paths take no leading slash, so "/a/b.xml" and "a/b.xml" find the same
		// resource.
		String path = name.startsWith("/") ? name.substring(1) : name;
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
	}
}
