/*
 * Stand-in for EchoPointNG's DefaultSortableTableModel, which no registry serves: only what this
 * project calls.
 */
package echopointng.table;

import java.util.Arrays;
import java.util.Comparator;

import nextapp.echo2.app.event.TableModelEvent;
import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.table.AbstractTableModel;
import nextapp.echo2.app.table.TableModel;

/**
 * Shows the rows of another table model sorted by the values of one column.
 */
public class DefaultSortableTableModel extends AbstractTableModel implements TableModelListener {
	private final TableModel model;
	private int sortColumn = -1;
	private boolean ascending;
	// The row of the underlying model at each shown row.
	private Integer[] rows = new Integer[0];

	public DefaultSortableTableModel(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	/**
	 * Sorts by the column, ascending; sorting again by the same column reverses the order.
	 */
	public void sortByColumn(int column) {
		ascending = column != sortColumn || !ascending;
		sortColumn = column;
		rows = new Integer[0];
		fireTableDataChanged();
	}

	/**
	 * The row of the underlying model that the shown row is.
	 */
	public int toUnsortedModelRowIndex(int row) {
		// The rows are sorted again whenever the underlying model's row count has changed.
		if (rows.length != model.getRowCount()) {
			rows = new Integer[model.getRowCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
			if (sortColumn >= 0) {
				Arrays.sort(rows, new Comparator<Integer>() {
					public int compare(Integer a, Integer b) {
						int result = compareValues(model.getValueAt(sortColumn, a), model.getValueAt(sortColumn, b));
						return ascending ? result : -result;
					}
				});
			}
		}
		return rows[row];
	}

	@SuppressWarnings("unchecked")
	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a instanceof Comparable && a.getClass() == b.getClass() ? ((Comparable<Object>) a).compareTo(b) : a.toString().compareTo(b.toString());
	}

	public void tableChanged(TableModelEvent e) {
		rows = new Integer[0];
		fireTableChanged(new TableModelEvent(this, e.getColumn(), e.getFirstRow(), e.getLastRow(), e.getType()));
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public Object getValueAt(int column, int row) {
		return model.getValueAt(column, toUnsortedModelRowIndex(row));
	}
}
