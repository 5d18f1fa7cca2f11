/*
 * Places one die in the physics world of a dice roller. The constructor builds the body, appends
 * the die to the board's dice list with its slot as index, and drops it at once. park pulls it out
 * of the simulated bodies and place puts it back at a random free spot; each call does nothing if
 * the die is already in that state.
 */
package org.welvidex.bgl.ui.widgets;

import app.physics.SwitchableBody;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public final class PawnPlacement implements Disposable
{
	public final DiceRollerWidget board;
	public final int index;
	public SwitchableBody instance;
	public int stage, assignment;
	public float progress;
	public boolean moving, parked, flagged;

	public void park ()
	{
		if (parked) return;
		parked = true;
		board.boardView.bodies.removeValue (instance, true);
		instance.setKinematic (true);
		// Parked dice sit far above the board, spread along x by index so their bodies do not
		// overlap.
		instance.setBodyTransform (DiceRollerWidget.tempMatrix.setToTranslation (index * 1.5f, 1000, 0));
	}

	public boolean isIdle ()
	{
		return stage == -1 && !moving;
	}

	public PawnPlacement (DiceRollerWidget board, SkinSpec spec)
	{
		super ();
		this.board = board;
		instance = spec.createInstance (board.world);
		stage = 1;
		assignment = -1;
		progress = 0.0f;
		moving = false;
		parked = true;
		index = board.dice.size;
		board.dice.add (this);
		place ();
	}

	public void place ()
	{
		if (!parked) return;
		parked = false;

		board.boardView.bodies.add (instance);
		instance.setKinematic (false);

		DiceRollerWidget dr = board;
		boolean ok;
		/* Drop the dice at random location around the origin (bounded) */
		do {
			/* Randomize */
			float d = dr.random.nextFloat () * 6.0f;
			float round = dr.random.nextFloat () * 360.0f;
			float cx = MathUtils.cosDeg (round) * d;
			float cz = MathUtils.sinDeg (round) * d;

			/* Check against collisions */
			ok = true;
			// Every other die blocks a spot within 1.5 units, measured on x and z only; the loop
			// keeps drawing new spots until one passes.
			int i = 0, len = dr.dice.size;
			while (ok && i < len) {
				if (i != index) {
					Matrix4 transform = dr.dice.get (i).instance.modelInstance.transform;
					transform.getTranslation (DiceRollerWidget.tempVector);

					/* Two dice will never be closer than 1.5 units */
					if (Vector3.len2 (DiceRollerWidget.tempVector.x - cx, 0, DiceRollerWidget.tempVector.z - cz) <= 1.5f * 1.5f) {
						ok = false;
					}
				}
				i++;
			}

			/* If the placement didn't collide, commit it */
			if (ok) {
				// The committed transform stays in the shared temp matrix until it is applied
				// below, so nothing may use that matrix in between.
				Matrix4 transform = DiceRollerWidget.tempMatrix;
				transform.idt ();
				/* Randomize the rotation */
				transform.setFromEulerAngles (dr.random.nextFloat () * 360.0f, 0.0f, 0.0f);
				/* Lift it slightly above the ground */
				transform.trn (cx, (0.5f + 0.005f), cz);
			}

		}
		while (!ok);

		/* Apply the new placement to the body */
		instance.activeBody.setLinearVelocity (Vector3.Zero);
		instance.activeBody.setAngularVelocity (Vector3.Zero);
		// Both velocities were cleared first, so the die starts still at its new spot instead of
		// keeping earlier motion.
		instance.setBodyTransform (DiceRollerWidget.tempMatrix);
	}

	@Override
	public void dispose ()
	{
		instance.dispose ();
		board.boardView.bodies.removeValue (instance, true);
	}
}
