/*
 * Keeps the ordered columns of a DynaGrid. Each column pairs a TableColumn with either an
 * annotated getter or a property name, plus an optional format. setModelClass rebuilds the columns
 * from GridColumn annotations on the model class's public methods, sorts them and announces each
 * one. The addColumn(title, property, ...) overloads append property-backed columns afterwards and
 * need the model class set first. getColumn looks up by display position and getDynaColumn by
 * TableColumn model index; the two differ once moveColumn has been used.
 */
package net.dranenor.canyon.spi.echo2.model;

import echopointng.table.SortableTableColumn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import net.dranenor.canyon.annotations.GridColumn;
import net.dranenor.canyon.spi.echo2.components.DynaGrid;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.event.EventListenerList;
import nextapp.echo2.app.event.TableColumnModelEvent;
import nextapp.echo2.app.event.TableColumnModelListener;
import nextapp.echo2.app.table.TableColumn;
import nextapp.echo2.app.table.TableColumnModel;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Column model for DynaGrids with a specified model class, using the
 * {@link GridColumn} to identify column data.
 * 
 * Considerations: TableColumn objects should not be added manually since they
 * are computed using the {@link GridColumn} annotations found in the model
 * class.
 */
public class DynaGridColumnModel<T> implements TableColumnModel {
	final static Log log = LogFactory.getLog(DynaGridColumnModel.class);

	/**
	 * List position is display position; after setModelClass it follows DynaGridColumn's natural
	 * ordering.
	 */
	List<DynaGridColumn> columns = new ArrayList<DynaGridColumn>();
	EventListenerList listenerList = new EventListenerList();
	Class<T> modelClass;
	/**
	 * The grid supplies the header and cell renderers given to every column.
	 */
	DynaGrid<T> grid;

	public DynaGridColumnModel(DynaGrid<T> grid) {
		this.grid = grid;
	}

	public void setModelClass(Class<T> modelClass) {
		this.modelClass = modelClass;

		// Old columns are dropped without any event; listeners only hear the columnAdded events
		// fired below.
		columns.clear();

		// getMethods returns public methods, inherited ones included, in no guaranteed order,
		// hence the sort afterwards.
		for (Method m : modelClass.getMethods()) {
			GridColumn info = m.getAnnotation(GridColumn.class);
			if (info != null) {
				TableColumn tc;
				if (info.sortable()) {
					// The annotation's order becomes the model index. For example, a getter with
					// order 3 keeps model index 3 wherever it ends up displayed, so
					// getDynaColumn(3) finds it.
					tc = new SortableTableColumn(info.order());
				} else {
					tc = new TableColumn(info.order());
				}
				// A width of zero or less leaves the column's default width.
				if (info.width() > 0) {
					tc.setWidth(new Extent(info.width()));
				}
				tc.setHeaderValue(info.title());
				tc.setHeaderRenderer(grid.getHeaderRenderer());
				tc.setCellRenderer(grid.getCellRenderer());
				columns.add(new DynaGridColumn(info.order(), m, tc, info.format()));
			}
		}

		if (log.isDebugEnabled()) {
			log.debug(columns.size() + " columns annotated in class " + modelClass.getName());
		}
		// Sorting comes before the events, so each index announced matches the column's final
		// position.
		Collections.sort(columns);

		for (int i = 0; i < columns.size(); i++) {
			// Each event reports a from-index of -1, meaning the column had no earlier position,
			// and a to-index equal to its position.
			fireColumnAdded(new TableColumnModelEvent(this, -1, i));
		}
	}

	@Override
	public void addColumn(TableColumn column) {
		// A bare TableColumn carries no getter or property, so DynaGridModel would have nothing to
		// read its values from.
		throw new UnsupportedOperationException("Cannot add TableColumns to DynaGrids");
	}

	public void addColumn(String title, String property) {
		addColumn(title, property, false, null, null);
	}

	public void addColumn(String title, String property, boolean sortable) {
		addColumn(title, property, sortable, null, null);
	}

	public void addColumn(String title, String property, boolean sortable, int width) {
		addColumn(title, property, sortable, new Extent(width), null);
	}

	public void addColumn(String title, String property, boolean sortable, int width, String format) {
		addColumn(title, property, sortable, new Extent(width), format);
	}

	public void addColumn(String title, String property, boolean sortable, Extent width, String format) {
		// Without a model class, rows cannot be read by property, so appending is refused.
		if (modelClass == null) {
			throw new IllegalStateException("modelClass not specified yet");
		}
		TableColumn tc;
		if (sortable) {
			// The model index is the current column count. For example, after annotated columns
			// with orders 0 to 2, this column gets model index 3.
			tc = new SortableTableColumn(columns.size());
		} else {
			tc = new TableColumn(columns.size());
		}
		if (width != null) {
			tc.setWidth(width);
		}
		tc.setHeaderValue(title);
		tc.setHeaderRenderer(grid.getHeaderRenderer());
		tc.setCellRenderer(grid.getCellRenderer());
		// A property name is stored instead of a Method, so DynaGridModel reads this column with
		// PropertyUtils.
		columns.add(new DynaGridColumn(columns.size(), property, tc, format));
		fireColumnAdded(new TableColumnModelEvent(this, -1, columns.size() - 1));

	}

	public void addColumnModelListener(TableColumnModelListener l) {
		listenerList.addListener(TableColumnModelListener.class, l);
	}

	public TableColumn getColumn(int columnIndex) {
		return columns.get(columnIndex).tc;
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * Returns the display position of the first column whose identifier equals the argument; a
	 * null argument or no match throws IllegalArgumentException.
	 */
	public int getColumnIndex(Object identifier) {
		if (identifier == null) {
			throw new IllegalArgumentException("Null not allowed as identifier value.");
		}

		Iterator<DynaGridColumn> it = columns.iterator();
		int index = 0;
		while (it.hasNext()) {
			DynaGridColumn column = it.next();
			if (identifier.equals(column.getIdentifier())) {
				return index;
			}
			++index;
		}
		throw new IllegalArgumentException("No column found with specified identifier: " + identifier);
	}

	public Iterator<DynaGridColumn> getColumns() {
		return columns.iterator();
	}

	/**
	 * Remove-then-insert: moving index 0 to 2 turns [A,B,C] into [B,C] and then [B,C,A]. Model
	 * indexes stay unchanged, so data lookups still find each column.
	 */
	public void moveColumn(int columnIndex, int newIndex) {
		if (columnIndex < 0 || columnIndex >= columns.size()) {
			throw new IllegalArgumentException("No column exists at index: " + columnIndex);
		}
		if (newIndex < 0 || newIndex >= columns.size()) {
			throw new IllegalArgumentException("Attempt to move column to invalid index: " + newIndex);
		}

		DynaGridColumn column = columns.remove(columnIndex);
		columns.add(newIndex, column);
		fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
	}

	@Override
	public void removeColumn(TableColumn column) {
		throw new UnsupportedOperationException("Cannot yet remove columns from DynaGrids");
	}

	public void removeColumnModelListener(TableColumnModelListener l) {
		listenerList.removeListener(TableColumnModelListener.class, l);
	}

	/**
	 * The column whose TableColumn has the given model index, wherever it has been moved to.
	 */
	public DynaGridColumn getDynaColumn(int modelIndex) {
		// Linear search; the first column with that model index wins.
		for (DynaGridColumn column : columns) {
			if (column.tc.getModelIndex() == modelIndex) {
				return column;
			}
		}
		throw new IllegalArgumentException("No column found with model index: " + modelIndex);
	}

	protected void fireColumnAdded(TableColumnModelEvent e) {
		// Listeners are read into an array once, then called in that order.
		EventListener[] listeners = listenerList.getListeners(TableColumnModelListener.class);
		for (int index = 0; index < listeners.length; ++index) {
			((TableColumnModelListener) listeners[index]).columnAdded(e);
		}
	}

	protected void fireColumnMoved(TableColumnModelEvent e) {
		EventListener[] listeners = listenerList.getListeners(TableColumnModelListener.class);
		for (int index = 0; index < listeners.length; ++index) {
			((TableColumnModelListener) listeners[index]).columnMoved(e);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("columnCount", getColumnCount());
		builder.append("columns", columns);
		return builder.toString();
	}

}
