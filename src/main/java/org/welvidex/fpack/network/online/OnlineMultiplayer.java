/*
 * Declares an online multiplayer service as a PlatformService. Callers join games by accepting
 * invitations or creating rooms, and outcomes come back through CreateMatchCallback. Registered
 * MultiplayerListener objects receive events for participant changes, disconnection, invitations
 * and incoming messages.
 */
package org.welvidex.fpack.network.online;

import java.util.List;

import unnamed.HostUi;
import unnamed.InvitationUiCallback;
import unnamed.PlatformService;
import unnamed.RoomConfig;
import unnamed.RoomListener;

public interface OnlineMultiplayer extends PlatformService {
	void showInvitationUI (HostUi hostUi, InvitationUiCallback callback);
	void acceptInvitation (OnlineInvitation invitation, CreateMatchCallback callback);
	void discardInvitation (OnlineInvitation invitation);
	/**
	 * The result of room creation is reported through createMatchCallback, separately from the
	 * room events passed to roomListener.
	 */
	void createRoom (RoomConfig roomConfig, RoomListener roomListener, int minPlayers, int maxPlayers, CreateMatchCallback createMatchCallback);
	boolean isSigningIn ();
	void leaveRoom ();
	void send (String destinationId, Object message, boolean reliable);
	String getLocalParticipantId ();
	String getHostParticipantId ();
	List<OnlineParticipant> getParticipants ();
	List<OnlineInvitation> getPendingInvitations ();
	/**
	 * Pair each registration with unregisterListener so the listener stops receiving events.
	 */
	void registerListener (MultiplayerListener multiplayerListener);
	void unregisterListener (MultiplayerListener multiplayerListener);

	interface CreateMatchCallback {
		void onSuccess ();
		/**
		 * canRetry tells the caller whether repeating the same request is worthwhile.
		 */
		void onFailed (boolean canRetry);
	}
	interface MultiplayerListener {
		void onParticipantsChanged();
		void onDisconnected ();
		void onInvitationReceived(OnlineInvitation invitation);
		void onInvitationRemoved (OnlineInvitation invitation);
		void onMessageReceived (String from, Object message);
	}
}
