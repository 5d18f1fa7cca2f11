/*
 * Holds the table pawns' positions and rotations, keeps each rotation within [0, 360) and tells
 * PawnMoveListeners the old coordinates after a pawn moves. For saving, each pawn becomes three
 * ints holding the raw bits of x, y and rotation, in the order of pawns. readState expects the
 * same pawns in the same order.
 */
package app.game;

import com.badlogic.gdx.utils.Array;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Stores the position and rotation of each pawn as three ints per pawn
 * and notifies listeners when a pawn moves.
 */
public final class PawnBuffer implements SyncModule {
	public final Array<TablePawn> pawns = new Array<TablePawn>();
	public final Array<PawnMoveListener> listeners = new Array<PawnMoveListener>();
	public final FloatBuffer floatView;
	public final IntBuffer intView;
	public boolean notifying = true;

	public PawnBuffer() {
		// One 12-byte little-endian scratch buffer, seen both as floats and as ints, converts
		// float bits to ints and back. Because the two views share it, writeState and readState
		// must not run at once on one instance.
		ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4).order(ByteOrder.LITTLE_ENDIAN);
		this.floatView = bb.asFloatBuffer();
		this.intView = bb.asIntBuffer();
	}

	public final void setPawn(TablePawn pawn, float x, float y, float rotation) {
		float oldX = pawn.x, oldY = pawn.y, oldRot = pawn.rotation;
		if (x == oldX && y == oldY && rotation == oldRot) return;
		pawn.x = x;
		pawn.y = y;
		pawn.rotation = rotation % 360f;
		// Java's % keeps the sign: -90 % 360 is -90, which is raised here to 270; 725 gives 5.
		if (pawn.rotation < 0f) pawn.rotation += 360f;
		if (notifying && listeners.size > 0) {
			// Listeners receive the previous x, y and rotation, while the pawn already holds the
			// new ones.
			for (int i = 0, n = listeners.size; i < n; i++) listeners.get(i).onMoved(pawn, oldX, oldY, oldRot);
		}
	}

	@Override
	public final void writeState(int offset, int[] data) {
		for (int i = 0, n = pawns.size; i < n; i++) {
			TablePawn pawn = pawns.get(i);
			// float bits are stored as ints
			floatView.put(0, pawn.x);
			floatView.put(1, pawn.y);
			floatView.put(2, pawn.rotation);
			data[offset++] = intView.get(0);
			data[offset++] = intView.get(1);
			data[offset++] = intView.get(2);
		}
	}

	@Override
	public final void readState(int offset, int[] data) {
		for (int i = 0, n = pawns.size; i < n; i++) {
			TablePawn pawn = pawns.get(i);
			float oldX = pawn.x, oldY = pawn.y, oldRot = pawn.rotation;
			intView.put(0, data[offset++]);
			intView.put(1, data[offset++]);
			intView.put(2, data[offset++]);
			pawn.x = floatView.get(0);
			pawn.y = floatView.get(1);
			pawn.rotation = floatView.get(2) % 360f;
			if (pawn.rotation < 0f) pawn.rotation += 360f;
			// Unlike setPawn, every pawn is reported, even one whose values did not change.
			if (notifying && listeners.size > 0) {
				for (int j = 0, m = listeners.size; j < m; j++) listeners.get(j).onMoved(pawn, oldX, oldY, oldRot);
			}
		}
	}

	@Override
	public final int getStateSize() {
		return pawns.size * 3;
	}

	@Override
	public final void setEnabled(boolean enabled) {
		this.notifying = enabled;
	}

	/** Same as setPawn: puts a pawn at (x, y) turned by rotation degrees. */
	public final void place(TablePawn pawn, float x, float y, float rotation) {
		setPawn(pawn, x, y, rotation);
	}

	/** Same as setPawn. */
	public final void placePawn(TablePawn pawn, float x, float y, float rotation) {
		setPawn(pawn, x, y, rotation);
	}
}
