/*
 * Turns the application descriptor's component descriptors into live Echo2 components. build
 * resolves each descriptor's type through the registry and instantiates the class by reflection.
 * It converts and sets properties and attribute objects through applyProperty, recursively builds
 * and adds children, attaches listener stubs for events and finally runs the component.init
 * script. Any failure while building one component is logged and yields null, which a parent skips
 * just like a component the user has no role for. The remaining methods build named components, or
 * find them in the active instance's default window, and add them to it or remove them.
 */
package net.dranenor.canyon.spi.echo2;

import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.MissingResourceException;
import java.util.Properties;

import net.dranenor.canyon.engine.ApplicationBuilder;
import net.dranenor.canyon.engine.ListenerInterceptor;
import net.dranenor.canyon.engine.Registry;
import net.dranenor.canyon.model.AttributeClass;
import net.dranenor.canyon.model.AttributeDescriptor;
import net.dranenor.canyon.model.ComponentClass;
import net.dranenor.canyon.model.ComponentDescriptor;
import net.dranenor.canyon.model.ComponentProperty;
import net.dranenor.canyon.model.EventScript;
import net.dranenor.canyon.model.ListenerClass;
import net.dranenor.canyon.spi.echo2.propertypeer.AlignmentPeer;
import net.dranenor.canyon.spi.echo2.propertypeer.BorderPeer;
import net.dranenor.canyon.spi.echo2.propertypeer.FillImagePeer;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.HttpImageReference;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Window;
import nextapp.echo2.app.componentxml.propertypeer.ColorPeer;
import nextapp.echo2.app.componentxml.propertypeer.ExtentPeer;
import nextapp.echo2.app.componentxml.propertypeer.InsetsPeer;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Echo2ApplicationBuilder extends ApplicationBuilder {

    static final Log log = LogFactory.getLog( Echo2ApplicationBuilder.class );

    public Echo2ApplicationBuilder( Registry registry, Properties properties ) {
        super( registry, properties );
    }

    /**
     * Converts a descriptor string to the bean property's declared type and sets it. A value found
     * as a key in the property's value map is first swapped for the mapped value. Properties of
     * unhandled types, or absent from the bean, are logged and skipped. A conversion error, such
     * as a non-numeric int, is thrown to build, which then drops the whole component.
     */
    private void applyProperty( Echo2Application app, Object o, ComponentProperty property, String value ) throws Exception {
        String name = property.getName();
        String remappedValue = property.getValues().get( value );
        if ( remappedValue != null ) {
            value = remappedValue;
        }
        Class<?> propertyType = PropertyUtils.getPropertyType( o, name );
        if ( propertyType != null ) {
            if ( propertyType == String.class ) {
                // A value of the form '${key}' is replaced by the bundle string for key, so
                // '${title}' looks up 'title'; a missing key logs a warning and keeps the literal
                // '${title}'.
                if ( value.startsWith( "${" ) && value.endsWith( "}" ) ) {
                    String key = value.substring( 2, value.length() - 1 );
                    try {
                        value = app.getResources().getString( key );
                    }
                    catch ( MissingResourceException e ) {
                        log.warn( "Missing resource for key " + key );
                    }
                }
                PropertyUtils.setProperty( o, name, value );
            }
            else if ( propertyType == ImageReference.class ) {
                // An empty value clears the image; 'res:img/logo.png' becomes a resource reference
                // to 'img/logo.png'; anything else is used as an HTTP reference as written.
                if ( value.length() == 0 ) {
                    PropertyUtils.setProperty( o, name, null );
                }
                else if ( value.startsWith( "res:" ) ) {
                    PropertyUtils.setProperty( o, name, new ResourceImageReference( value.substring( 4 ) ) );
                }
                else {
                    PropertyUtils.setProperty( o, name, new HttpImageReference( value ) );
                }
            }
            else if ( propertyType == Color.class ) {
                PropertyUtils.setProperty( o, name, ColorPeer.toColor( value ) );
            }
            else if ( propertyType == Extent.class ) {
                PropertyUtils.setProperty( o, name, ExtentPeer.toExtent( value ) );
            }
            else if ( propertyType == boolean.class ) {
                // parseBoolean gives false for anything but 'true' in any letter case, so a
                // misspelt value becomes false without a warning.
                PropertyUtils.setProperty( o, name, Boolean.parseBoolean( value ) );
            }
            else if ( propertyType == int.class ) {
                PropertyUtils.setProperty( o, name, Integer.parseInt( value ) );
            }
            else if ( propertyType == Insets.class ) {
                PropertyUtils.setProperty( o, name, InsetsPeer.toInsets( value ) );
            }
            else if ( propertyType == Border.class ) {
                PropertyUtils.setProperty( o, name, BorderPeer.toBorder( value ) );
            }
            else if ( propertyType == Alignment.class ) {
                PropertyUtils.setProperty( o, name, AlignmentPeer.toAlignment( value ) );
            }
            else if ( propertyType == FillImage.class ) {
                PropertyUtils.setProperty( o, name, FillImagePeer.toFillImage( value ) );
            }
            else if ( propertyType == Class.class ) {
                // The class is loaded through the context class loader; if it cannot be found the
                // property is left unset and building continues.
                try {
                    PropertyUtils.setProperty( o, name, Class.forName( value, true, Thread.currentThread().getContextClassLoader() ) );
                }
                catch ( ClassNotFoundException e ) {
                    log.error( "Could not load class '" + value + "' for attribute '" + name + "'", e );
                }
            }
            else {
                if ( log.isWarnEnabled() ) {
                    log.warn( "Can't handle property \"" + name + "\" of type \"" + propertyType.getName() + "\"" );
                }
            }
        }
        else {
            if ( log.isWarnEnabled() ) {
                log.warn( "Skipping non-existent property \"" + name + "\" on object \"" + o.getClass().getName() + "\" with value :" + value );
            }
        }
    }

    /**
     * Builds one component and, recursively, its subtree; returns null when the user lacks every
     * listed role or when any step fails.
     */
    protected Component build( ComponentDescriptor componentDescriptor ) {
        try {
            Echo2Application app = (Echo2Application) ApplicationInstance.getActive();
            // Roles are only enforced when an active application exists; with none, the component
            // is built regardless of its roles. A component listing admin and editor admits a user
            // in either role.
            if ( componentDescriptor.getRoles().size() > 0 && Echo2Application.getApp() != null ) {
                // One of the roles is required
                boolean allowed = false;
                for ( String role : componentDescriptor.getRoles() ) {
                    allowed = allowed || Echo2Application.getApp().isUserInRole( role );
                    if ( allowed ) {
                        break;
                    }
                }
                if ( !allowed ) {
                    // Not having any of the necessary roles skips the whole component
                    return null;
                }
            }
            ComponentClass componentClass = getRegistry().getComponentClass( componentDescriptor.getType() );
            // The class the registry names is loaded through the context class loader and needs a
            // public no-argument constructor; a class that is not an Echo2 Component ends in the
            // exception below.
            Class<?> klass = Class.forName( componentClass.getKlass(), true, Thread.currentThread().getContextClassLoader() );
            if ( Component.class.isAssignableFrom( klass ) ) {
                Component component = (Component) klass.newInstance();
                component.setId( componentDescriptor.getId() );

                // Set properties
                for ( String property : componentDescriptor.getProperties() ) {
                    // A property the component class does not declare is applied under its own
                    // name, with no value map.
                    ComponentProperty componentProperty = componentClass.getProperty( property );
                    if ( componentProperty == null ) {
                        componentProperty = new ComponentProperty( property );
                    }

                    String value = componentDescriptor.getProperty( property );
                    applyProperty( app, component, componentProperty, value );
                }

                // Set attributes
                for ( AttributeDescriptor attributeDescriptor : componentDescriptor.getAttributes() ) {
                    // Each attribute is an object of its own class, filled through applyProperty
                    // and then set on the component under its parent property name; the attribute
                    // class may rename its properties.
                    AttributeClass attributeClass = getRegistry().getAttributeClass( attributeDescriptor.getType(), attributeDescriptor.getName() );
                    Class<?> attributeKlass = Class.forName( attributeClass.getKlass(), true, Thread.currentThread().getContextClassLoader() );
                    Object attribute = attributeKlass.newInstance();

                    // Set properties
                    for ( String property : attributeDescriptor.getProperties() ) {
                        String attributeProperty = attributeClass.getProperty( property );
                        if ( attributeProperty == null ) {
                            attributeProperty = property;
                        }
                        String value = attributeDescriptor.getProperty( property );
                        applyProperty( app, attribute, new ComponentProperty( attributeProperty ), value );
                    }

                    PropertyUtils.setProperty( component, attributeDescriptor.getParentProperty(), attribute );
                }

                // Checked before any child is built, so a single-child container given two or more
                // children fails as a whole.
                if ( componentClass.isSingleChild() && componentDescriptor.getChildren().size() > 1 ) {
                    throw new Exception( "Multiple children specified for single-child container" );
                }
                // Add children
                for ( ComponentDescriptor child : componentDescriptor.getChildren().values() ) {
                    // Children filtered out by roles or failing to build come back null and are
                    // left out.
                    Component sub = build( child );
                    if ( sub != null ) {
                        Method addMethod = componentClass.getAddMethod();
                        addMethod.invoke( component, sub );
                    }
                }

                // Add event listeners
                String lastEventPrefix = null;

                // Events whose names share the part before the first dot get one listener stub,
                // registered once; this only merges names that follow one another in the events
                // map's iteration order. For example, 'action.a' then 'action.b' register one
                // listener. A static listener class neither registers nor updates the last prefix.
                for ( String eventName : componentDescriptor.getEvents().keySet() ) {
                    String eventPrefix = eventName.split( "\\." )[0];

                    ListenerClass listenerClass = getRegistry().getListenerClass( eventName );
                    if ( listenerClass == null ) {
                        log.error( "Trying to connect an unspecified event of type: " + eventName );
                        continue; // Don't add listener for bogus event types
                    }
                    // Only add if not static, and a new event prefix was detected
                    if ( listenerClass.isStatic() == false && !eventPrefix.equals( lastEventPrefix ) ) {
                        // create listener stub
                        Object listener = ListenerInterceptor.newInstance( Class.forName( listenerClass.getKlass(), true, Thread.currentThread().getContextClassLoader() ), getRegistry(), app,
                                componentDescriptor );

                        String eventProperty = componentDescriptor.getEvent( eventName ).getProperty();
                        // Without an event property the listener is added to the component itself;
                        // with one, it is added to the object held in that property, using the
                        // listener class's method name.
                        if ( eventProperty == null ) {
                            Method addListener = component.getClass().getMethod( listenerClass.getComponentMethod(), Class.forName( listenerClass.getKlass() ) );
                            addListener.invoke( component, listener );
                        }
                        else {
                            Object propertyObject = PropertyUtils.getProperty( component, eventProperty );
                            Method addListener = propertyObject.getClass().getMethod( listenerClass.getComponentMethod(), Class.forName( listenerClass.getKlass() ) );
                            addListener.invoke( propertyObject, listener );
                        }

                        lastEventPrefix = eventPrefix;
                    }
                }

                // run initialize event
                EventScript initScript = componentDescriptor.getEvent( "component.init" );
                // The init script runs last, after properties, children and listeners are in
                // place, so it can reach the built subtree; its errors are logged and the
                // component is still returned.
                if ( initScript != null ) {
                    if ( app != null ) {
                        try {
                            app.handleScriptEvent( new EventObject( component ), initScript, component );
                        }
                        catch ( Throwable t ) {
                            log.error( "Error running component.init event for " + componentDescriptor.getType(), t );
                        }
                    }
                    else {
                        log.warn( "No application to handle initialization event" );
                    }
                }

                return component;
            }
            else {
                throw new Exception( "Component is not Echo2 compatible" );
            }
        }
        catch ( Exception e ) {
            // Reflection wraps errors, for instance from the add method, so the cause is logged
            // when present; the component then comes back as null.
            log.error( "Error instantiating component " + componentDescriptor, e.getCause() != null ? e.getCause() : e );
        }
        return null;
    }

    /**
     * Builds a new instance from the named descriptor on each call; nothing is cached or looked up
     * in the window.
     */
    public Component getComponent( String name ) {
        return build( application.getComponentDescriptor( name ) );
    }

    /**
     * Without an application descriptor an empty Window is returned.
     */
    public Window getMainWindow() {
        if ( application != null ) {
            return (Window) getComponent( application.getMain() );
        }
        else {
            return new Window();
        }
    }

    /**
     * The active instance's default window; the lookups below search only components already in
     * it.
     */
    public Window getWindow() {
        ApplicationInstance application = ApplicationInstance.getActive();
        return application.getDefaultWindow();
    }

    public void replaceMainWindow( String name ) {
        ApplicationInstance application = ApplicationInstance.getActive();
        Window main = application.getDefaultWindow();
        Window replacement = (Window) getComponent( name );
        // Only the content of the built window is moved into the current main window; the window
        // itself is kept. A window that is not built leaves the main window as it is.
        if ( replacement != null ) {
            main.setContent( replacement.getContent() );
        }
    }

    /**
     * Dialogs are added to the main window's content, and hideDialog removes them from their
     * current parent, which must not be null.
     */
    public void showDialog( Component c ) {
        ApplicationInstance application = ApplicationInstance.getActive();
        Window main = application.getDefaultWindow();
        main.getContent().add( c );
    }

    public void showDialog( String name ) {
        Component dialog = getComponent( name );
        if ( dialog != null ) {
            showDialog( dialog );
        }
    }

    public void hideDialog( Component c ) {
        c.getParent().remove( c );
    }

    /**
     * Only a dialog already in the window is hidden; an unknown name does nothing.
     */
    public void hideDialog( String name ) {
        Component dialog = getWindow().getComponent( name );
        if ( dialog != null ) {
            hideDialog( dialog );
        }
    }

    /**
     * A missing descriptor or script for the event is only logged.
     */
    public void sendEvent( String eventName, String id ) {
        // The component is taken from the window, while the script comes from the descriptor found
        // by the same id.
        Component component = getWindow().getComponent( id );
        ComponentDescriptor componentDescriptor = application.findComponentDescriptor( id );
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

}
