/*
 * A ScriptBinding fixed to Echo Component that passes the application to its base class and adds
 * nothing more.
 */
package net.dranenor.canyon.spi.echo3;

import net.dranenor.canyon.engine.ICanyonApplication;
import net.dranenor.canyon.engine.ScriptBinding;

import nextapp.echo.app.Component;

public class EchoBinding extends ScriptBinding<Component> {

	public EchoBinding(ICanyonApplication application) {
		super(application);

	}

}
