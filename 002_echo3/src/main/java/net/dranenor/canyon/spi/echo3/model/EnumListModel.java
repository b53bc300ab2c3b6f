/*
 * List model exposing the constants of an enum class in declaration order.
 */
package net.dranenor.canyon.spi.echo3.model;

import nextapp.echo.app.list.AbstractListModel;

public class EnumListModel extends AbstractListModel
{
	Object[] en;

	public EnumListModel(Class<?> en) {
		this.en = en.getEnumConstants();

		// getEnumConstants returns null for a class that is not an enum.
		if (this.en == null) {
			throw new IllegalArgumentException(en + " is not a valid enum");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nextapp.echo.app.list.ListModel#get(int)
	 */
	public Object get(int i) {
		return en[i];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nextapp.echo.app.list.ListModel#size()
	 */
	public int size() {
		return en.length;
	}

}
