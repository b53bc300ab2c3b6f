/*
 * Table model whose rows are objects of type T and whose column count comes from a
 * DynaGridColumnModel. Each cell is read from its row object through the column found by model
 * index, then formatted when that column has a format.
 */
package net.dranenor.canyon.spi.echo3.model;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.app.table.AbstractTableModel;
import nextapp.echo.app.table.DefaultTableModel;

import org.apache.commons.beanutils.PropertyUtils;

public class DynaGridModel<T> extends AbstractTableModel
{
	List<T> rows = new ArrayList<T>();
	DynaGridColumnModel<T> columnModel;

	DefaultTableModel sortedModel;

	public DefaultTableModel getSortedModel() {
		return sortedModel;
	}

	public void setSortedModel(DefaultTableModel sortedModel) {
		this.sortedModel = sortedModel;
	}

	public DynaGridModel(DynaGridColumnModel<T> columnModel) {
		super();
		this.columnModel = columnModel;
	}

	public void clear() {
		rows.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nextapp.echo.app.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnModel.getColumnCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nextapp.echo.app.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Fetches the value for the given row/column.
	 * 
	 * @see nextapp.echo.app.table.TableModel#getValueAt(int,
	 *      int)
	 */
	public Object getValueAt(int columnIndex, int rowIndex) {
		T row = rows.get(rowIndex);
		// Looks the column up by model index, not display position, so moved columns still read
		// the right value.
		DynaGridColumn c = columnModel.getDynaColumn(columnIndex);

		try {
			// Uses a bean property lookup when the column has no method, otherwise a reflective
			// call on the row.
			Object v = c.m == null ? PropertyUtils.getProperty(row, c.p) : c.m.invoke(row);
			if (c.f == null) {
				return v;
			} else {
				return c.f.format(new Object[]{v});
			}
		} catch (Throwable t) {
			// Any failure while reading or formatting yields null, so one bad cell does not throw
			// out of the table.
			return null;
		}
	}

	public T getRow(int row) {
		return rows.get(row);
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
		// Keeps the caller's list itself, so later changes to that list show up as rows.
		this.rows = data;
	}


	public List<T> getData() {
		return rows;
	}
}
