/*
 * A modal, closable, resizable window that shows a wrapping monospace message, with an icon picked
 * by type and a bottom row of buttons picked by button set. A vertical split pane puts the button
 * row in a 32 pixel strip at the bottom and the label above it; with no buttons the strip
 * collapses to zero. Clicking a button removes the box from its parent, then re-fires the click to
 * the box's own ActionListeners with the box as source. The constructor adds no buttons, so
 * setBoxButtons must be called for the user to have any.
 */
package net.dranenor.canyon.spi.echo2.components;

import echopointng.LabelEx;

import java.util.EventListener;

import nextapp.echo2.app.Alignment;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Font;
import nextapp.echo2.app.ImageReference;
import nextapp.echo2.app.ResourceImageReference;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * MessageBox component
 */
public class MessageBox extends WindowPane {

	/**
	 * Both "OK" and "Yes" send COMMAND_OK; "No" sends COMMAND_CANCEL.
	 */
	public static final String COMMAND_OK = "ok";
	public static final String COMMAND_CANCEL = "cancel";

	public static enum MessageBoxType {
		INFO, WARNING, ERROR
	}

	public static enum MessageBoxButtons {
		NONE, OK, YESNO
	}

	public static final ImageReference INFO_ICON = new ResourceImageReference("META-INF/messagebox_info.png");
	public static final ImageReference WARNING_ICON = new ResourceImageReference("META-INF/messagebox_warning.png");
	public static final ImageReference ERROR_ICON = new ResourceImageReference("META-INF/messagebox_error.png");

	private LabelEx messageLabel;
	private Row buttonsRow;

	private MessageBoxButtons boxButtons;
	private MessageBoxType boxType;

	private SplitPane splitPane;

	public MessageBox() {
		super("", new Extent(320), new Extent(240));
		// With bottom-to-top orientation the first child added is the bottom pane, so buttonsRow
		// takes the fixed 32 pixel pane and the label fills the rest.
		splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent(32));
		this.add(splitPane);

		buttonsRow = new Row();
		buttonsRow.setAlignment(Alignment.ALIGN_RIGHT);
		splitPane.add(buttonsRow);

		messageLabel = new LabelEx();
		messageLabel.setLineWrap(true);
		messageLabel.setIntepretNewlines(true);
		messageLabel.setFont(new Font(Font.MONOSPACE, Font.PLAIN, new Extent(8, 1)));
		splitPane.add(messageLabel);

		setZIndex(100);
		setModal(true);
		setClosable(true);
		// Closing from the title bar disposes the window without notifying this box's listeners,
		// because only button clicks reach actionProcessor.
		setDefaultCloseOperation(WindowPane.DISPOSE_ON_CLOSE);
		setResizable(true);

	}

	public void setBoxType(MessageBoxType v) {
		this.boxType = v;

		// A null type makes the switch throw NullPointerException after boxType has already been
		// assigned.
		switch (v) {
		case INFO:
			messageLabel.setIcon(INFO_ICON);
			break;
		case WARNING:
			messageLabel.setIcon(WARNING_ICON);
			break;
		case ERROR:
			messageLabel.setIcon(ERROR_ICON);
			break;
		}
	}

	public MessageBoxType getBoxType() {
		return boxType;
	}

	public void setBoxButtons(MessageBoxButtons v) {
		// Clearing first means repeated calls replace the buttons instead of adding to them.
		buttonsRow.removeAll();
		this.boxButtons = v;

		Button button;
		switch (v) {
		case NONE:
			// A zero separator position hides the empty button row.
			splitPane.setSeparatorPosition(new Extent(0));
			break;
		case OK:
			splitPane.setSeparatorPosition(new Extent(32));
			button = new Button("OK");
			button.setActionCommand(COMMAND_OK);
			// Every button goes through the shared actionProcessor, which does the forwarding.
			button.addActionListener(actionProcessor);
			buttonsRow.add(button);
			break;
		case YESNO:
			splitPane.setSeparatorPosition(new Extent(32));
			button = new Button("Yes");
			button.setActionCommand(COMMAND_OK);
			button.addActionListener(actionProcessor);
			buttonsRow.add(button);
			button = new Button("No");
			button.setActionCommand(COMMAND_CANCEL);
			button.addActionListener(actionProcessor);
			buttonsRow.add(button);
			break;
		}

	}

	public MessageBoxButtons getBoxButtons() {
		return boxButtons;
	}

	public void setMessage(String v) {
		messageLabel.setText(v);
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	/**
	 * Events reach these listeners with this MessageBox as their source.
	 */
	public void addActionListener(ActionListener l) {
		getEventListenerList().addListener(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		getEventListenerList().removeListener(ActionListener.class, l);
	}

	/**
	 * Instance field initializers run before the constructor body, so this is non-null by the time
	 * setBoxButtons attaches it, even though it is declared last.
	 */
	private ActionListener actionProcessor = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			// Chain the ActionEvent by firing any registered ActionListeners.
			getParent().remove(MessageBox.this);

			// The box has already been removed, so listeners find it detached; its own listener
			// list is still read.
			EventListener[] listeners = getEventListenerList().getListeners(ActionListener.class);
			// The button's command is kept, and the source becomes the box, so listeners can test
			// it against COMMAND_OK or COMMAND_CANCEL.
			ActionEvent outgoingEvent = new ActionEvent(MessageBox.this, e.getActionCommand());
			for (int i = 0; i < listeners.length; ++i) {
				((ActionListener) listeners[i]).actionPerformed(outgoingEvent);
			}
		}
	};

}
