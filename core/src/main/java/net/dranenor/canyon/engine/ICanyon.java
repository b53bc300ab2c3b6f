package net.dranenor.canyon.engine;

/**
 * The helper that scripts see as "canyon".
 */
public interface ICanyon<T> {

	/**
	 * T is the component type that show, hide and sendEvent take.
	 */
	T getTopLevel();

	void show(T component);

	void hide(T component);

	void sendEvent(T component, String eventName);

	T get(String componentName);
}
