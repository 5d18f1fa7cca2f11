/*
 * Reply message that carries only the game session id of the invitation being refused.
 */
package org.welvidex.fpack.network.messages;

public class InvitationRefused extends GameSessionMessage {


	public InvitationRefused() {

	}

	public InvitationRefused(int sessionId) {
		this.gameSessionId = sessionId;
	}
	
	public InvitationRefused(Invitation invitation) {
		this(invitation.gameSessionId);
	}
}
