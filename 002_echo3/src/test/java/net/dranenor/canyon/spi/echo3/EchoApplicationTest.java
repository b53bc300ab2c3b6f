/*
 * Tests the Echo3 application end to end: each test starts an application from a test descriptor
 * on the classpath, then reads or clicks its components by id and checks what the descriptor and
 * its scripts did. start wires a registry, builder and resolver as the servlet would, with a proxy
 * in place of the container context that only answers role checks. The helpers all work on the
 * application in app, so each new start replaces it.
 */
package net.dranenor.canyon.spi.echo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import net.dranenor.canyon.engine.Registry;
import net.dranenor.canyon.spi.echo3.components.MessageBox;
import net.dranenor.canyon.spi.echo3.components.TextPane;
import net.dranenor.canyon.spi.echo3.model.EnumListModel;
import net.dranenor.canyon.spi.echo3.renderer.FooterRenderer;
import net.dranenor.canyon.spi.echo3.renderer.HeaderRenderer;
import net.dranenor.commons.resources.ClassLoaderResourceResolver;

import nextapp.echo.app.Alignment;
import nextapp.echo.app.ApplicationInstance;
import nextapp.echo.app.Border;
import nextapp.echo.app.Button;
import nextapp.echo.app.Color;
import nextapp.echo.app.Column;
import nextapp.echo.app.Component;
import nextapp.echo.app.Extent;
import nextapp.echo.app.FillImage;
import nextapp.echo.app.Insets;
import nextapp.echo.app.Label;
import nextapp.echo.app.RadioButton;
import nextapp.echo.app.ResourceImageReference;
import nextapp.echo.app.SelectField;
import nextapp.echo.app.SplitPane;
import nextapp.echo.app.Table;
import nextapp.echo.app.layout.ColumnLayoutData;
import nextapp.echo.webcontainer.ContainerContext;
import nextapp.echo.webcontainer.SynchronizePeerFactory;

import org.junit.After;
import org.junit.Test;

public class EchoApplicationTest {
	EchoApplication app;

	/**
	 * Starts an application as the servlet does, for a user who has the given roles.
	 */
	EchoApplication start(String descriptor, final String... roles) throws Exception {
		ClassLoaderResourceResolver resolver = new ClassLoaderResourceResolver();
		Registry registry = new Registry(resolver);
		registry.discoverXMLRegistries();
		Properties properties = new Properties();
		properties.setProperty("application.descriptor", descriptor);
		app = new EchoApplication();
		app.setResourceResolver(resolver);
		app.setApplicationBuilder(new EchoApplicationBuilder(registry, properties));
		app.setContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ContainerContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only a role passed to start passes isUserInRole, and any other method
						// returns null.
						return method.getName().equals("isUserInRole") ? java.util.Arrays.asList(roles).contains(args[0]) : null;
					}
				}));
		// Made active before doInit, so ApplicationInstance.getActive() finds this application
		// while the window is built.
		ApplicationInstance.setActive(app);
		app.doInit();
		return app;
	}

	@After
	public void tearDown() {
		// Clearing the active instance keeps one test's application from being seen by the next
		// test on the same thread.
		ApplicationInstance.setActive(null);
	}

	Component get(String id) {
		// Searches the default window's tree by id, giving null when no component has it.
		return app.getDefaultWindow().getComponent(id);
	}

	/**
	 * Fires the button's listeners; a component that is not a Button makes the cast throw.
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
		// Echo3 takes the style name first; true also searches Button's superclasses.
		assertNotNull(app.getStyleSheet().getStyle("Action", Button.class, true));

		Label greeting = (Label) get("greeting");
		assertEquals(new Color(0x0000ff), greeting.getForeground());
		assertFalse(greeting.isLineWrap());
		assertEquals("META-INF/messagebox_info.png", ((ResourceImageReference) greeting.getIcon()).getResource());
		assertEquals(4, ((SplitPane) get("split")).getOrientation());
		assertEquals(new Extent(40), ((SplitPane) get("split")).getSeparatorPosition());
		assertEquals(new Insets(10), ((Column) get("body")).getInsets());
		assertEquals(new Border(1, new Color(0x8080c0), Border.STYLE_SOLID), ((Column) get("body")).getBorder());
		assertEquals(new Alignment(Alignment.CENTER, Alignment.TOP), ((Button) get("greet")).getAlignment());
		// The button carries the "Action" style by name, the same style checked above.
		assertEquals("Action", get("greet").getStyleName());
		assertEquals(Alignment.CENTER, ((ColumnLayoutData) get("greet").getLayoutData()).getAlignment().getHorizontal());
		FillImage background = app.getDefaultWindow().getContent().getBackgroundImage();
		assertEquals(FillImage.NO_REPEAT, background.getRepeat());
		// Two columns, one for each getter of GridRow marked as a grid column.
		assertEquals(2, ((Table) get("grid")).getColumnModel().getColumnCount());
	}

	@Test
	public void scriptsDriveComponentsByTheirIds() throws Exception {
		start("test-application.xml");
		assertEquals("Built", ((Label) get("built")).getText());
		click("relay");
		assertEquals("Hello again", ((Label) get("greeting")).getText());

		click("open");
		assertNotNull(get("question"));
		click("close");
		assertNull(get("question"));

		// Swapping replaces the main content: the new component appears and the greeting is gone.
		click("swap");
		assertNotNull(get("otherText"));
		assertNull(get("greeting"));
	}

	@Test
	public void componentsNeedOneOfTheirRoles() throws Exception {
		// Each start builds a new application; "secret" is built for "manager" but not for "user".
		assertNull(start("test-application.xml", "user").getDefaultWindow().getComponent("secret"));
		assertNotNull(start("test-application.xml", "manager").getDefaultWindow().getComponent("secret"));
	}

	@Test
	public void componentsThatAreNotBuiltLeaveTheWindowAsItIs() throws Exception {
		start("test-application.xml");
		click("swapDenied");
		click("openDenied");
		assertNull(messageBox());
		EchoApplicationBuilder builder = (EchoApplicationBuilder) app.getApplicationBuilder();
		// Naming a component the user may not have leaves the window unchanged and opens no
		// dialog.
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
		EchoCanyonServlet servlet = new EchoCanyonServlet();
		// Init parameters come from the Properties, with keys() as the names enumeration; any
		// other call returns null.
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
		// Groovy exception.
		String message = messageBox().getMessage();
		assertTrue(message, message.contains("3> value.noSuchMethod()"));
		assertTrue(message, message.contains("groovy.lang.MissingMethodException"));

		// Starting the quiet descriptor replaces app, so the next click and messageBox act on it.
		start("test-quiet.xml");
		click("fail");
		assertNull(messageBox());
	}

	@Test
	public void textsComeFromTheBundleOfTheDescriptorsLocale() throws Exception {
		// The quiet descriptor's locale selects the French bundle.
		assertEquals("Titre du test", start("test-quiet.xml").getDefaultWindow().getTitle());
	}

	@Test
	public void messageBoxRelaysItsButtonAsItsOwnEvent() throws Exception {
		start("test-application.xml");
		click("open");
		MessageBox question = messageBox();
		Button no = null;
		// The buttons are children of the box's first child's first child; the loop keeps the last
		// one labelled "No".
		for (Component c : question.getComponent(0).getComponent(0).getComponents()) {
			no = "No".equals(((Button) c).getText()) ? (Button) c : no;
		}
		no.doAction();
		assertNull(question.getParent());
		// The answer shows the title followed by COMMAND_CANCEL, so "No" reaches listeners as the
		// box's cancel command.
		assertEquals("Test title " + MessageBox.COMMAND_CANCEL, ((Label) get("answer")).getText());
	}

	@Test
	public void canyonComponentsWork() throws Exception {
		start("test-application.xml");
		((RadioButton) get("large")).setSelected(true);
		assertFalse(((RadioButton) get("small")).isSelected());

		assertEquals(TimeUnit.values().length, ((SelectField) get("units")).getModel().size());
		// The list comes from an EnumListModel over TimeUnit.
		assertTrue(((SelectField) get("units")).getModel() instanceof EnumListModel);

		Table grid = (Table) get("grid");
		// The header value is the annotation's title; getValueAt takes the column first, so (1,0)
		// is Ada's score 9.5 formatted.
		assertEquals("Name", grid.getColumnModel().getColumn(0).getHeaderValue());
		assertEquals("Ada", grid.getModel().getValueAt(0, 0));
		assertEquals("9.5 pts", grid.getModel().getValueAt(1, 0));

		Table table = (Table) get("table");
		assertTrue(table.getDefaultHeaderRenderer() instanceof HeaderRenderer);
		FooterRenderer footer = (FooterRenderer) table.getDefaultRenderer(Object.class);
		// At row 0 the footer renderer gives column 1 a "Filter" button and column 0 no component.
		assertEquals("Filter", ((Button) footer.getTableCellRendererComponent(table, null, 1, 0)).getText());
		assertNull(footer.getTableCellRendererComponent(table, null, 0, 0));
	}

	@Test
	public void movedGridColumnsKeepTheirValues() throws Exception {
		start("test-application.xml");
		Table grid = (Table) get("grid");
		grid.getColumnModel().moveColumn(0, 1);
		grid.validate();
		// The header row comes first, then the cells of row 0.
		assertEquals("Score", ((Label) grid.getComponent(0)).getText());
		// The two header cells take indices 0 and 1, so index 2 is row 0's first shown column,
		// which after the move is Score.
		assertEquals("9.5 pts", ((Label) grid.getComponent(2)).getText());
	}

	@Test
	public void textPanesRenderAsTextAreasOnTheClient() {
		// The server-side TextPane is paired with the client's TextArea component type.
		assertEquals("TextArea", SynchronizePeerFactory.getPeerForComponent(TextPane.class).getClientComponentType(false));
	}
}
