package app.billing;

import app.util2.Helpers;

public final class LogMessage {

	public String text;

    public LogMessage() {
    }

	public LogMessage(String text) {
		this.text = text;
	}

    public void log(String s) {
		Helpers.sharedConfig.debug(text, s);
    }

    /**
     * The variant is ignored and text stays null, as with the no-arg constructor.
     */
    public LogMessage(int variant) {
    }

}
