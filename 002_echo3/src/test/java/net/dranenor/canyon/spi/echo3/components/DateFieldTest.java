/*
 * Checks that a DateField keeps its date, its text field and its calendar picker in step. The text
 * is reformatted when the date or the format changes, parsed when the text field fires its action,
 * and rewritten when a day is picked in the calendar.
 */
package net.dranenor.canyon.spi.echo3.components;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import nextapp.echo.app.TextField;

import org.junit.Test;

public class DateFieldTest {

	@Test
	public void textFollowsTheCalendarDate() throws Exception {
		DateField field = new DateField();
		// GregorianCalendar months count from zero, so 1 is February; the 29th exists because 2020
		// is a leap year.
		field.setDate(new GregorianCalendar(2020, 1, 29).getTime());
		field.setDateFormat(new SimpleDateFormat("dd/MM/yyyy"));
		assertEquals("29/02/2020", field.textField.getText());

		field.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
		assertEquals("2020-02-29", field.textField.getText());

		// Text that parses sets the date; text that does not is reset.
		field.textField.setText("2021-03-01");
		field.textField.processInput(TextField.INPUT_ACTION, null);
		assertEquals("2021-03-01", field.textField.getText());
		assertEquals(new GregorianCalendar(2021, 2, 1).getTime(), field.getDate());
		field.textField.setText("not a date");
		field.textField.processInput(TextField.INPUT_ACTION, null);
		assertEquals("2021-03-01", field.textField.getText());

		// Picking a day in the calendar updates the text.
		field.calendarSelect.setDate(new GregorianCalendar(2020, 2, 15).getTime());
		// Month 2 is March; the picked date reaches the text only once the calendar processes its
		// action input.
		field.calendarSelect.processInput("action", null);
		assertEquals("2020-03-15", field.textField.getText());
	}
}
