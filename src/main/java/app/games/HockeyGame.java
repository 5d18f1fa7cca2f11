/*
 * Builds and runs a two-seat table-hockey state. The constructor sizes a physics table from the
 * format option and adds two paddle planners and ten pucks with drag handlers as bodies of the
 * SceneCamera module. Each unstaged update steps the physics, rescales puck vectors longer than
 * 50, copies the timer into both SlotGroup slots, and commits once all ten pucks lie beyond the
 * middle band on one side.
 */
package app.games;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.game.ReadOnlyPawnView;
import app.game.SceneCamera;
import app.game.SlotGroup;
import app.game.SyncModule;
import app.game.SyncState;
import app.game.GameSetup;
import app.physics.PhysicsActor;
import app.physics.PhysicsWorld;
import app.physics.PlaneShape;

public final class HockeyGame extends SyncState {
	public final float goalX;
	public final float limit;
	public final boolean firstPlayer;
	public final SceneCamera world;
	public final SlotGroup timer3;
	public final PhysicsActor[] pucks = new PhysicsActor[10];
	public final PathPlanner[] paddles;
	public final BoardDragHandler[] views = new BoardDragHandler[pucks.length];

	public HockeyGame(GameSetup setup) {
		// The cast requires setup.game to be a PasseTrappeGame; otherwise a ClassCastException is
		// thrown before any module exists.
		super(setup, new SyncModule[] {new SceneCamera(), new SlotGroup(2, ((PasseTrappeGame) setup.game).trappeItem)});
		world = getModule(SceneCamera.class);
		timer3 = getModule(SlotGroup.class);
		// Initial timer values.
		timer3.setValue(0, 5, false);
		timer3.setValue(1, 5, false);
		// Find first player.
		firstPlayer = this.setup.sideOf(0) == 2 || this.setup.sideOf(0) == 1;
		// Create table.
		limit = 7;
		int format = setup.options.getInteger(0, "format");
		// Formats 0, 1 and 2 give half-widths 5, 4 and 3.5, and any other value aborts
		// construction.
		goalX = switch (format) {
			case 0 -> 5;
			case 1 -> 4;
			case 2 -> 3.5f;
			default -> throw new GdxRuntimeException("Unsupported format: " + format);
		};
		Matrix4 m = new Matrix4();
		float goalW = goalX - 0.8f;
		PlaneShape walls = PhysicsWorld.createPlane();
		walls.expandBounds(m, PhysicsWorld.createSphere(new Vector3(+1, 0, 0), -goalX));// Left.
		walls.expandBounds(m, PhysicsWorld.createSphere(new Vector3(-1, 0, 0), -goalX));// Right.
		walls.expandBounds(m, PhysicsWorld.createSphere(new Vector3(0, +1, 0), -limit));// Top.
		walls.expandBounds(m, PhysicsWorld.createSphere(new Vector3(0, -1, 0), -limit));// Bottom.
		// setToTranslation overwrites m, so the four wall shapes above must be added while m is
		// still the identity.
		walls.expandBounds(m.setToTranslation(-goalX, 0, +1), PhysicsWorld.createBox(new Vector3(goalW, 0.2f, 1)));
		walls.expandBounds(m.setToTranslation(+goalX, 0, +1), PhysicsWorld.createBox(new Vector3(goalW, 0.2f, 1)));
		world.addBody(walls, 0.5f, 1);
		paddles = new PathPlanner[2];
		for (int i = 0; i < paddles.length; i++) {
			float x = (i * 2 - 1) * 5 + (i == 0 ? 0 : 0.078125f);
			int u = i == 0 ? +1 : -1;
			paddles[i] = new PathPlanner(this, x, u);
			world.bodies.add(paddles[i]);
		}
		// Pucks.
		for (int i = 0; i < pucks.length; i++) {
			// Integer division makes i*2/10 zero for pucks 0-4 and one for pucks 5-9, so x is -4
			// or +4, while y cycles through -2.8, -1.4, 0, 1.4 and 2.8; the constructor receives y
			// and x in that order.
			float x = (i * 2 / pucks.length * 2 - 1) * 4;
			float y = (i % 5 - 2.0f) * 1.4f;
			pucks[i] = new PhysicsActor(world, y, x, 1, 10, 0.95f, 0.95f);
			pucks[i].bounds = new Rectangle(-goalX, -limit, goalX * 2, limit * 2);
			views[i] = new BoardDragHandler(this, pucks[i]);
			world.bodies.add(views[i]);
		}

		// Finalize.
		activeMask = 3;
	}

	@Override public final ReadOnlyPawnView getView() {
		return new ReadOnlyPawnView(this, new HockeyGame(setup));
	}

	/**
	 * Pucks within 0.5 of y = 0 count for neither side; pn 2 gets the y > 0.5 count and any other
	 * value gets the y < -0.5 count.
	 */
	public final int countOnSide(int pn) {
		int p1 = 0, p2 = 0;
		for (var puck: pucks) {
			if (puck.center.y < -0.5f) {
				p1++;
			} else if (puck.center.y > 0.5f) {
				p2++;
		}	}
		return pn == 2 ? p2 : p1;
	}

	@Override public final void update(float elapsed) {
		super.update(elapsed);
		// While a stage is active, the physics, timers and side check are all skipped.
		if (hasStage()) {return;}
		world.step(elapsed);
		// Limit puck speed to 50.
		for (int i = 0; i < pucks.length; i++) {
			PhysicsActor puck = pucks[i];
			Vector2 pos = puck.getPosition();
			float d2 = pos.len2();
			float maxD2 = 50 * 50;
			if (d2 > maxD2) {
				pos
					.scl(50  / (float) Math.sqrt(d2));
				puck.tempPosition3.x = pos.x;
				puck.tempPosition3.y = pos.y;
				puck.tempPosition3.z = 0;
				puck.body.setLinearVelocity(puck.tempPosition3);
			}
		}
		// Update timers.
		int time = (int) (timer * 1000);
		timer3.setValue(0, time, false);
		timer3.setValue(1, time, false);
		// Check pucks.
		int ignore = countOnSide(2);
		// All pucks beyond y 0.5 commit the bit of winner, and all pucks beyond -0.5 commit the
		// other bit; with firstPlayer true, winner is 1 and commit receives 2. A single puck in
		// the middle band keeps both counts under 10.
		int winner = firstPlayer ? 1 : 0;
		if (ignore == pucks.length) {
			timer3.reset(winner);
			commit(1 << winner);
		} else if (countOnSide(1) == pucks.length) {
			timer3.reset(winner ^ 1);
			commit(1 << (winner ^ 1));
		}
		// Set on every unstaged update, with or without a commit.
		setDirty(true);
	}

	@Override public final void refresh() {}
}
