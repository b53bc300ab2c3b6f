/*
 * Serves as the per-session Echo2 application instance for a Canyon application: once a builder is
 * set, init applies style sheets, locale and the server delay message, then has the canyon build
 * the top-level window from the builder's descriptor. Event scripts run through handleScriptEvent.
 * It refreshes one shared binding with the event, its source, the user and the session before
 * handing it to the builder. On failure it logs the error and, in debug mode, shows a message box
 * with script excerpts and the stack trace. setApplicationBuilder must come before init,
 * handleScriptEvent and getResources, since those read the builder or the canyon it creates.
 */
package net.dranenor.canyon.spi.echo2;

import echopointng.util.ColorKit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Principal;
import java.util.EventObject;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import net.dranenor.canyon.engine.ApplicationBuilder;
import net.dranenor.canyon.engine.ICanyonApplication;
import net.dranenor.canyon.engine.ScriptBinding;
import net.dranenor.canyon.model.ApplicationDescriptor;
import net.dranenor.canyon.model.EventScript;
import net.dranenor.canyon.spi.echo2.components.DelayMessage;
import net.dranenor.canyon.spi.echo2.components.MessageBox;
import net.dranenor.canyon.spi.echo2.support.FastMutableStyleSheet;
import net.dranenor.canyon.spi.echo2.support.StyleSheetLoader;
import net.dranenor.commons.resources.IResourceResolver;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Window;
import nextapp.echo2.webcontainer.ContainerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Echo2Application extends ApplicationInstance implements ICanyonApplication {

    private static final Logger log = LoggerFactory.getLogger( Echo2Application.class );

    /**
     * One binding serves every event of this instance; handleScriptEvent overwrites its per-event
     * entries on each call, while the entries put by the constructor and setApplicationBuilder
     * stay.
     */
    ScriptBinding<Component> binding = new ScriptBinding<Component>( this );
    Echo2ApplicationBuilder applicationBuilder;
    ResourceBundle resources;
    IResourceResolver resourceResolver;
    Echo2Canyon canyon;

    public Echo2Application() {
        binding.put( "log", log );
    }

    /**
     * Null when no container context property has been set on this instance; the three accessors
     * below then fall back to null or false.
     */
    public ContainerContext getContainerContext() {
        return (ContainerContext) getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );

    }

    public HttpSession getSession() {
        ContainerContext containerContext = getContainerContext();
        if ( containerContext != null ) {
            return containerContext.getSession();
        }
        else {
            return null;
        }
    }

    public Principal getUser() {
        ContainerContext containerContext = getContainerContext();
        if ( containerContext != null ) {
            return containerContext.getUserPrincipal();
        }
        else {
            return null;
        }
    }

    public boolean isUserInRole( String role ) {
        ContainerContext containerContext = getContainerContext();
        if ( containerContext != null ) {
            return containerContext.isUserInRole( role );
        }
        else {
            return false;
        }
    }

    /**
     * Runs the script of the given event.
     * 
     * @param event
     *            the event
     * @param script
     *            the script
     * @param localComponent
     *            the component that triggered the event
     */
    public void handleScriptEvent( EventObject event, EventScript script, Object localComponent ) {
        // Entries are overwritten rather than cleared, so each event replaces the previous event's
        // values; a null local component comes from the two-argument overload.
        binding.setRootComponent( getDefaultWindow() );
        binding.setLocalComponent( (Component) localComponent );
        binding.put( "component", event.getSource() );
        binding.put( "event", event );
        binding.put( "principal", getUser() );
        binding.put( "containerContext", getContainerContext() );
        binding.put( "session", getSession() );

        // Any Throwable from the script is caught here, so a failing script never reaches the
        // caller; without the debug flag it is only logged.
        try {
            applicationBuilder.runScript( script, binding );
        }
        catch ( Throwable t ) {
            // gobble
            log.error( "Error from script " + script, t );
            ApplicationDescriptor app = applicationBuilder.getApplication();
            if ( app.isDebug() ) {
                MessageBox mb = new MessageBox();
                mb.setWidth( new Extent( 640 ) );
                mb.setHeight( new Extent( 480 ) );
                mb.setTitle( "Canyon Script Error" );
                mb.setBoxType( MessageBox.MessageBoxType.ERROR );
                mb.setBoxButtons( MessageBox.MessageBoxButtons.NONE );
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter( sw );
                for ( StackTraceElement ste : t.getStackTrace() ) {
                    String filename = ste.getFileName();
                    if ( filename != null && filename.endsWith( ".groovy" ) ) {
                        int startLine = ste.getLineNumber() - 4;
                        if ( startLine < 0 ) {
                            startLine = 0;
                        }

                        try {
                            BufferedReader br = new BufferedReader( new StringReader( script.getSource() ) );
                            int line;
                            for ( line = 0; line < startLine; line++ ) {
                                br.readLine();
                            }
                            for ( int i = 0; i < 9; i++ ) {
                                String l = br.readLine();
                                if ( l == null ) {
                                    break;
                                }
                                // line is counted after reading, so it holds the 1-based number of
                                // the line just read, matching the stack frame's numbering.
                                line++;
                                pw.println( line + ( line == ste.getLineNumber() ? "> " : ": " ) + l );
                            }
                        }
                        catch ( IOException e ) {
                            pw.println( "Source not available for " + filename );
                        }
                    }
                }
                pw.println();
                pw.println();
                // The full stack trace goes into the same buffer after the excerpts, and the
                // exception message is put in front of all of it.
                t.printStackTrace( new PrintWriter( sw ) );
                mb.setMessage( t.getMessage() + "\n" + sw.toString() );
                // The box is added to the content of the active instance's default window,
                // alongside whatever is already shown there.
                getApp().getDefaultWindow().getContent().add( mb );
            }
        }
    }

    public void handleScriptEvent( EventObject event, EventScript script ) {
        handleScriptEvent( event, script, null );
    }

    /**
     * Builds the top-level window from the descriptor, after the locale is set so that its texts
     * come from that locale's bundle; with no descriptor, style sheets, locale and the delay
     * message are all left unset.
     */
    public Window init() {
        ApplicationDescriptor app = applicationBuilder.getApplication();
        if ( app != null ) {
            loadStyleSheets();

            String localeLanguage = app.getLocaleLanguage();
            // Locale rejects a null country, so a missing country becomes an empty one; a missing
            // language leaves the locale unchanged.
            String localeCountry = app.getLocaleCountry() != null ? app.getLocaleCountry() : "";
            if ( localeLanguage != null ) {
                this.setLocale( new Locale( localeLanguage, localeCountry ) );
            }

            ContainerContext containerContext = (ContainerContext) getContextProperty( ContainerContext.CONTEXT_PROPERTY_NAME );

            // The delay message is built with the resource resolver and registered on the
            // container context, which must be present whenever a descriptor exists.
            DelayMessage delayMessage = new DelayMessage( containerContext, resourceResolver );
            delayMessage.setMessageText( "Please wait..." );
            delayMessage.setFont( new Font( Font.SANS_SERIF, Font.PLAIN, new Extent( 24 ) ) );
            delayMessage.setBackground( ColorKit.makeColor( "#AACCF6" ) );
            delayMessage.setWidth( new Extent( 200 ) );
            delayMessage.setHeight( new Extent( 32 ) );
            delayMessage.setImageResourceName( "META-INF/loading.gif" );
            delayMessage.setInsets( new Insets( 4 ) );
            containerContext.setServerDelayMessage( delayMessage );

        }
        // Reached with or without a descriptor; the canyon builds the main component the
        // descriptor names, or returns an empty Window when there is none.
        return canyon.getTopLevel();
    }

    /**
     * Casts the thread's active instance, so it is null when no instance is active and throws
     * ClassCastException if the active instance is of another type.
     */
    public static final Echo2Application getApp() {
        return (Echo2Application) ApplicationInstance.getActive();
    }

    public ScriptBinding<Component> getBinding() {
        return binding;
    }

    /**
     * Replaces the binding object; the 'log' and 'canyon' entries were put into the previous one.
     */
    public void setBinding( ScriptBinding<Component> binding ) {
        this.binding = binding;
    }

    /**
     * Looks the id up in the active instance's default window; returns null when there is no
     * active instance or window, or when no component has that id.
     */
    public static Component getComponent( String id ) {
        Component component = null;
        ApplicationInstance instance = ApplicationInstance.getActive();
        if ( instance != null ) {
            Window window = instance.getDefaultWindow();
            if ( window != null ) {
                component = window.getComponent( id );
            }
            else {
                log.debug( "No active window, cannot find component: " + id );
            }
        }
        else {
            log.debug( "No active application, cannot find component: " + id );
        }

        return component;
    }

    public ApplicationBuilder getApplicationBuilder() {
        return applicationBuilder;
    }

    /**
     * Also creates the canyon for this builder and publishes it to scripts as 'canyon'; calling it
     * again replaces both.
     */
    public void setApplicationBuilder( Echo2ApplicationBuilder applicationBuilder ) {
        this.applicationBuilder = applicationBuilder;
        this.canyon = new Echo2Canyon( applicationBuilder );
        binding.put( "canyon", canyon );
    }

    /**
     * Loads the bundle once, for the locale current at the first call, and caches it, so later
     * locale changes do not reload it. It stays null when the descriptor names no bundle.
     */
    public ResourceBundle getResources() {
        if ( resources == null && applicationBuilder.getApplication().getResourceBundle() != null ) {
            resources = ResourceBundle.getBundle( applicationBuilder.getApplication().getResourceBundle(), this.getLocale(), Thread.currentThread().getContextClassLoader() );
        }
        return resources;
    }

    public void setResources( ResourceBundle resources ) {
        this.resources = resources;
    }

    /**
     * Merges every style sheet the descriptor lists, in listed order, into one new sheet. One that
     * cannot be resolved or parsed is logged and skipped, and the merged sheet is applied even if
     * none loaded.
     */
    public void loadStyleSheets() {
        ApplicationDescriptor app = applicationBuilder.getApplication();
        FastMutableStyleSheet styleSheet = new FastMutableStyleSheet();
        for ( String styleSheetName : app.getStylesheets() ) {
            try {
                InputStream resource = resourceResolver.getResource( styleSheetName );
                FastMutableStyleSheet ss = StyleSheetLoader.load( resource, Thread.currentThread().getContextClassLoader() );
                styleSheet.addStyleSheet( ss );
            }
            catch ( Throwable t ) {
                log.warn( "Could not load stylesheet " + styleSheetName, t );
            }
        }

        setStyleSheet( styleSheet );

    }

    /**
     * Both take Object and cast to Component, so any other type throws ClassCastException.
     */
    public Object findComponent( Object parent, String id ) {
        Component component = (Component) parent;
        return component.getComponent( id );
    }

    public String getComponentId( Object component ) {
        Component c = (Component) component;
        return c.getId();
    }

    public IResourceResolver getResourceResolver() {
        return resourceResolver;
    }

    public void setResourceResolver( IResourceResolver resourceResolver ) {
        this.resourceResolver = resourceResolver;
    }

}
