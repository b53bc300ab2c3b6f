/*
 * Table data for a DynaGrid: a list of row beans read one cell at a time through the column model.
 * A cell's value comes from the column's getter, or from its bean property if there is no getter,
 * and then optionally through the column's format. The column count follows the column model.
 * getRow maps a displayed row index through the sorting wrapper, so setSortedModel must be called
 * before getRow is used.
 */
package net.dranenor.canyon.spi.echo2.model;

import echopointng.table.DefaultSortableTableModel;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo2.app.table.AbstractTableModel;

import org.apache.commons.beanutils.PropertyUtils;

public class DynaGridModel<T> extends AbstractTableModel {

	List<T> rows = new ArrayList<T>();
	DynaGridColumnModel<T> columnModel;
	DefaultSortableTableModel sortedModel;

	/**
	 * @return the sortedModel
	 */
	public DefaultSortableTableModel getSortedModel() {
		return sortedModel;
	}

	/**
	 * @param sortedModel
	 *            the sortedModel to set
	 */
	public void setSortedModel(DefaultSortableTableModel sortedModel) {
		this.sortedModel = sortedModel;
	}

	public DynaGridModel(DynaGridColumnModel<T> columnModel) {
		this.columnModel = columnModel;
	}

	public void clear() {
		rows.clear();
	}

	@Override
	public int getColumnCount() {
		return columnModel.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public Object getValueAt(int columnIndex, int rowIndex) {
		T row = rows.get(rowIndex);
		// columnIndex is treated as a model index, so moved columns still read their own data.
		DynaGridColumn c = columnModel.getDynaColumn(columnIndex);
		try {
			Object v;
			if (c.m == null) {
				v = PropertyUtils.getProperty(row, c.p);
			} else {
				v = c.m.invoke(row);
			}
			if (c.f == null) {
				return v;
			} else {
				return c.f.format(new Object[] { v });
			}
		} catch (Throwable t) {
			// Any failure, such as a missing property or an exception thrown by a getter or the
			// format, yields an empty cell instead of breaking rendering.
			return null;
		}
	}

	public T getRow(int row) {
		// Converts a sorted, displayed row index into the position in the underlying list.
		return rows.get(sortedModel.toUnsortedModelRowIndex(row));
	}

	public void addRow(T data) {
		rows.add(data);
	}

	public void removeRow(T data) {
		rows.remove(data);
	}

	public void removeRow(int row) {
		rows.remove(row);
	}

	public void setData(List<T> data) {
		// The caller's list is kept as it is, not copied, so later changes to it show up in the
		// table.
		this.rows = data;
	}

	public List<T> getData() {
		return rows;
	}
}
