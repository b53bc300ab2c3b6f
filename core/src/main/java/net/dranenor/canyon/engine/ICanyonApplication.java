package net.dranenor.canyon.engine;

import java.util.EventObject;

import net.dranenor.canyon.model.EventScript;

/**
 * What the engine calls on an application instance.
 */
public interface ICanyonApplication {

	/**
	 * Runs the event's script for this application.
	 */
	void handleScriptEvent(EventObject event, EventScript script);

	/**
	 * The component with this id under the parent component, or null.
	 */
	Object findComponent(Object parent, String id);

	/**
	 * The id of the given component; findComponent looks components up by such ids.
	 */
	String getComponentId(Object component);
}
