/*
 * Table subclass that adds no behaviour of its own.
 */
package net.dranenor.canyon.spi.echo3.components;

import nextapp.echo.app.Table;

public class FlexiGrid extends Table {

}
