package net.dranenor.canyon.spi.echo2.model;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import nextapp.echo2.app.table.TableColumn;

/**
 * One column of a DynaGrid: its value is read by method m, or else by bean property p, and
 * formatted by f when a format is given.
 */
public class DynaGridColumn implements Comparable<DynaGridColumn> {
	int order;
	Method m;
	String p;
	TableColumn tc;
	MessageFormat f;

	public DynaGridColumn(int order, Method m, TableColumn tc, String format) {
		this(order, m, null, tc, format);
	}

	public DynaGridColumn(int order, String p, TableColumn tc, String format) {
		this(order, null, p, tc, format);
	}

	private DynaGridColumn(int order, Method m, String p, TableColumn tc, String format) {
		this.order = order;
		this.m = m;
		this.p = p;
		this.tc = tc;
		this.f = format == null || format.length() == 0 ? null : new MessageFormat(format);
	}

	/**
	 * The name of the column's method, or its property.
	 */
	public Object getIdentifier() {
		return m != null ? m.getName() : p;
	}

	public int compareTo(DynaGridColumn o) {
		return order < o.order ? -1 : (order == o.order ? 0 : 1);
	}
}
