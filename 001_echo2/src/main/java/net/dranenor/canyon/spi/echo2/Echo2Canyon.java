/*
 * Gives scripts, which receive it as 'canyon', a small set of window operations on the active
 * instance: build the top-level window, show, hide or fetch components by name, swap the main
 * window's content and fire a component's event script. Components missing from the default window
 * are built afresh through the builder. Events are resolved to scripts through the descriptor
 * found by the component's id.
 */
package net.dranenor.canyon.spi.echo2;

import java.util.EventObject;

import net.dranenor.canyon.engine.ICanyon;
import net.dranenor.canyon.model.ComponentDescriptor;
import net.dranenor.canyon.model.EventScript;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Echo2Canyon implements ICanyon<Component> {

    private static final Logger log = LoggerFactory.getLogger( Echo2Canyon.class );

    Echo2ApplicationBuilder applicationBuilder;

    public Echo2Canyon( Echo2ApplicationBuilder applicationBuilder ) {
        this.applicationBuilder = applicationBuilder;
    }

    /**
     * Builds a new main window from the descriptor on each call, or returns an empty Window when
     * there is no descriptor.
     */
    @Override
    public Window getTopLevel() {
        if ( applicationBuilder.getApplication() != null ) {
            return (Window) applicationBuilder.getComponent( applicationBuilder.getApplication().getMain() );
        }
        else {
            return new Window();
        }
    }

    public Window getWindow() {
        ApplicationInstance application = ApplicationInstance.getActive();
        return application.getDefaultWindow();
    }

    @Override
    public void hide( Component component ) {
        // The component must currently have a parent; hide(String) only looks in the window, so an
        // unknown name does nothing.
        component.getParent().remove( component );
    }

    public void hide( String componentName ) {
        Component dialog = getWindow().getComponent( componentName );
        if ( dialog != null ) {
            hide( dialog );
        }
    }

    @Override
    public void sendEvent( Component component, String eventName ) {
        // A null component or id skips the descriptor lookup, so no script is found and only a
        // warning is logged.
        String id = component != null ? component.getId() : null;
        ComponentDescriptor componentDescriptor = id != null ? applicationBuilder.getApplication().findComponentDescriptor( id ) : null;
        Echo2Application app = (Echo2Application) ApplicationInstance.getActive();
        EventScript script = componentDescriptor != null ? componentDescriptor.getEvent( eventName ) : null;
        if ( script != null ) {
            try {
                app.handleScriptEvent( new EventObject( component ), script, component );
            }
            catch ( Throwable t ) {
                log.error( "Error running " + eventName + " event for " + componentDescriptor.getType(), t );
            }
        }
        else {
            log.warn( "No application to handle " + eventName + " event" );
        }
    }

    public void sendEvent( String componentName, String eventName ) {
        sendEvent( getWindow().getComponent( componentName ), eventName );

    }

    @Override
    public void show( Component component ) {
        Window main = getWindow();
        main.getContent().add( component );
    }

    /**
     * Shows the named component only when it is not already in the window; an existing one, or one
     * that is not built, is left as it is.
     */
    public void show( String componentName ) {
        Component dialog = getWindow().getComponent( componentName );
        if ( dialog == null ) {
            dialog = applicationBuilder.getComponent( componentName );
            if ( dialog != null ) {
                show( dialog );
            }
        }
    }

    /**
     * Prefers the instance already in the window; otherwise returns a newly built one that is not
     * added anywhere.
     */
    @Override
    public Component get( String componentName ) {
        Component component = null;
        Window window = getWindow();
        if ( window != null ) {
            component = window.getComponent( componentName );
        }
        if ( component == null ) {
            component = applicationBuilder.getComponent( componentName );
        }
        return component;
    }

    /**
     * Replaces only the content of the main window, keeping the window object; a window that is not
     * built leaves it as it is.
     */
    public void setTopLevel( String componentName ) {
        Window main = getWindow();
        Window replacement = (Window) applicationBuilder.getComponent( componentName );
        if ( replacement != null ) {
            main.setContent( replacement.getContent() );
        }
    }

}
