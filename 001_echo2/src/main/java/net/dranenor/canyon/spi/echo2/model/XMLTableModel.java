/*
 * A table model that always reports an empty table: zero rows and columns, null names, classes and
 * values, and listener methods that keep nothing.
 */
package net.dranenor.canyon.spi.echo2.model;

import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.table.TableModel;

public class XMLTableModel implements TableModel {

	String fileName;
	
	
	@Override
	public void addTableModelListener(TableModelListener listener) {

	}

	@Override
	public Class<?> getColumnClass(int column) {
		return null;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public String getColumnName(int column) {
		return null;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return null;
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
	}
}
