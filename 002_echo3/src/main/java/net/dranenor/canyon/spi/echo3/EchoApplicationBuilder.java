/*
 * Turns ComponentDescriptors from the application descriptor into live Echo3 component trees and
 * offers window and dialog operations on the active application's default window. build works
 * recursively: it checks roles, instantiates the registered class, converts string properties to
 * bean property types, attaches attribute objects, adds children, wires listeners and finally runs
 * a component.init script. A failure or a denied role makes build return null for that component,
 * and parents skip null children, so the whole subtree is left out. Apart from the constructor,
 * the methods rely on ApplicationInstance.getActive() for the current application.
 */
package net.dranenor.canyon.spi.echo3;

import java.lang.reflect.Method;
import java.util.EventObject;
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
import net.dranenor.canyon.spi.echo3.propertypeer.AlignmentPeer;
import net.dranenor.canyon.spi.echo3.propertypeer.BorderPeer;
import net.dranenor.canyon.spi.echo3.propertypeer.FillImagePeer;
import net.dranenor.commons.resources.ResourceBundleUtils;

import nextapp.echo.app.Alignment;
import nextapp.echo.app.ApplicationInstance;
import nextapp.echo.app.Border;
import nextapp.echo.app.Color;
import nextapp.echo.app.Component;
import nextapp.echo.app.Extent;
import nextapp.echo.app.FillImage;
import nextapp.echo.app.HttpImageReference;
import nextapp.echo.app.ImageReference;
import nextapp.echo.app.Insets;
import nextapp.echo.app.ResourceImageReference;
import nextapp.echo.app.Window;
import nextapp.echo.app.serial.property.ColorPeer;
import nextapp.echo.app.serial.property.ExtentPeer;
import nextapp.echo.app.serial.property.InsetsPeer;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EchoApplicationBuilder extends ApplicationBuilder {
	private static final Logger log = LoggerFactory.getLogger(EchoApplicationBuilder.class);


	public EchoApplicationBuilder(Registry registry, Properties properties) {
		super(registry, properties);
	}

	/**
	 * Converts one string value to the type PropertyUtils reports for the named bean property and
	 * sets it. The value is first remapped through the property's value map: if that map holds
	 * "big" -> "20px", then "big" becomes "20px" before an Extent is parsed. A property that does
	 * not exist, or has an unsupported type, is only logged and leaves the bean unchanged.
	 */
	private void applyProperty(EchoApplication app, Object o, ComponentProperty property, String value) throws Exception {
		String name = property.getName();
		String remappedValue = property.getValues().get(value);
		if (remappedValue != null) {
			value = remappedValue;
		}
		Class<?> propertyType = PropertyUtils.getPropertyType(o, name);
		if (propertyType != null) {
			if (propertyType == String.class) {
				// Placeholders in String values are resolved against the application's resource
				// bundle, which is loaded on first use.
				value = ResourceBundleUtils.replace(value, app.getResources());				
				PropertyUtils.setProperty(o, name, value);
			} else if (propertyType == ImageReference.class) {
				// An empty value clears the image. A "res:" prefix is stripped and the rest is
				// treated as a resource path ("res:img/a.png" gives "img/a.png"); any other value
				// is used as an HTTP image reference exactly as given.
				if(value.length() == 0) {
					PropertyUtils.setProperty(o, name, null);
				} else {
					if (value.startsWith("res:")) {
						PropertyUtils.setProperty(o, name, new ResourceImageReference(value.substring(4)));
					} else {
						PropertyUtils.setProperty(o, name, new HttpImageReference(value));
					}
				}
			} else if (propertyType == Color.class) {
				PropertyUtils.setProperty(o, name, ColorPeer.fromString(value));
			} else if (propertyType == Extent.class) {
				PropertyUtils.setProperty(o, name, ExtentPeer.fromString(value));
			} else if (propertyType == boolean.class) {
				PropertyUtils.setProperty(o, name, Boolean.parseBoolean(value));
			} else if (propertyType == int.class) {
				PropertyUtils.setProperty(o, name, Integer.parseInt(value));
			} else if( propertyType == Insets.class) {
				PropertyUtils.setProperty(o, name, InsetsPeer.fromString(value));
			} else if( propertyType == Border.class ) {
				PropertyUtils.setProperty(o, name, BorderPeer.toBorder(value));
			} else if( propertyType == Alignment.class) {
				PropertyUtils.setProperty(o, name, AlignmentPeer.toAlignment(value));
			} else if( propertyType == FillImage.class ) {
				PropertyUtils.setProperty(o, name, FillImagePeer.toFillImage(value));
			} else if( propertyType == Class.class ) {
				// The class is loaded through the context class loader; if it cannot be found the
				// error is logged and the property keeps its previous value.
				try {
					PropertyUtils.setProperty(o, name, Class.forName(value,true,Thread.currentThread().getContextClassLoader()));
				} catch (ClassNotFoundException e) {
					log.error("Could not load class '"+value+"' for attribute '"+name+"'",e);
				}
			} else {
				if (log.isWarnEnabled()) {
					log.warn("Can't handle property \"" + name + "\" of type \"" + propertyType.getName() + "\"");
				}
			}
		} else {
			if (log.isWarnEnabled()) {
				log.warn("Skipping non-existent property \"" + name + "\" on object \"" + o.getClass().getName() + "\" with value :" + value);
			}
		}
	}

	protected Component build(ComponentDescriptor componentDescriptor) {
		Component component;
		try {
			EchoApplication app = (EchoApplication) EchoApplication.getActive();
			// Roles are checked only when the descriptor lists some and an application is active.
			// Holding any one listed role is enough, and a denied component returns null, so none
			// of its children are built either.
			if ((componentDescriptor.getRoles().size() > 0) && (EchoApplication.getApp() != null)) {
				boolean allowed = false;
				for (String role : componentDescriptor.getRoles()) {
					allowed |= EchoApplication.getApp().isUserInRole(role);
					if (allowed) {
						break;
					}
				}
				if (!allowed) {
					return null;
				}
			}

			ComponentClass componentClass = getRegistry().getComponentClass(componentDescriptor.getType());

			// Check the class is echo compatible
			Class<?> klass = Class.forName(componentClass.getKlass(), true, Thread.currentThread().getContextClassLoader());
			// The registered class must be an Echo Component; otherwise the exception thrown here
			// is caught below and build returns null.
			if (Component.class.isAssignableFrom(klass)) {
				// This is a correct class, carry on
				component = (Component) klass.newInstance();
			} else {
				throw new Exception("Component is not Echo compatible");
			}

			// Set identifier
			component.setId(componentDescriptor.getId());
			
			// Clear style name
			component.setStyleName("");

			// Load properties
			for (String property : componentDescriptor.getProperties()) {
				// A property the component class does not declare gets a default ComponentProperty
				// under the same name, with no remapping.
				ComponentProperty componentProperty = componentClass.getProperty(property);
				if (componentProperty == null) {
					componentProperty = new ComponentProperty(property);
				}
				String value = componentDescriptor.getProperty(property);
				applyProperty(app, component, componentProperty, value);
			}

			// Load attributes
			for (AttributeDescriptor attributeDescriptor : componentDescriptor.getAttributes()) {
				// Load the attribute class info
				AttributeClass attributeClass = getRegistry().getAttributeClass(attributeDescriptor.getType(), attributeDescriptor.getName());
				// Instantiate the attribute object
				Class<?> attributeKlass = Class.forName(attributeClass.getKlass(), true, Thread.currentThread().getContextClassLoader());
				Object attribute = attributeKlass.newInstance();
				// Load the properties
				for (String property : attributeDescriptor.getProperties()) {
					// Attribute property names are mapped through the attribute class, and
					// unmapped names are used as they are. The finished attribute object is set on
					// the component through the descriptor's parent property.
					String attributeProperty = attributeClass.getProperty(property);
					if (attributeProperty == null) {
						attributeProperty = property;
					}
					String value = attributeDescriptor.getProperty(property);
					applyProperty(app, attribute, new ComponentProperty(attributeProperty), value);
				}
				// Associate the attribute with the parent component
				PropertyUtils.setProperty(component, attributeDescriptor.getParentProperty(), attribute);
			}

			// Load children
			if (componentClass.isSingleChild() && (componentDescriptor.getChildren().size() > 1)) {
				throw new Exception("Multiple children specified for single-child container");
			}
			// Children are added in the map's iteration order through the registry's add method;
			// null children, whether denied or failed, are skipped.
			for (ComponentDescriptor child : componentDescriptor.getChildren().values()) {
				Component sub = build(child);
				if (sub != null) {
					Method addMethod = componentClass.getAddMethod();
					addMethod.invoke(component, sub);
				}
			}
			
			// Connect events
			String lastEventPrefix = null;
			// Only the first event name of each prefix gets a listener, judged against the last
			// prefix that was wired. With "action.a" followed by "action.b", only one listener is
			// created for "action". Static listener classes are skipped and do not update
			// lastEventPrefix.
			for (String eventName : componentDescriptor.getEvents().keySet()) {
				// Assume only the first specified event of a certain type is actually used
				String eventPrefix = eventName.split("\\.")[0];
				ListenerClass listenerClass = getRegistry().getListenerClass(eventName);				
				if( listenerClass == null ) {
					log.error("Trying to connect an unspecified event of type: "+eventName);
				} else {
					if (!listenerClass.isStatic()) {
						if (!eventPrefix.equals(lastEventPrefix)) {
							Object listener = ListenerInterceptor.newInstance(Class.forName(listenerClass.getKlass(), true, Thread.currentThread().getContextClassLoader()), getRegistry(), app,
									componentDescriptor);
							String eventProperty = componentDescriptor.getEvent(eventName).getProperty();
							// With no event property the listener is added to the component
							// itself; otherwise it is added to the object read from that property
							// of the component.
							if (eventProperty == null) {
								Method addListener = component.getClass().getMethod(listenerClass.getComponentMethod(), Class.forName(listenerClass.getKlass()));
								addListener.invoke(component, listener);
							} else {
								Object propertyObject = PropertyUtils.getProperty(component, eventProperty);
								Method addListener = propertyObject.getClass().getMethod(listenerClass.getComponentMethod(), Class.forName(listenerClass.getKlass()));
								addListener.invoke(propertyObject, listener);
							}
							lastEventPrefix = eventPrefix;
						}
					}
				}
			}

			// Initialize component
			EventScript initScript = componentDescriptor.getEvent("component.init");
			if (initScript != null) {
				if (app != null) {
					try {
						app.handleScriptEvent(new EventObject(component), initScript, component);
					} catch (Throwable t) {
						log.error("Error running component.init event for " + componentDescriptor.getType(), t);
					}
				} else {
					log.warn("No application to handle initialization event");
				}
			}

		} catch (Exception e) {
			// Reflective calls wrap their failures, so the cause is logged when there is one. Any
			// exception in this method makes the component null.
			log.error("Error instantiating component " + componentDescriptor, e.getCause() != null ? e.getCause() : e);
			return null;
		}
		return component;
	}

	/**
	 * Builds a new component on each call from the descriptor registered under the name; nothing
	 * is cached.
	 */
	public Component getComponent(String name) {
		return build(application.getComponentDescriptor(name));
	}
	
	/**
	 * With no application descriptor an empty Window is returned. Otherwise the main component is
	 * built and cast, which requires it to be a Window.
	 */
	public Window getMainWindow() {
		if( application != null ) {
			return (Window) getComponent(application.getMain());	
		} else {
			return new Window();
		}
			
	}
	
	public Window getWindow() {
		ApplicationInstance application = ApplicationInstance.getActive();
		return application.getDefaultWindow();
	}
	
	public void replaceMainWindow(String name) {
		ApplicationInstance application = ApplicationInstance.getActive();
		Window main = application.getDefaultWindow();
		Window replacement = (Window) getComponent(name);
		// Only the content of the replacement window is moved into the existing main window; the
		// rest of the replacement is discarded. A window that is not built leaves the main window as
		// it is.
		if (replacement != null) {
			main.setContent(replacement.getContent());
		}
	}
	
	/**
	 * Adds the component to the content of the active default window, so that window must already
	 * have content.
	 */
	public void showDialog(Component c) {
		ApplicationInstance application = ApplicationInstance.getActive();
		Window main = application.getDefaultWindow();
		main.getContent().add(c);
	}
	
	public void showDialog(String name) {
		Component dialog = getComponent(name);
		if (dialog != null) {
			showDialog(dialog);
		}
	}

	/**
	 * The component must currently have a parent.
	 */
	public void hideDialog(Component c) {
		c.getParent().remove(c);
	}
	
	/**
	 * The id is looked up in the live window; nothing is built, and an id that is not shown is
	 * ignored.
	 */
	public void hideDialog(String name) {
		Component dialog = getWindow().getComponent(name);
		if (dialog != null) {
			hideDialog(dialog);
		}
	}
	
	/**
	 * This signature takes the event name first and the component id second, the reverse of
	 * EchoCanyon.sendEvent. An id that matches no descriptor is only logged.
	 */
	public void sendEvent(String eventName, String id) {
		// The component may be null when the id is not shown in the window; the descriptor is
		// still searched by id, and a missing script only produces a warning.
		Component component = getWindow().getComponent(id);
		ComponentDescriptor componentDescriptor = application.findComponentDescriptor(id);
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
}
