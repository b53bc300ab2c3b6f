/*
 * Modal dialog window that shows a wrapped monospace message with an icon chosen by type and a
 * configurable row of buttons. The constructor builds a vertical split pane with the button row in
 * the bottom pane and the label above it; setBoxButtons rebuilds the buttons and sizes the bottom
 * pane, collapsing it for NONE. Every button goes through one private listener, which removes the
 * box from its parent and then passes the button's command to the listeners registered through
 * addActionListener, with the box as the source.
 */
package net.dranenor.canyon.spi.echo3.components;

import java.util.EventListener;

import nextapp.echo.app.Alignment;
import nextapp.echo.app.Button;
import nextapp.echo.app.Extent;
import nextapp.echo.app.Font;
import nextapp.echo.app.ImageReference;
import nextapp.echo.app.Label;
import nextapp.echo.app.ResourceImageReference;
import nextapp.echo.app.Row;
import nextapp.echo.app.SplitPane;
import nextapp.echo.app.WindowPane;
import nextapp.echo.app.event.ActionEvent;
import nextapp.echo.app.event.ActionListener;

public class MessageBox extends WindowPane {

	public static enum MessageBoxType {
		INFO, WARNING, ERROR
	}

	public static enum MessageBoxButtons {
		NONE, OK, YESNO
	}

	/**
	 * COMMAND_OK is sent by both the OK and the Yes button; COMMAND_CANCEL only by No.
	 */
	public static final String COMMAND_OK = "ok";
	public static final String COMMAND_CANCEL = "cancel";

	public static final ImageReference INFO_ICON = new ResourceImageReference("META-INF/messagebox_info.png");
	public static final ImageReference WARNING_ICON = new ResourceImageReference("META-INF/messagebox_warning.png");
	public static final ImageReference ERROR_ICON = new ResourceImageReference("META-INF/messagebox_error.png");

	private Label messageLabel;
	private Row buttonsRow;
	private MessageBoxButtons boxButtons;
	private MessageBoxType boxType;
	private SplitPane splitPane;

	public MessageBox() {
		// Empty title and an initial size of 320 by 240 pixels.
		super("", new Extent(320), new Extent(240));

		// With the bottom-to-top orientation the first child added is the bottom pane, 32 pixels
		// high, so the button row must be added before the label.
		splitPane = new SplitPane(SplitPane.ORIENTATION_VERTICAL_BOTTOM_TOP, new Extent(32));
		add(splitPane);

		buttonsRow = new Row();
		buttonsRow.setAlignment(Alignment.ALIGN_RIGHT);
		splitPane.add(buttonsRow);
		messageLabel = new Label();
		messageLabel.setLineWrap(true);
		messageLabel.setFormatWhitespace(true);
		// Extent unit 1 is Extent.PX, so the font is 8 pixels.
		messageLabel.setFont(new Font(Font.MONOSPACE, Font.PLAIN, new Extent(8, 1)));
		splitPane.add(messageLabel);

		setZIndex(100);
		setModal(true);
		setClosable(true);
		setDefaultCloseOperation(WindowPane.DISPOSE_ON_CLOSE);
		setResizable(true);
	}

	public void setBoxType(MessageBoxType type) {
		this.boxType = type;
		// A null type throws NullPointerException from the enum switch.
		switch (type) {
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

	public void setBoxButtons(MessageBoxButtons buttons) {
		// Existing buttons are cleared first, so repeated calls replace the buttons and do not
		// append to them.
		buttonsRow.removeAll();
		this.boxButtons = buttons;
		Button b;
		switch (buttons) {
		case NONE:
			// A separator position of 0 hides the empty button pane, giving the whole window to
			// the message.
			splitPane.setSeparatorPosition(new Extent(0));
			break;
		case OK:
			splitPane.setSeparatorPosition(new Extent(32));
			b = new Button("OK");
			b.setActionCommand(COMMAND_OK);
			b.addActionListener(actionProcessor);
			buttonsRow.add(b);
			break;
		case YESNO:
			splitPane.setSeparatorPosition(new Extent(32));
			b = new Button("Yes");
			b.setActionCommand(COMMAND_OK);
			b.addActionListener(actionProcessor);
			buttonsRow.add(b);
			b = new Button("No");
			b.setActionCommand(COMMAND_CANCEL);
			b.addActionListener(actionProcessor);
			buttonsRow.add(b);
			break;
		}
	}

	public MessageBoxButtons getBoxButtons() {
		return boxButtons;
	}

	public void setMessage(String message) {
		messageLabel.setText(message);
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	/**
	 * The box is detached before dispatch, so listeners already see it removed from its parent.
	 */
	private ActionListener actionProcessor = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// 1. Remove from parent
			getParent().remove(MessageBox.this);
			// 2. Dispatch
			EventListener[] listeners = getEventListenerList().getListeners(ActionListener.class);
			// Only the action command is carried over.
			ActionEvent outgoingEvent = new ActionEvent(MessageBox.this, e.getActionCommand());
			// A new event is sent to every registered ActionListener in the order the listener
			// list returns them.
			for (int i = 0; i < listeners.length; i++) {
				((ActionListener) listeners[i]).actionPerformed(outgoingEvent);
			}
		}
	};

	public void addActionListener(ActionListener l) {
		getEventListenerList().addListener(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		getEventListenerList().removeListener(ActionListener.class, l);
	}

}
