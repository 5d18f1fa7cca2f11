/*
 * Message tied to a session only through the superclass constructor's id; it carries no other data
 * and prints as a constant label.
 */
package org.welvidex.fpack.network.messages;

public class RequestResync extends GameSessionMessage {

	public RequestResync() {
	}

	public RequestResync(int sessionId) {
		super(sessionId);
	}

    @Override
    public String toString()
    {
        return "RequestResync";
    }
}
