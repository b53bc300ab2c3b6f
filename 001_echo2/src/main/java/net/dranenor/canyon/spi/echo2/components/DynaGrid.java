package net.dranenor.canyon.spi.echo2.components;

import echopointng.table.DefaultSortableTableModel;
import echopointng.table.SortableTableColumn;

import net.dranenor.canyon.spi.echo2.model.DynaGridColumnModel;
import net.dranenor.canyon.spi.echo2.model.DynaGridModel;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableColumn;

/**
 * A table of objects of a model class: its columns come from the class's GridColumn annotations
 * or from DynaGridColumnModel.addColumn, and its rows, held by a DynaGridModel, are shown through
 * a sortable model. The header of a sortable column is a button that sorts by it.
 */
public class DynaGrid<T> extends Table {
	private final DynaGridColumnModel<T> dynaColumnModel = new DynaGridColumnModel<T>(this);
	private final DynaGridModel<T> dynaModel = new DynaGridModel<T>(dynaColumnModel);
	private final DefaultSortableTableModel sortedModel = new DefaultSortableTableModel(dynaModel);

	private final TableCellRenderer headerRenderer = new TableCellRenderer() {
		// The table passes the column's model index, which stays with the column when it is moved.
		public Component getTableCellRendererComponent(Table table, Object value, final int modelIndex, int row) {
			boolean sortable = false;
			for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
				TableColumn column = getColumnModel().getColumn(i);
				sortable |= column.getModelIndex() == modelIndex && column instanceof SortableTableColumn;
			}
			if (!sortable) {
				return new Label(String.valueOf(value));
			}
			Button button = new Button(String.valueOf(value));
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					sortedModel.sortByColumn(modelIndex);
				}
			});
			return button;
		}
	};

	public DynaGrid() {
		// Columns come from the column model only, never from the table model.
		setAutoCreateColumnsFromModel(false);
		dynaModel.setSortedModel(sortedModel);
		setColumnModel(dynaColumnModel);
		setModel(sortedModel);
	}

	public void setModelClass(Class<T> modelClass) {
		dynaColumnModel.setModelClass(modelClass);
	}

	/**
	 * The rows, which the table shows through the sortable model.
	 */
	public DynaGridModel<T> getDynaModel() {
		return dynaModel;
	}

	public TableCellRenderer getHeaderRenderer() {
		return headerRenderer;
	}

	public TableCellRenderer getCellRenderer() {
		return getDefaultRenderer(Object.class);
	}
}
