/*
 * Hosts one Echo3 application session and runs its event scripts through a single ScriptBinding
 * that it fills with session-scoped values before each run. On init it applies the descriptor's
 * style sheets and locale, then asks the builder for the main window. setApplicationBuilder must
 * be called before init, handleScriptEvent or getResources, because each of them reads the
 * builder; that setter also places a "canyon" helper in the binding. A script failure is logged
 * and, in debug mode, shown as a message box that quotes the Groovy source around each failing
 * frame. Session, user and role lookups give null or false when no ContainerContext is present.
 */
package net.dranenor.canyon.spi.echo3;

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
import net.dranenor.canyon.spi.echo3.components.MessageBox;
import net.dranenor.commons.resources.IResourceResolver;

import nextapp.echo.app.ApplicationInstance;
import nextapp.echo.app.Component;
import nextapp.echo.app.Extent;
import nextapp.echo.app.MutableStyleSheet;
import nextapp.echo.app.StyleSheet;
import nextapp.echo.app.Window;
import nextapp.echo.app.serial.StyleSheetLoader;
import nextapp.echo.webcontainer.ContainerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoApplication extends ApplicationInstance implements ICanyonApplication {
	private static final Logger log = LoggerFactory.getLogger(EchoApplication.class);

	/**
	 * One binding is reused for every script run. Entries put once ("log", "canyon") stay for the
	 * life of the instance, and each event overwrites its per-event keys.
	 */
	ScriptBinding<Component> binding = new ScriptBinding<Component>(this);
	EchoApplicationBuilder applicationBuilder;
	
	ResourceBundle resources;
	IResourceResolver resourceResolver;
	
	private EchoCanyon canyon;

	
	
	public EchoApplication() {
		super();
		binding.put("log", log); 
	}

	public ContainerContext getContainerContext() {
		return (ContainerContext) getContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME);
	}

	public HttpSession getSession() {
		ContainerContext containerContext = getContainerContext();
		if (containerContext != null) {
			return containerContext.getSession();
		} else {
			return null;
		}
	}

	public Principal getUser() {
		ContainerContext containerContext = getContainerContext();
		if (containerContext != null) {
			return containerContext.getUserPrincipal();
		} else {
			return null;
		}
	}

	public boolean isUserInRole(String role) {
		ContainerContext containerContext = getContainerContext();
		if (containerContext != null) {
			return containerContext.isUserInRole(role);
		} else {
			return false;
		}
	}

	/**
	 * Points the binding at the default window and the given local component, then overwrites the
	 * event keys; "user" and "principal" hold the same Principal. Any Throwable from the script is
	 * caught here, so callers never see script failures.
	 */
	public void handleScriptEvent(EventObject event, EventScript script, Object localComponent) {
		binding.setRootComponent(getDefaultWindow());
		// localComponent must be a Component or null. Any other type fails this cast before the
		// try block and so escapes the error handling.
		binding.setLocalComponent((Component) localComponent);
		binding.put("component", event.getSource());
		binding.put("event", event);
		binding.put("user", getUser());
		binding.put("principal", getUser());
		binding.put("containerContext", getContainerContext());
		binding.put("session", getSession());
		try {
			applicationBuilder.runScript(script, binding);
		} catch (Throwable t) {
			log.error("Error from script " + script, t);
			ApplicationDescriptor app = applicationBuilder.getApplication();
			// Outside debug mode the error is only logged and the UI is left unchanged.
			if (app.isDebug()) {
				MessageBox mb = new MessageBox();
				mb.setWidth(new Extent(640));
				mb.setHeight(new Extent(480));
				mb.setTitle("Canyon Script Error");
				mb.setBoxType(MessageBox.MessageBoxType.ERROR);
				mb.setBoxButtons(MessageBox.MessageBoxButtons.NONE);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				for (StackTraceElement ste : t.getStackTrace()) {
					String filename = ste.getFileName();
					if (filename != null && filename.endsWith(".groovy")) {
						int startLine = ste.getLineNumber() - 4;
						if (startLine < 0) {
							startLine = 0;
						}
						try {
							// Every .groovy frame is read against this script's source with a
							// fresh reader, so frames from other scripts are quoted using this
							// script's lines.
							BufferedReader br = new BufferedReader(new StringReader(script.getSource()));
							int line;
							for (line = 0; line < startLine; line++) {
								br.readLine();
							}
							for (int i = 0; i < 9; i++) {
								String l = br.readLine();
								if (l == null) {
									break;
								}
								// The counter is raised before printing, so the printed numbers
								// are 1-based like StackTraceElement line numbers and the "> "
								// comparison lines up.
								line++;

								pw.println(line + (line == ste.getLineNumber() ? "> " : ": ") + l);
							}

						} catch (IOException e) {
							pw.println("Source not available for " + filename);
						}
					}
				}
				pw.println();
				pw.println();
				// The full stack trace is appended to the same buffer after the excerpts, and the
				// message box shows the exception message followed by everything in that buffer.
				t.printStackTrace(new PrintWriter(sw));
				mb.setMessage(t.getMessage() + "\n" + sw.toString());
				// The box is added to the content of the thread's active application, found
				// through getApp(), rather than through this instance.
				getApp().getDefaultWindow().getContent().add(mb);
			}
		}
	}

	public void handleScriptEvent(EventObject event, EventScript script) {
		handleScriptEvent(event, script, null);
	}

	@Override
	public Window init() {
		// Builds the main window after styles and locale are applied, so that its texts come from
		// the bundle of the descriptor's locale; when the descriptor is null the window comes back
		// without either.
		ApplicationDescriptor app = applicationBuilder.getApplication();
		if( app != null) {
			loadStyleSheets();
			String localeLanguage = app.getLocaleLanguage();
			// A missing country becomes "", so a language of "de" with no country gives
			// Locale("de", ""). The locale must be set before getMainWindow runs, because
			// getResources caches the bundle on its first call using whatever locale is current at
			// that moment.
			String localeCountry = app.getLocaleCountry()!=null?app.getLocaleCountry():"";
			if (localeLanguage != null) {
				setLocale(new Locale(localeLanguage, localeCountry));
			}
		}

		return applicationBuilder.getMainWindow();
	}

	/**
	 * Returns the application bound to the current thread, or null when none is active; the cast
	 * fails if the active instance is not an EchoApplication.
	 */
	public static final EchoApplication getApp() {
		return (EchoApplication) getActive();
	}

	public ScriptBinding<Component> getBinding() {
		return binding;
	}

	public void setBinding(ScriptBinding<Component> binding) {
		this.binding = binding;
	}

	/**
	 * Looks the id up in the active application's default window; returns null and logs at debug
	 * level when there is no active application or window.
	 */
	public static Component getComponent(String id) {
		ApplicationInstance instance = ApplicationInstance.getActive();
		if (instance != null) {
			Window window = instance.getDefaultWindow();
			if (window != null) {
				return window.getComponent(id);
			} else {
				log.debug("No active window, cannot find component: " + id);
			}
		} else {
			log.debug("No active application, cannot find component: " + id);
		}
		return null;
	}

	public ApplicationBuilder getApplicationBuilder() {
		return applicationBuilder;
	}

	/**
	 * Each call creates a new EchoCanyon for the given builder and replaces the "canyon" entry in
	 * the binding.
	 */
	public void setApplicationBuilder(EchoApplicationBuilder applicationBuilder) {
		this.applicationBuilder = applicationBuilder;
		this.canyon = new EchoCanyon(applicationBuilder);
		binding.put("canyon", canyon);
	}

	/**
	 * The bundle is loaded lazily with the current locale and the context class loader, then
	 * cached. If the descriptor names no bundle the method returns null and tries again on the
	 * next call; setResources can replace the cached bundle.
	 */
	public ResourceBundle getResources() {
		if( resources == null ) {
			// Locate and load Resource Bundle
			String resourceBundle = applicationBuilder.getApplication().getResourceBundle();
			if (resourceBundle != null) {
				resources = ResourceBundle.getBundle(resourceBundle, getLocale(), Thread.currentThread().getContextClassLoader());
			}
		}
		return resources;
	}

	public void setResources(ResourceBundle resources) {
		this.resources = resources;
	}
	
	/**
	 * Merges every listed sheet into one MutableStyleSheet. A sheet that fails to load or is not
	 * mutable is logged and skipped while the rest still apply. resourceResolver must already be
	 * set.
	 */
	public void loadStyleSheets() {
		ApplicationDescriptor app = applicationBuilder.getApplication();
		MutableStyleSheet styleSheet = new MutableStyleSheet();
		for (String styleSheetName : app.getStylesheets()) {
			try {
				InputStream resource = resourceResolver.getResource(styleSheetName);
				StyleSheet ss = StyleSheetLoader.load(resource, Thread.currentThread().getContextClassLoader());
				styleSheet.addStyleSheet((MutableStyleSheet) ss);
			} catch (Throwable t) {
				log.warn("Could not load stylesheet " + styleSheetName, t);
			}
		}
		setStyleSheet(styleSheet);

	}

	/**
	 * parent must be an Echo Component; the id is searched through Component.getComponent.
	 */
	public Object findComponent(Object parent, String id) {
		Component component = (Component) parent;
		return component.getComponent(id);
	}

	public String getComponentId(Object component) {
		Component c = (Component) component;
		return c.getId();
	}

	public IResourceResolver getResourceResolver() {
		return resourceResolver;
	}

	public void setResourceResolver(IResourceResolver resourceResolver) {
		this.resourceResolver = resourceResolver;
	}

}
