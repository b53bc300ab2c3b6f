/*
 * Echo3 table cell renderer for header cells: each cell becomes a Label showing the value's text,
 * styled with the optional cell style name, and no cell causes action or selection.
 */
package net.dranenor.canyon.spi.echo3.renderer;

import nextapp.echo.app.Component;
import nextapp.echo.app.Label;
import nextapp.echo.app.Table;
import nextapp.echo.app.table.TableCellRenderer;

public class HeaderRenderer implements TableCellRenderer {
	String cellStyleName;
	
	public HeaderRenderer() {
		super();
	}
	
	public HeaderRenderer(String cellStyleName) {
		super();
		this.setCellStyleName(cellStyleName);
	}

	public String getCellStyleName() {
		return cellStyleName;
	}

	public void setCellStyleName(String cellStyleName) {
		this.cellStyleName = cellStyleName;
	}

	@Override
	public Component getTableCellRendererComponent(Table table, Object value,
			int column, int row) {
		// value must be non-null, since toString is called on it directly.
		Label label = new Label(value.toString());
		// With no style name, no style is set on the label.
		if(cellStyleName!=null) {
			label.setStyleName(cellStyleName);
		}
		return label;
	}

	public boolean isActionCausingCell(Table table, int column, int row) {
		return false;
	}

	public boolean isSelectionCausingCell(Table table, int column, int row) {
		return false;
	}

}
