/*
 * Holds the columns of a DynaGrid as an Echo table column model. Columns are built either by
 * scanning a model class for public methods carrying GridColumn or, once that class is set, by
 * adding property columns by hand. Each entry pairs an Echo TableColumn, whose renderers come from
 * the grid, with the data the table model uses to read a row value. DynaGridModel looks columns up
 * here by model index. Registered TableColumnModelListeners are told of each addition and move.
 */
package net.dranenor.canyon.spi.echo3.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import net.dranenor.canyon.annotations.GridColumn;
import net.dranenor.canyon.spi.echo3.components.DynaGrid;

import nextapp.echo.app.Extent;
import nextapp.echo.app.event.EventListenerList;
import nextapp.echo.app.event.TableColumnModelEvent;
import nextapp.echo.app.event.TableColumnModelListener;
import nextapp.echo.app.table.TableColumn;
import nextapp.echo.app.table.TableColumnModel;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains the ColumnModel for the DynaGrid.
 * The column model can be specified manually or automatically through annotations.
 * 
 * Automatic model mode is activated by setting the modelClass via {@link #setModelClass(Class)}. This will automatically scan the class for methods annotated with {@link GridColumn}.
 */
public class DynaGridColumnModel<T> implements TableColumnModel
{
	static final Log log = LogFactory.getLog(DynaGridColumnModel.class);

	/**
	 * Display order of the columns; moveColumn reorders this list, while each TableColumn keeps
	 * the model index it was created with.
	 */
	List<DynaGridColumn> columns = new ArrayList<DynaGridColumn>();
	EventListenerList listenerList = new EventListenerList();
	Class<T> modelClass;
	DynaGrid<T> grid;

	public DynaGridColumnModel(DynaGrid<T> grid) {
		super();
		this.grid = grid;
	}

	public void setModelClass(Class<T> modelClass) {
		this.modelClass = modelClass;
		columns.clear();

		// Any previous columns are dropped before the scan. getMethods returns only public
		// methods, inherited ones included, so annotations on non-public methods are ignored.
		for (Method m : modelClass.getMethods()) {
			GridColumn info = m.getAnnotation(GridColumn.class);
			if (info != null) {
				// The annotation's order becomes the TableColumn's model index, which
				// getDynaColumn later matches against.
				TableColumn tc = new TableColumn(info.order());
				// A width of zero or less leaves the column without an explicit width.
				if (info.width() > 0) tc.setWidth(new Extent(info.width()));
				tc.setHeaderValue(info.title());
				tc.setHeaderRenderer(grid.getHeaderRenderer());
				tc.setCellRenderer(grid.getCellRenderer());
				columns.add(new DynaGridColumn(info.order(), m, tc, info.format()));
			}
		}

		if (log.isDebugEnabled()) log.debug(columns.size() + " columns annotated in class " + modelClass.getName());

		// getMethods returns methods in no fixed order, so sorting afterwards gives a stable
		// column order as defined by DynaGridColumn's comparison.
		Collections.sort(columns);

		// Fires one columnAdded event per column, with from index -1 and to index equal to its
		// position after sorting.
		for (int i = 0; i < columns.size(); i++) {
			this.fireColumnAdded(new TableColumnModelEvent(this, -1, i));
		}
	}

	/**
	 * Manual addition of Echo3 TableColumn (not allowed)
	 */
	@Override
	public void addColumn(TableColumn column) {
		throw new UnsupportedOperationException("Cannot add TableColumns to DynaGrids");
	}

	public void addColumn(final String title, final String property) {
		addColumn(title, property, false, null, null);
	}

	public void addColumn(final String title, final String property, final boolean sortable) {
		addColumn(title, property, sortable, null, null);
	}

	public void addColumn(final String title, final String property, final boolean sortable, final int width) {
		addColumn(title, property, sortable, new Extent(width), null);
	}

	public void addColumn(final String title, final String property, final boolean sortable, final int width, final String format) {
		addColumn(title, property, sortable, new Extent(width), format);
	}

	public void addColumn(final String title, final String property, final boolean sortable, final Extent width, final String format) {
		// Manual columns need setModelClass to have run first; otherwise this throws
		// IllegalStateException.
		if (modelClass == null) throw new IllegalStateException("modelClass not specified yet");

		// Model index and order both take the column count before adding, so the third column
		// added to an empty model gets 2.
		TableColumn tc = new TableColumn(columns.size());
		if (width != null) tc.setWidth(width);
		tc.setHeaderValue(title);
		tc.setHeaderRenderer(grid.getHeaderRenderer());
		tc.setCellRenderer(grid.getCellRenderer());
		columns.add(new DynaGridColumn(columns.size(), property, tc, format));

		// The event's to index is the new column's position, the last one in the list.
		this.fireColumnAdded(new TableColumnModelEvent(this, -1, columns.size() - 1));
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

	public int getColumnIndex(Object identifier) {
		// Compares the identifier with each column's getIdentifier by equals and returns the first
		// matching position; a null identifier or no match throws IllegalArgumentException.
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

	public void moveColumn(int columnIndex, int newIndex) {
		if (columnIndex < 0 || columnIndex >= columns.size()) {
			throw new IllegalArgumentException("No column exists at index: " + columnIndex);
		}
		if (newIndex < 0 || newIndex >= columns.size()) {
			throw new IllegalArgumentException("Attempt to move column to invalid index: " + newIndex);
		}
		// Removes the column and then inserts it at newIndex, so moving 0 to 2 in [A,B,C] gives
		// [B,C,A]. The event carries both the old and the new position.
		DynaGridColumn column = columns.remove(columnIndex);
		columns.add(newIndex, column);

		fireColumnMoved(new TableColumnModelEvent(this, columnIndex, newIndex));
	}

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
		// Searches by model index rather than position, so after the move above getDynaColumn(0)
		// still returns A. If two columns share a model index, the one earlier in display order
		// wins.
		for (DynaGridColumn column : columns) {
			if (column.tc.getModelIndex() == modelIndex) {
				return column;
			}
		}
		throw new IllegalArgumentException("No column found with model index: " + modelIndex);
	}

	protected void fireColumnAdded(TableColumnModelEvent e) {
		// Each listener registered for TableColumnModelListener is notified in array order.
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

	public String toString() {
		return new ToStringBuilder(this).append("columnCount", getColumnCount()).append("columns", columns).toString();
	}

}
