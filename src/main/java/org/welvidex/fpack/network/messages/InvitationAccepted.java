/*
 * Reply message that carries only the game session id of the invitation being accepted.
 */
package org.welvidex.fpack.network.messages;

public class InvitationAccepted extends GameSessionMessage {

	public InvitationAccepted() {

	}

	public InvitationAccepted(int sessionId) {
		this.gameSessionId = sessionId;
	}

	public InvitationAccepted(Invitation invitation) {
		this(invitation.gameSessionId);
	}

}
