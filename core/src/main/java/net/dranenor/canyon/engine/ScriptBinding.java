package net.dranenor.canyon.engine;

import groovy.lang.Binding;

/**
 * The variables of event scripts. A name that is no variable is the component with that id,
 * looked up under the local component first, then under the root component.
 */
public class ScriptBinding<T> extends Binding {
	private final ICanyonApplication application;
	private T rootComponent;
	private T localComponent;

	public ScriptBinding(ICanyonApplication application) {
		this.application = application;
	}

	/**
	 * Shorthand for setVariable; variables set here take precedence over component lookup.
	 */
	public void put(String name, Object value) {
		setVariable(name, value);
	}

	public void setRootComponent(T rootComponent) {
		this.rootComponent = rootComponent;
	}

	public void setLocalComponent(T localComponent) {
		this.localComponent = localComponent;
	}

	@Override
	public Object getVariable(String name) {
		// A real variable shadows any component of the same name.
		if (!hasVariable(name)) {
			Object component = localComponent != null ? application.findComponent(localComponent, name) : null;
			if (component == null && rootComponent != null) {
				component = application.findComponent(rootComponent, name);
			}
			if (component != null) {
				return component;
			}
		}
		// With neither variable nor component, Binding's own lookup applies, which throws
		// MissingPropertyException.
		return super.getVariable(name);
	}
}
