package net.dranenor.canyon.spi.echo3.components;

import net.dranenor.canyon.spi.echo3.model.DynaGridColumnModel;
import net.dranenor.canyon.spi.echo3.model.DynaGridModel;

import nextapp.echo.app.Table;
import nextapp.echo.app.table.TableCellRenderer;

/**
 * A table of objects of a model class: its columns come from the class's GridColumn annotations
 * or from DynaGridColumnModel.addColumn, and its rows are held by a DynaGridModel.
 */
public class DynaGrid<T> extends Table {
	private final DynaGridColumnModel<T> dynaColumnModel = new DynaGridColumnModel<T>(this);

	public DynaGrid() {
		// Columns come from the column model only, never from the table model.
		setAutoCreateColumnsFromModel(false);
		setColumnModel(dynaColumnModel);
		setModel(new DynaGridModel<T>(dynaColumnModel));
	}

	public void setModelClass(Class<T> modelClass) {
		dynaColumnModel.setModelClass(modelClass);
	}

	public TableCellRenderer getHeaderRenderer() {
		return getDefaultHeaderRenderer();
	}

	public TableCellRenderer getCellRenderer() {
		return getDefaultRenderer(Object.class);
	}
}
