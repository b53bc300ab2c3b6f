package net.dranenor.canyon.spi.echo2.components;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.RadioButton;

/**
 * This is a Column where every RadioButton child is linked to a private
 * ButtonGroup instance. This makes every RadioButton mutually exclusive.
 * 
 * Normal Column children can also be added.
 */
public class ButtonGroup extends Column {
	nextapp.echo2.app.button.ButtonGroup group = new nextapp.echo2.app.button.ButtonGroup();

	@Override
	public void add(Component c) {
		// Every child is added, but only RadioButton children join this column's single group and
		// become mutually exclusive.
		super.add(c);
		if (c instanceof RadioButton) {
			((RadioButton) c).setGroup(group);
		}
	}

}
