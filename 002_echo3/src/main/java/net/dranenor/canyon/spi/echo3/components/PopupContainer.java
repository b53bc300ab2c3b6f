/*
 * Component that takes at most two children and is rendered on the client as
 * Canyon.PopupContainer.
 */
package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.app.Component;

public class PopupContainer extends Component {
	public PopupContainer() {
		super();
	}

	@Override
	public boolean isValidChild(Component component) {
		// Any component is accepted while fewer than two are present; a third is rejected whatever
		// its type.
		return getComponentCount() < 2;
	}
}
