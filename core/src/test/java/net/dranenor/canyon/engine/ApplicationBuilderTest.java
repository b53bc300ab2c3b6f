/*
 * Tests that ApplicationBuilder loads the descriptor named by its properties, runs event scripts
 * against a ScriptBinding, and that a ListenerInterceptor proxy routes a listener call to the
 * matching script. Components are plain maps here. TestApplication finds a child by map lookup and
 * records each script it is asked to handle. Each test gets a registry freshly discovered from the
 * test class path and a builder for test-application.xml.
 */
package net.dranenor.canyon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.dranenor.canyon.model.ApplicationDescriptor;
import net.dranenor.canyon.model.AttributeDescriptor;
import net.dranenor.canyon.model.ComponentDescriptor;
import net.dranenor.canyon.model.EventScript;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

import org.junit.Before;
import org.junit.Test;

public class ApplicationBuilderTest {
	Registry registry;
	ApplicationBuilder builder;
	// Components are maps of id to child component here.
	TestApplication app = new TestApplication();

	/**
	 * findComponent casts the parent to a Map, so every component handed to a binding in these
	 * tests must be a map.
	 */
	static class TestApplication implements ICanyonApplication {
		List<EventScript> handled = new ArrayList<EventScript>();

		public void handleScriptEvent(EventObject event, EventScript script) {
			handled.add(script);
		}

		public Object findComponent(Object parent, String id) {
			return ((Map<?, ?>) parent).get(id);
		}

		public String getComponentId(Object component) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		registry = new Registry(new ClassLoaderResourceResolver());
		registry.discoverXMLRegistries();
		Properties properties = new Properties();
		properties.setProperty("application.descriptor", "test-application.xml");
		// The script folder is passed as the file system path of the /scripts resource;
		// getResource returns null if that folder is absent, and getPath then throws.
		properties.setProperty("canyon.script.dir", getClass().getResource("/scripts").getPath());
		builder = new ApplicationBuilder(registry, properties);
	}

	@Test
	public void loadsTheDescriptor() {
		ApplicationDescriptor application = builder.getApplication();
		assertEquals("main", application.getMain());
		assertTrue(application.isDebug());
		assertEquals("en", application.getLocaleLanguage());
		assertEquals("GB", application.getLocaleCountry());
		assertEquals("test.messages", application.getResourceBundle());
		assertEquals(Arrays.asList("/styles.xml"), application.getStylesheets());

		ComponentDescriptor main = application.getComponentDescriptor("main");
		assertEquals("Panel", main.getType());
		assertEquals("vertical", main.getProperty("orientation"));
		// outer is nested, so the top-level lookup gives null while the search finds it; about is
		// expected to be the same instance either way.
		assertNull(application.getComponentDescriptor("outer"));
		assertSame(application.getComponentDescriptor("about"), application.findComponentDescriptor("about"));
		assertNull(application.findComponentDescriptor("missing"));

		ComponentDescriptor outer = application.findComponentDescriptor("outer");
		assertEquals(Arrays.asList("user", "admin"), outer.getRoles());
		// id and roles are expected to be held apart from the plain property list.
		assertFalse(outer.getProperties().contains("roles") || outer.getProperties().contains("id"));
		assertEquals(2, outer.getChildren().size());
		// The first child in iteration order is expected to carry Hello, so the test relies on
		// children keeping descriptor order.
		assertEquals("Hello", outer.getChildren().values().iterator().next().getProperty("text"));
		assertSame(outer.getChildren().get("inner"), application.findComponentDescriptor("inner"));

		AttributeDescriptor layoutData = outer.getAttributes().iterator().next();
		assertEquals("layoutData", layoutData.getType());
		assertEquals("column", layoutData.getName());
		assertEquals("layoutData", layoutData.getParentProperty());
		assertEquals(Arrays.asList("align"), new ArrayList<String>(layoutData.getProperties()));
		assertEquals("center", layoutData.getProperty("align"));

		// Event keys are expected in descriptor order, and sources are compared exactly, including
		// the init script's trailing newline.
		assertEquals(Arrays.asList("component.init", "list.intervalAdded"), new ArrayList<String>(outer.getEvents().keySet()));
		assertEquals("greeting.text = \"added\"", outer.getEvent("list.intervalAdded").getSource());
		assertNull(outer.getEvent("list.intervalAdded").getProperty());
		assertEquals("greeting.text = \"Hello \" + who\n", outer.getEvent("component.init").getSource());
	}

	@Test
	public void descriptorSettingDecidesWhatIsLoaded() {
		// Without an application.descriptor setting there is no application, while naming a
		// descriptor that cannot be found makes the constructor throw IllegalStateException.
		assertNull(new ApplicationBuilder(registry, new Properties()).getApplication());
		Properties properties = new Properties();
		properties.setProperty("application.descriptor", "missing.xml");
		try {
			new ApplicationBuilder(registry, properties);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void scriptsReachComponentsByIdAndVariables() {
		Map<String, Object> greeting = new HashMap<String, Object>();
		Map<String, Object> local = new HashMap<String, Object>();
		Map<String, Object> root = new HashMap<String, Object>();
		local.put("greeting", greeting);
		root.put("greeting", new HashMap<String, Object>());
		root.put("who", "root component");
		// The root map also has a who entry, but the expected Hello world shows the bound variable
		// is used, while greeting resolves to the local component's map.
		ScriptBinding<Map<String, Object>> binding = new ScriptBinding<Map<String, Object>>(app);
		binding.setRootComponent(root);
		binding.setLocalComponent(local);
		binding.put("who", "world");

		builder.runScript(builder.getApplication().findComponentDescriptor("outer").getEvent("component.init"), binding);
		assertEquals("Hello world", greeting.get("text"));

		// With the local component emptied, greeting is expected to resolve through the root
		// component instead.
		local.clear();
		builder.runScript(builder.getApplication().findComponentDescriptor("outer").getEvent("list.intervalAdded"), binding);
		assertEquals("added", ((Map<?, ?>) root.get("greeting")).get("text"));
	}

	@Test
	public void scriptErrorsReachTheCallerWithGroovyFrames() throws Exception {
		// The binding has no components and no who, so the script must fail with a
		// MissingPropertyException.
		EventScript failing = builder.getApplication().findComponentDescriptor("outer").getEvent("component.init");
		try {
			builder.runScript(failing, new ScriptBinding<Object>(app));
			fail();
		} catch (groovy.lang.MissingPropertyException e) {
			boolean groovyFrame = false;
			for (StackTraceElement ste : e.getStackTrace()) {
				groovyFrame |= ste.getFileName() != null && ste.getFileName().endsWith(".groovy") && ste.getLineNumber() == 1;
			}
			assertTrue(groovyFrame);
		}
	}

	@Test
	public void listenerProxyRunsTheMatchingScriptOnly() {
		ComponentDescriptor outer = builder.getApplication().findComponentDescriptor("outer");
		ListDataListener listener = (ListDataListener) ListenerInterceptor.newInstance(ListDataListener.class, registry, app, outer);
		// outer has no contentsChanged script, so the application must not be called.
		listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
		assertTrue(app.handled.isEmpty());
		// intervalAdded maps to list.intervalAdded, and exactly that script is handed to the
		// application.
		listener.intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, 0));
		assertEquals(Arrays.asList(outer.getEvent("list.intervalAdded")), app.handled);
	}
}
