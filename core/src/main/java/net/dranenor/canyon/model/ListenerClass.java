package net.dranenor.canyon.model;

import org.w3c.dom.Element;

/**
 * A registered event: the listener interface and the component method that adds it. A static
 * event, such as component.init, gets no listener.
 */
public class ListenerClass {
	private final boolean staticEvent;
	private final String klass;
	private final String componentMethod;

	public ListenerClass(Element element) {
		// True only for "true" in any case; absent means false.
		staticEvent = Boolean.parseBoolean(element.getAttribute("static"));
		klass = element.getAttribute("class");
		// A missing class or method attribute yields "", not null.
		componentMethod = element.getAttribute("method");
	}

	public boolean isStatic() {
		return staticEvent;
	}

	public String getKlass() {
		return klass;
	}

	public String getComponentMethod() {
		return componentMethod;
	}
}
