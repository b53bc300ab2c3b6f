/*
 * Narrows the generic script binding to Echo2 components, passing the owning application to the
 * base constructor.
 */
package net.dranenor.canyon.spi.echo2;

import net.dranenor.canyon.engine.ICanyonApplication;
import net.dranenor.canyon.engine.ScriptBinding;

import nextapp.echo2.app.Component;

public class Echo2Binding extends ScriptBinding<Component> {

    public Echo2Binding( ICanyonApplication application ) {
        super( application );
    }

}
