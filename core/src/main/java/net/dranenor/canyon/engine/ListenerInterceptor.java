/*
 * Creates a dynamic proxy for a listener interface that turns each listener callback into a script
 * run on the application. The handler holds the component's descriptor and scans its events on
 * every call. An event matches when its name ends with the method name and the registry maps that
 * event name to the proxied interface.
 */
package net.dranenor.canyon.engine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventObject;
import java.util.Map;

import net.dranenor.canyon.model.ComponentDescriptor;
import net.dranenor.canyon.model.EventScript;
import net.dranenor.canyon.model.ListenerClass;

/**
 * A listener that runs a component's event scripts: a call of method M runs the script of the
 * event whose name ends in ".M" and whose registered listener is the proxied interface.
 */
public class ListenerInterceptor implements InvocationHandler {
	private final Class<?> listenerInterface;
	private final Registry registry;
	private final ICanyonApplication application;
	private final ComponentDescriptor componentDescriptor;

	private ListenerInterceptor(Class<?> listenerInterface, Registry registry, ICanyonApplication application, ComponentDescriptor componentDescriptor) {
		this.listenerInterface = listenerInterface;
		this.registry = registry;
		this.application = application;
		this.componentDescriptor = componentDescriptor;
	}

	public static Object newInstance(Class<?> listenerInterface, Registry registry, ICanyonApplication application, ComponentDescriptor componentDescriptor) {
		return Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[] { listenerInterface }, new ListenerInterceptor(listenerInterface, registry,
				application, componentDescriptor));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Object methods such as hashCode and toString go to this handler and never reach the
		// event scan.
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		for (Map.Entry<String, EventScript> event : componentDescriptor.getEvents().entrySet()) {
			ListenerClass listenerClass = registry.getListenerClass(event.getKey());
			// Example: actionPerformed matches an event named action.actionPerformed only if the
			// registry gives that name this interface's class; events are scanned in sorted name
			// order, and only the first match runs.
			if (event.getKey().endsWith("." + method.getName()) && listenerClass != null && listenerInterface.getName().equals(listenerClass.getKlass())) {
				// The callback's first argument is cast to EventObject, and the proxy returns null
				// for every call.
				application.handleScriptEvent((EventObject) args[0], event.getValue());
				break;
			}
		}
		return null;
	}
}
