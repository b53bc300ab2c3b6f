package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.webcontainer.Service;
import nextapp.echo.webcontainer.WebContainerServlet;
import nextapp.echo.webcontainer.service.JavaScriptService;

/**
 * The client code that all of this project's client components share, sent as one library.
 */
public class CommonService {

	public static final Service INSTANCE = JavaScriptService.forResource("Canyon.Common", "net/dranenor/canyon/spi/echo3/components/resource/Canyon.js");

	static {
		WebContainerServlet.getServiceRegistry().add(INSTANCE);
	}
}
