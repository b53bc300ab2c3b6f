package net.dranenor.commons.resources;

import java.io.InputStream;

/**
 * Finds a named resource for the engine: registries, descriptors, stylesheets and images.
 */
public interface IResourceResolver {

	/**
	 * Returns the resource as a stream, or null when it cannot be found.
	 */
	InputStream getResource(String name);
}
