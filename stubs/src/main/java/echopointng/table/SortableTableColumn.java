/*
 * Stand-in for EchoPointNG's SortableTableColumn, which no registry serves: only what this project
 * calls.
 */
package echopointng.table;

import nextapp.echo2.app.table.TableColumn;

/**
 * A table column whose rows can be sorted by its values.
 */
public class SortableTableColumn extends TableColumn {

	public SortableTableColumn(int modelIndex) {
		super(modelIndex);
	}
}
