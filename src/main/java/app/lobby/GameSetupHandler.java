/*
 * Gets and sets the shared game state and is notified of each move.
 */
package app.lobby;

public interface GameSetupHandler {
	Object getState();

	void setState(Object obj, boolean localInput);

	void onMove(GameState state);
}
