/*
 * Tests the Echo2 application end to end: each test starts an application from a test descriptor
 * on the classpath, then reads or clicks its components by id and checks what the descriptor and
 * its scripts did. start wires a registry, builder and resolver as the servlet would, and puts a
 * dynamic proxy in place of the container context that answers role checks and records the delay
 * message. The helpers all work on the application in app, so each new start replaces it for them.
 */
package net.dranenor.canyon.spi.echo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.canyon.spi.echo2.components.DelayMessage;
import net.dranenor.canyon.spi.echo2.components.DynaGrid;
import net.dranenor.canyon.spi.echo2.components.MessageBox;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.FillImage;
import nextapp.echo2.app.Insets;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.RadioButton;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.layout.ColumnLayoutData;
import nextapp.echo2.webcontainer.ContainerContext;

import org.junit.After;
import org.junit.Test;

public class Echo2ApplicationTest {
	Echo2Application app;
	/**
	 * Filled only when the application calls setServerDelayMessage on the proxy context during
	 * doInit; otherwise null.
	 */
	Object delayMessage;

	/**
	 * Starts an application as the servlet does, for a user who has the given roles.
	 */
	Echo2Application start(String descriptor, final String... roles) throws Exception {
		ClassLoaderResourceResolver resolver = new ClassLoaderResourceResolver();
		Registry registry = new Registry(resolver);
		registry.discoverXMLRegistries();
		Properties properties = new Properties();
		properties.setProperty("application.descriptor", descriptor);
		app = new Echo2Application();
		app.setResourceResolver(resolver);
		app.setApplicationBuilder(new Echo2ApplicationBuilder(registry, properties));
		app.setContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ContainerContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("setServerDelayMessage")) {
							delayMessage = args[0];
						}
						// isUserInRole is true only for a role passed to start, so with no roles
						// every role check fails; every other method returns null.
						return method.getName().equals("isUserInRole") ? Arrays.asList(roles).contains(args[0]) : null;
					}
				}));
		// Made active before doInit, so code that calls ApplicationInstance.getActive() while the
		// window is built finds this application.
		ApplicationInstance.setActive(app);
		app.doInit();
		return app;
	}

	@After
	public void tearDown() {
		ApplicationInstance.setActive(null);
	}

	Component get(String id) {
		// Searches the default window's whole tree by id and gives null when no component has it,
		// which the tests use to check removal.
		return app.getDefaultWindow().getComponent(id);
	}

	/**
	 * Fires the button's action listeners as a click would; a component that is not a Button makes
	 * the cast throw.
	 */
	void click(String id) {
		((Button) get(id)).doAction();
	}

	MessageBox messageBox() {
		// Only direct children of the window's content are searched, and the first MessageBox
		// found is returned.
		for (Component c : app.getDefaultWindow().getContent().getComponents()) {
			if (c instanceof MessageBox) {
				return (MessageBox) c;
			}
		}
		return null;
	}

	@Test
	public void buildsTheMainWindowFromTheDescriptor() throws Exception {
		start("test-application.xml");
		assertEquals("Test title", app.getDefaultWindow().getTitle());
		assertEquals(new Locale("en", "GB"), app.getLocale());
		assertNotNull(app.getStyleSheet().getStyle(Button.class, "Action"));
		assertNotNull(app.getStyleSheet().getStyle(Label.class, "Heading"));
		assertTrue(((DelayMessage) delayMessage).getMessage().getTextContent().contains("Please wait..."));

		Label greeting = (Label) get("greeting");
		assertEquals(new Color(0x0000ff), greeting.getForeground());
		assertFalse(greeting.isLineWrap());
		assertEquals("META-INF/messagebox_info.png", ((ResourceImageReference) greeting.getIcon()).getResource());
		assertEquals(SplitPane.ORIENTATION_VERTICAL, ((SplitPane) get("split")).getOrientation());
		assertEquals(new Extent(40), ((SplitPane) get("split")).getSeparatorPosition());
		assertEquals(new Insets(10), ((Column) get("body")).getInsets());
		assertEquals(new Border(1, new Color(0x8080c0), Border.STYLE_SOLID), ((Column) get("body")).getBorder());
		assertEquals(new Alignment(Alignment.CENTER, Alignment.TOP), ((Button) get("greet")).getAlignment());
		assertEquals(Alignment.CENTER, ((ColumnLayoutData) get("greet").getLayoutData()).getAlignment().getHorizontal());
		assertEquals(FillImage.NO_REPEAT, app.getDefaultWindow().getContent().getBackgroundImage().getRepeat());
		assertEquals(2, ((DynaGrid<?>) get("grid")).getColumnModel().getColumnCount());
	}

	@Test
	public void scriptsDriveComponentsByTheirIds() throws Exception {
		start("test-application.xml");
		// Set by the descriptor's scripts while the window is built, before any click.
		assertEquals("Built", ((Label) get("built")).getText());
		click("relay");
		assertEquals("Hello again", ((Label) get("greeting")).getText());
		click("fetch");
		assertEquals("Test title", ((Label) get("answer")).getText());

		click("open");
		assertNotNull(get("question"));
		click("close");
		assertNull(get("question"));

		// Swapping replaces the main content: the new component appears and the old greeting is
		// gone.
		click("swap");
		assertNotNull(get("otherText"));
		assertNull(get("greeting"));
	}

	@Test
	public void componentsNeedOneOfTheirRoles() throws Exception {
		// Each start builds a new application; "secret" is built for the "manager" role but not
		// for "user".
		assertNull(start("test-application.xml", "user").getDefaultWindow().getComponent("secret"));
		assertNotNull(start("test-application.xml", "manager").getDefaultWindow().getComponent("secret"));
	}

	@Test
	public void componentsThatAreNotBuiltLeaveTheWindowAsItIs() throws Exception {
		start("test-application.xml");
		click("swapDenied");
		click("openDenied");
		assertNull(messageBox());
		Echo2ApplicationBuilder builder = (Echo2ApplicationBuilder) app.getApplicationBuilder();
		// Naming a component the user may not have leaves the window unchanged and opens no
		// dialog, so the greeting is still there.
		builder.replaceMainWindow("denied");
		builder.showDialog("denied");
		assertNotNull(get("greeting"));
	}

	@Test
	public void servletStartsWhenTheWebAppIsNotExpanded() throws Exception {
		final Properties parameters = new Properties();
		parameters.setProperty("application.descriptor", "test-quiet.xml");
		parameters.setProperty("script.root.path", "/WEB-INF/scripts");
		// A context that has no real paths and no resources of its own, as for a packed web app.
		final Object context = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return null;
			}
		});
		Echo2CanyonServlet servlet = new Echo2CanyonServlet();
		// The config proxy serves init parameters from the Properties, with keys() as the names
		// enumeration; any other call returns null.
		servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				return name.equals("getServletContext") ? context : name.equals("getInitParameterNames") ? parameters.keys()
						: name.equals("getInitParameter") ? parameters.getProperty((String) args[0]) : null;
			}
		}));
		assertNotNull(servlet.newApplicationInstance());
	}

	@Test
	public void failingScriptsShowTheErrorBoxOnlyInDebug() throws Exception {
		start("test-application.xml");
		click("fail");
		// The box quotes the failing script line, as in "3> value.noSuchMethod()", and names the
		// Groovy exception; the quiet descriptor opens no box.
		String message = messageBox().getMessage();
		assertTrue(message, message.contains("3> value.noSuchMethod()"));
		assertTrue(message, message.contains("groovy.lang.MissingMethodException"));

		start("test-quiet.xml");
		click("fail");
		assertNull(messageBox());
	}

	@Test
	public void textsComeFromTheBundleOfTheDescriptorsLocale() throws Exception {
		// The quiet descriptor's locale selects the French bundle for the title.
		assertEquals("Titre du test", start("test-quiet.xml").getDefaultWindow().getTitle());
	}

	@Test
	public void messageBoxRelaysItsButtonAsItsOwnEvent() throws Exception {
		start("test-application.xml");
		click("open");
		MessageBox question = messageBox();
		Button no = null;
		// The buttons are children of the box's first child's first child; the loop keeps the last
		// one labelled "No" and casts every child to Button.
		for (Component c : question.getComponent(0).getComponent(0).getComponents()) {
			no = "No".equals(((Button) c).getText()) ? (Button) c : no;
		}
		no.doAction();
		assertNull(question.getParent());
		// The answer shows the title followed by COMMAND_CANCEL, so the "No" button reaches
		// listeners as the box's cancel command.
		assertEquals("Test title " + MessageBox.COMMAND_CANCEL, ((Label) get("answer")).getText());
	}

	@Test
	public void canyonComponentsWork() throws Exception {
		start("test-application.xml");
		((RadioButton) get("large")).setSelected(true);
		// The two radio buttons share a group, so selecting "large" clears "small".
		assertFalse(((RadioButton) get("small")).isSelected());

		assertEquals(TimeUnit.values().length, ((SelectField) get("units")).getModel().size());

		// The sortable Score column's header is a button that sorts the rows by it.
		DynaGrid<?> grid = (DynaGrid<?>) get("grid");
		// Echo2's TableModel takes the column first: (0,0) is Ada's name and (1,0) her score 9.5
		// formatted as "9.5 pts".
		assertEquals("Ada", grid.getModel().getValueAt(0, 0));
		assertEquals("9.5 pts", grid.getModel().getValueAt(1, 0));
		// Row -1 asks for a header; Name is not sortable, so its header is a plain Label.
		assertTrue(grid.getHeaderRenderer().getTableCellRendererComponent(grid, "Name", 0, -1) instanceof Label);
		((Button) grid.getHeaderRenderer().getTableCellRendererComponent(grid, "Score", 1, -1)).doAction();
		// Clicking the Score header sorts by model column 1, putting Alan first, and the
		// DynaGridModel's row 0 follows that order.
		assertEquals("Alan", grid.getModel().getValueAt(0, 0));
		assertEquals("Alan", ((GridRow) grid.getDynaModel().getRow(0)).getName());
		((Button) grid.getHeaderRenderer().getTableCellRendererComponent(grid, "Score", 1, -1)).doAction();
		// A second click reverses the order, putting Ada first again.
		assertEquals("Ada", ((GridRow) grid.getDynaModel().getRow(0)).getName());
	}

	@Test
	public void movedGridColumnsKeepTheirValues() throws Exception {
		start("test-application.xml");
		DynaGrid<?> grid = (DynaGrid<?>) get("grid");
		// After column 0 moves to position 1, shown column 0 holds Score: its header is the sort
		// button, and its row 0 cell shows Ada's formatted score, since cells follow each column's
		// model index.
		grid.getColumnModel().moveColumn(0, 1);
		grid.validate();
		assertEquals("Score", ((Button) grid.getCellComponent(0, -1)).getText());
		assertEquals("9.5 pts", ((Label) grid.getCellComponent(0, 0)).getText());
	}
}
