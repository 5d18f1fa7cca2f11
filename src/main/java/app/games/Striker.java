package app.games;

import app.physics.DragController;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/** Drags one air hockey mallet; the target is kept inside the mallet's half, a radius from its edges. */
public final class Striker extends DragController {
	public final HockeyTable table;
	public final PhysicsActor mallet;
	public final int index;

	public Striker(HockeyTable table, PhysicsActor mallet, int index) {
		super(mallet);
		this.table = table;
		this.mallet = mallet;
		this.index = index;
	}

	@Override
	public void applyPosition(Vector2 actorPos) {
		Rectangle r = mallet.bounds;
		float radius = mallet.radius;
		actorPos.x = Math.max(r.x + radius, Math.min(r.x + r.width - radius, actorPos.x));
		actorPos.y = Math.max(r.y + radius, Math.min(r.y + r.height - radius, actorPos.y));
	}
}
