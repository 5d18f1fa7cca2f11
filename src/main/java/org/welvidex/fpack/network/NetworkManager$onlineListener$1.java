/*
 * Receives online multiplayer callbacks for a NetworkManager. Disconnects and messages are wrapped
 * in w4 or uf objects and given to ws0.w.d. The static run* methods forward to private handlers,
 * which set the manager offline or pass a message to its strategy handler under an OnlineAddress
 * built from the participant id. Invitations are handled directly: a pre-accepted one joins its
 * lobby at once, and any other one calls showOnlineInvitationUI.
 */
package org.welvidex.fpack.network;

import org.jetbrains.annotations.NotNull;
import org.welvidex.fpack.network.online.OnlineInvitation;
import org.welvidex.fpack.network.online.OnlineMultiplayer;

import unnamed.uf;
import unnamed.w4;
import unnamed.ws0;

public final class NetworkManager$onlineListener$1 implements OnlineMultiplayer.MultiplayerListener {

	final NetworkManager manager;

	public NetworkManager$onlineListener$1(NetworkManager manager) {
		this.manager = manager;
	}

	public static void runDisconnected(NetworkManager manager) {
		handleDisconnected(manager);
	}

	public static void runMessageReceived(NetworkManager manager, String participantId, Object data) {
		handleMessageReceived(manager, participantId, data);
	}

	private static final void handleDisconnected(NetworkManager manager) {
		manager.setOffline();
	}

	private static final void handleMessageReceived(NetworkManager manager, String participantId, Object data) {
		manager.handler.onReceived(new OnlineAddress(participantId), data);
	}

	@Override
	public void onDisconnected() {
		ws0.w.d(new w4(manager, (byte) 10));
	}

	@Override
	public void onInvitationReceived(@NotNull OnlineInvitation invitation) {
		if (invitation.getPreAccepted()) {
			manager.joinLobby(invitation);
		} else {
			manager.showOnlineInvitationUI();
		}
	}

	@Override
	public void onInvitationRemoved(@NotNull OnlineInvitation invitation) {
		// noop
	}

	@Override
	public void onMessageReceived(@NotNull String participantId, @NotNull Object data) {
		ws0.w.d(new uf(manager, participantId, data, (byte) 4));
	}

	@Override
	public void onParticipantsChanged() {

	}
}
