/*
 * A plain mutable holder of a pawn id, flags, position and rotation.
 */
package app.game;

public final class PawnSnapshot {
	public int id;
	public int flags;
	public float snapX, snapY, snapRotation;
}
