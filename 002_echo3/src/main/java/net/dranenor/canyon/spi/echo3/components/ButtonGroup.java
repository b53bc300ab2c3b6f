package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.app.Column;
import nextapp.echo.app.Component;
import nextapp.echo.app.RadioButton;

/**
 * A column whose children are all radio buttons in one mutually exclusive group.
 */
public class ButtonGroup extends Column {
	nextapp.echo.app.button.ButtonGroup group;

	public ButtonGroup() {
		super();
		group = new nextapp.echo.app.button.ButtonGroup();
	}

	@Override
	public void add(Component child) {
		// The type check comes first, so a rejected component is not attached.
		if (child instanceof RadioButton) {
			((RadioButton) child).setGroup(group);
		} else {
			throw new IllegalArgumentException("Only RadioButton can be added to ButtonGroup");
		}
		super.add(child);
	}
}
