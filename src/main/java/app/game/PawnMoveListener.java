/*
 * Called after a pawn's position changes, with its coordinates from before the change.
 */
package app.game;

public interface PawnMoveListener {
	void onMoved(TablePawn pawn, float oldX, float oldY, float oldRot);
}
