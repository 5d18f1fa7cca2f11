/*
 * Wraps a tag string and sends each logged message to the libGDX debug log under that tag.
 */
package app.billing;

import com.badlogic.gdx.Gdx;

public final class LogMessage {

	public String text;

    public LogMessage() {
    }

	public LogMessage(String text) {
		this.text = text;
	}

    public void log(String s) {
		Gdx.app.debug(text, s);
    }

    public LogMessage(int variant) {
    }

}
