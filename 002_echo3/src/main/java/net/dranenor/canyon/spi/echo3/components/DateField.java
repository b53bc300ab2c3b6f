/*
 * Date input that puts a text field beside a calendar popup, with the CalendarSelect as the one
 * holder of the date. An action on the text field parses its text with the current DateFormat into
 * the calendar. A choice in the calendar, setDate and setDateFormat each rewrite the text from the
 * calendar.
 */
package net.dranenor.canyon.spi.echo3.components;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import nextapp.echo.app.Composite;
import nextapp.echo.app.ImageReference;
import nextapp.echo.app.Label;
import nextapp.echo.app.Row;
import nextapp.echo.app.TextField;
import nextapp.echo.app.event.ActionEvent;
import nextapp.echo.app.event.ActionListener;
import nextapp.echo.extras.app.CalendarSelect;

/**
 * A text field plus a calendar popup; the calendar holds the date value, the text shows it, and
 * typed text that parses sets it.
 */
public class DateField extends Composite {

	public static final String PROPERTY_ICON = "icon";
	TextField textField;
	Label icon;
	CalendarSelect calendarSelect;
	DateFormat dateFormat;

	public DateField() {
		Row row = new Row();

		textField = new TextField();
		// Unparseable text is replaced with the formatted current date, so the text does not stay
		// out of step with the calendar.
		textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String text = textField.getText();
					calendarSelect.setDate(dateFormat.parse(text));
				} catch (ParseException pe) {
					// Revert to previous value
					updateTextField();
				}
			}
		});
		row.add(textField);

		icon = new Label();
		calendarSelect = new CalendarSelect();
		calendarSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTextField();
			}
		});
		// The icon is the first child and the calendar the second, which is all that
		// PopupContainer accepts.
		PopupContainer c = new PopupContainer();
		c.add(icon);
		c.add(calendarSelect);

		row.add(c);
		add(row);

		// The default format is the locale's SHORT date style; the listeners above read this field
		// only when events fire.
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	}

	public ImageReference getIcon() {
		return icon.getIcon();
	}

	public Date getDate() {
		return calendarSelect.getDate();
	}

	private void updateTextField() {
		textField.setText(dateFormat.format(calendarSelect.getDate()));
	}

	public void setDate(Date date) {
		calendarSelect.setDate(date);
		updateTextField();
	}
	
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	/**
	 * The text is rewritten in the new format at once; the stored date is unchanged.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		updateTextField();
	}

	public void setIcon(ImageReference newValue) {
		icon.setIcon(newValue);
	}

	/**
	 * One style name is passed to the inner text field and calendar as well.
	 */
	@Override
	public void setStyleName(String styleName) {
		super.setStyleName(styleName);
		textField.setStyleName(styleName);
		calendarSelect.setStyleName(styleName);
	}

}
