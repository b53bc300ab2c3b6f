/*
 * Stand-in for EchoPointNG's LabelEx, which no registry serves: only what this project calls.
 */
package echopointng;

import nextapp.echo2.app.Label;

/**
 * A Label that can show the line breaks of its text; LabelExPeer renders it.
 */
public class LabelEx extends Label {
	private boolean intepretNewlines;

	public boolean isIntepretNewlines() {
		return intepretNewlines;
	}

	public void setIntepretNewlines(boolean intepretNewlines) {
		this.intepretNewlines = intepretNewlines;
	}
}
