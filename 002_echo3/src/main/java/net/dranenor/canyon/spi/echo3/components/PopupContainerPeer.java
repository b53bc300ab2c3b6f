/*
 * Synchronisation peer that links PopupContainer to the client component type
 * Canyon.PopupContainer and makes sure the browser loads its scripts. The static block registers
 * one JavaScript service with the servlet's service registry when the class loads. init then adds
 * that library and the common one to the server message for each component being rendered.
 */
package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.app.Component;
import nextapp.echo.app.util.Context;
import nextapp.echo.webcontainer.AbstractComponentSynchronizePeer;
import nextapp.echo.webcontainer.ServerMessage;
import nextapp.echo.webcontainer.Service;
import nextapp.echo.webcontainer.WebContainerServlet;
import nextapp.echo.webcontainer.service.JavaScriptService;

public class PopupContainerPeer extends AbstractComponentSynchronizePeer {

	private static final String CANYON_POPUP_CONTAINER = "Canyon.PopupContainer";

	/**
	 * Both script resources are served under one service id, in the order listed.
	 */
	private static final Service POPUP_CONTAINER_SERVICE = JavaScriptService.forResources(CANYON_POPUP_CONTAINER, new String[] { "net/dranenor/canyon/spi/echo3/components/resource/Application.PopupContainer.js", "net/dranenor/canyon/spi/echo3/components/resource/Sync.PopupContainer.js" });

	static {
		WebContainerServlet.getServiceRegistry().add(POPUP_CONTAINER_SERVICE);
	}

	public PopupContainerPeer() {
		super();
	}

	@Override
	public String getClientComponentType(boolean shortType) {
		// The same type name is returned for both the short and the full form.
		return CANYON_POPUP_CONTAINER;
	}

	@Override
	public Class getComponentClass() {
		return PopupContainer.class;
	}

	@Override
	public void init(Context context, Component component) {
		super.init(context, component);
		ServerMessage serverMessage = (ServerMessage) context.get(ServerMessage.class);
		// The common library is requested before the popup library in the same server message.
		serverMessage.addLibrary(CommonService.INSTANCE.getId());
		serverMessage.addLibrary(POPUP_CONTAINER_SERVICE.getId());
	}
}
