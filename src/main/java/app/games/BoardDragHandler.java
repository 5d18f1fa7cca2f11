/*
 * Drag controller that clamps the dragged actor inside the board's goal width and within the half
 * of the board where the drag began.
 */
package app.games;

import app.physics.DragController;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Vector2;

public final class BoardDragHandler extends DragController {
	public int side;
	public final HockeyGame board;

	public BoardDragHandler(HockeyGame board, PhysicsActor actor) {
		super(actor);
		this.board = board;
	}

	@Override
	public void touchDown(float x, float y, int pointer) {
		// The half is fixed at touch-down: a negative y keeps the actor in [-limit + 0.75, -1],
		// otherwise in [1, limit - 0.75]; x always stays 0.5 inside plus or minus goalX.
		side = y < 0 ? 0 : 2;
		super.touchDown(x, y, pointer);
	}

	@Override
	public void applyPosition(Vector2 actorPos) {
		if (actorPos.x < -board.goalX + 0.5f) actorPos.x = -board.goalX + 0.5f;
		if (actorPos.x > board.goalX - 0.5f) actorPos.x = board.goalX - 0.5f;
		if (side == 0) {
			if (actorPos.y < -board.limit + 0.75f) actorPos.y = -board.limit + 0.75f;
			if (actorPos.y > -1) actorPos.y = -1;
		} else {
			if (actorPos.y < 1) actorPos.y = 1;
			if (actorPos.y > board.limit - 0.75f) actorPos.y = board.limit - 0.75f;
		}
	}
}
