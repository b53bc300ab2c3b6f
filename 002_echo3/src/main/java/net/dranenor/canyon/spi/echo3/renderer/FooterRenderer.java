/*
 * Echo3 table cell renderer for a footer row: it puts a "Filter" button in the last column, leaves
 * every other cell empty, and never causes action or selection.
 */
package net.dranenor.canyon.spi.echo3.renderer;

import nextapp.echo.app.Button;
import nextapp.echo.app.Component;
import nextapp.echo.app.Table;
import nextapp.echo.app.table.TableCellRenderer;
import nextapp.echo.app.table.TableModel;

public class FooterRenderer implements TableCellRenderer {
	String cellStyleName;
	
	public FooterRenderer() {
		super();
	}
	
	public FooterRenderer(String cellStyleName) {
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
		TableModel model = table.getModel();
		int columnCount = model.getColumnCount();
		
		// Only the last column of the footer gets a button
		if(column==columnCount-1) {
			return new Button("Filter");
		} else {
			return null;
		}
	}

	/**
	 * Returning false here and below keeps clicks on footer cells from firing table action or
	 * selection.
	 */
	public boolean isActionCausingCell(Table table, int column, int row) {
		return false;
	}

	public boolean isSelectionCausingCell(Table table, int column, int row) {
		return false;
	}

}
