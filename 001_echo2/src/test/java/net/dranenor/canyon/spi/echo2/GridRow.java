/*
 * A row type whose two getters are marked as grid columns, where the order values, not declaration
 * order, put Name before Score.
 */
package net.dranenor.canyon.spi.echo2;

import net.dranenor.canyon.annotations.GridColumn;

/**
 * A row of the test descriptor's DynaGrid.
 */
public class GridRow {
	private final String name;
	private final double score;

	public GridRow(String name, double score) {
		this.name = name;
		this.score = score;
	}

	/**
	 * The format turns a score of 9.5 into "9.5 pts".
	 */
	@GridColumn(order = 1, title = "Score", format = "{0,number,0.0} pts", sortable = true)
	public double getScore() {
		return score;
	}

	@GridColumn(order = 0, title = "Name", width = 120)
	public String getName() {
		return name;
	}
}
