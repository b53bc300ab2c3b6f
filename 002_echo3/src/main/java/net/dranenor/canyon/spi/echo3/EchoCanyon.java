/*
 * Gives scripts, through the "canyon" binding entry that EchoApplication sets, a way to look up,
 * show, hide and signal components in the active application. Every operation acts on the default
 * window of the application bound to the current thread. get and show look in the live window
 * first and build from the descriptor only when the component is not found there. Event dispatch
 * finds the descriptor by component id and runs its script through
 * EchoApplication.handleScriptEvent.
 */
package net.dranenor.canyon.spi.echo3;

import java.util.EventObject;

import net.dranenor.canyon.engine.ICanyon;
import net.dranenor.canyon.model.ComponentDescriptor;
import net.dranenor.canyon.model.EventScript;

import nextapp.echo.app.ApplicationInstance;
import nextapp.echo.app.Component;
import nextapp.echo.app.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoCanyon implements ICanyon<Component> {
	private static final Logger log = LoggerFactory.getLogger(EchoCanyon.class);
	EchoApplicationBuilder applicationBuilder;

	public EchoCanyon(EchoApplicationBuilder applicationBuilder) {
		super();
		this.applicationBuilder = applicationBuilder;
	}
	
	/**
	 * Builds a new main component on every call instead of returning the window currently shown;
	 * with no descriptor it returns an empty Window.
	 */
	public Component getTopLevel() {
		if( applicationBuilder.getApplication() != null ) {
			return (Window) applicationBuilder.getComponent(applicationBuilder.getApplication().getMain());	
		} else {
			return new Window();
		}
	}
	
	/**
	 * A component already in the window is returned as it is. Otherwise a new, unattached
	 * component is built, which may be null if building fails or is denied.
	 */
	public Component get(String componentName) {
		Component component = null;
		Window window = getWindow(); 
		if( window != null ) {
			component = window.getComponent(componentName);
		}
		if(component == null) {
			component = applicationBuilder.getComponent(componentName);
		} 
		return component;
	}

	/**
	 * Only the replacement's content is moved into the current window; a replacement that is not
	 * built leaves the window unchanged.
	 */
	public void setTopLevel(String componentName) {
		Window main = getWindow();
		Window replacement = (Window) applicationBuilder.getComponent(componentName);
		if (replacement != null) {
			main.setContent(replacement.getContent());
		}
	}

	public Window getWindow() {
		ApplicationInstance application = ApplicationInstance.getActive();
		return application.getDefaultWindow();
	}

	public void hide(String componentName) {
		Component dialog = getWindow().getComponent(componentName);
		if (dialog != null) {
			hide(dialog);
		}
	}
	
	public void hide(Component component) {
		component.getParent().remove(component);
	}

	/**
	 * A name not shown in the window resolves to null, which ends in the warning branch below.
	 */
	public void sendEvent(String componentName, String eventName) {
		sendEvent(getWindow().getComponent(componentName), eventName);
	}

	public void sendEvent(Component component, String eventName) {
		// With a null component or id no descriptor is looked up, so no script runs and only a
		// warning is logged.
		String id = component != null ? component.getId() : null;
		ComponentDescriptor componentDescriptor = id != null ? applicationBuilder.getApplication().findComponentDescriptor(id) : null;
		EchoApplication app = (EchoApplication) ApplicationInstance.getActive();
		EventScript script = componentDescriptor != null ? componentDescriptor.getEvent(eventName) : null;
		if (script != null) {
			try {
				app.handleScriptEvent(new EventObject(component), script, component);
			} catch (Throwable t) {
				log.error("Error running "+eventName+" event for " + componentDescriptor.getType(), t);
			}
		} else {
			log.warn("No application to handle "+eventName+" event");
		}
	}

	/**
	 * Builds and adds the component only when it is not already in the window; a component already
	 * shown, or one that is not built, is left as it is.
	 */
	public void show(String componentName) {
		Window window = getWindow();
		Component dialog = window!=null?window.getComponent(componentName):null;
		if( dialog == null ) {
			dialog = applicationBuilder.getComponent(componentName);
			if (dialog != null) {
				show(dialog);
			}
		}
	}
	
	/**
	 * Adds the component to the default window's content, which must exist.
	 */
	public void show(Component component) {
		Window main = getWindow();
		main.getContent().add(component);
	}

}
