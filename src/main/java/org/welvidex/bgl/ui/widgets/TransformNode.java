package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.welvidex.ebone.GenericPolygonBatch;

/** A transform node holds transform information about a group, used to resolve and apply
 * transforms to the batch during a render.
 */
public final class TransformNode
{
	public final DepthGroup owner;
	/** Its parent transform node */
	public TransformNode parent;
	/** The group backed by this transform. */
	public Group actor;
	/** The node local transform matrix */
	public final Affine2 localTransform;

	/** The transform found by resolving, that will be effectively used by the current node */
	public Affine2 resolved;
	/** Matrix 4 of the transform to be set on the batch */
	public final com.badlogic.gdx.math.Matrix4 matrix;
	/** Offset accumulated from non-transform nodes, passed on to the children */
	public float offsetX;
	public float offsetY;
	/** Base (unoffset) position */
	public float baseX;
	public float baseY;
	public boolean applied;


	public TransformNode (DepthGroup owner) 
	{
		this.owner = owner;
		localTransform = new Affine2 ();
		matrix = new com.badlogic.gdx.math.Matrix4 ();
	}

	/** Walks up recursive and apply the full transform at parent level */
	public void apply (GenericPolygonBatch gpb)
	{
		// Each node resolves once, even when several children walk up through it. applied is never
		// cleared in this class.
		if (!applied) {
			applied = true;
			// Captured before moveBy or setPosition below change the actor.
			baseX = actor.getX ();
			baseY = actor.getY ();
			if (parent == null) {
				// The root takes the batch's current transform, which every descendant
				// premultiplies.
				Matrix4 prev = gpb.getTransformMatrix ();
				owner.transform.set (prev);
				owner.affine.set (gpb.getTransformMatrix ());
				resolved = owner.affine;
			}
			else {
				/* Resolve the parent to get cumulative offset */
				parent.apply (gpb);

				/* Pick the best transform for the parent for the current context */
				resolved = parent.actor.isTransform () ? parent.localTransform : parent.resolved;
			}

			/* Now process itself or the parent depending of the type */
			if (actor.isTransform ()) {
				// Reset the offsets that will incremented
				offsetX = offsetY = 0;
				// Move the actor by its parent's (if any) accumulated offset before considering its own transform
				if (parent != null) {
					// Moves the actor for good; baseX and baseY keep the unoffset position.
					actor.moveBy (parent.offsetX, parent.offsetY);
				}

				/* Compute the transform and preMul with the parent's */
				Actor a = actor;
				Affine2 affine = localTransform;
				float originX = a.getOriginX ();
				float originY = a.getOriginY ();
				// Rotation and scale act about the origin. With origin (10,10) the actor turns
				// around (10,10), then shifts back by (-10,-10).
				affine.setToTrnRotScl (a.getX () + originX, a.getY () + originY, a.getRotation (), a.getScaleX (), a.getScaleY ());
				if (originX != 0 || originY != 0) {
					affine.translate (-originX, -originY);
				}
				affine.preMul (resolved);

				/* Now set this final transform to the batch */
				matrix.set (affine);
				gpb.setTransformMatrix (matrix);
			}
			else {
				// Reset the actor position. The original position is set in the transform offset
				actor.setPosition (0, 0);
				// Just accumulate the offset and defer it to the children level (transform)
				offsetX = baseX;
				offsetY = baseY;
				// Offsets chain through non-transform ancestors. A parent at (2,1) and a child at
				// (5,3) pass (7,4) on to the first transform descendant.
				if (parent != null) {
					offsetX += parent.offsetX;
					offsetY += parent.offsetY;
				}
			}
		}
	}
}
