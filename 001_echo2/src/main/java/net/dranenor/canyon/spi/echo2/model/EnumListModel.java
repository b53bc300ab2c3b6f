package net.dranenor.canyon.spi.echo2.model;

import nextapp.echo2.app.list.AbstractListModel;

/**
 * List model that takes an enum class as a parameter and uses all the available
 * values as list elements.
 */
public class EnumListModel extends AbstractListModel {
	Object[] en;

	public EnumListModel(Class<?> en) {
		this.en = en.getEnumConstants();
		// getEnumConstants returns null for classes that are not enums, so only enum classes are
		// accepted.
		if (this.en == null) {
			throw new IllegalArgumentException(en + " is not a valid enum");
		}
	}

	public Object get(int i) {
		return en[i];
	}

	public int size() {
		return en.length;
	}

}
