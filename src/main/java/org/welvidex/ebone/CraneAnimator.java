/*
 * Eases a two-part crane arm toward a target orientation and length, one step per act call. turn
 * and moveArm only set targets, and act does all the motion. Each call advances the orientation
 * and both part lengths, which stay within 0..1, using the speeds computed on the previous call.
 * It then recomputes those speeds from the remaining distance, writes frame indices and the second
 * part's height into the parent sprite, and rotates the sprite's root. The reported length is the
 * mean of the two parts.
 */
package org.welvidex.ebone;

import com.badlogic.gdx.math.MathUtils;

public class CraneAnimator extends Animator<CraneAnimator> {

	// vertical offset of the second arm part for each length frame
	private final float armHeights[] = new float[] {
	    211, 208, 201, 193, 180, 164, 146, 126, 103, 81, 59
	};
	
	private float speedLen1;
	private float speedLen2;
	
	private float speedO;
	
	private float len1;
	private float len2;
	
	private float targetLen;
	
	private float orientation;
	
	private float targetO;
	
	@Override
	public void act(final SpriteDef parent, final float delta) {

	  // Position moves with last frame's speed before the new speed is computed, so a speed change
	  // shows one frame later.
	  orientation += speedO * delta;
	  len1 = MathUtils.clamp(len1 + speedLen1 * delta, 0, 1);
	  len2 = MathUtils.clamp(len2 + speedLen2 * delta, 0, 1);
	  final float diffo = orientation - targetO;
	  // Speed is proportional to the remaining angle and capped at 360 per second. For example, at
	  // orientation 90 with target 0, -5 * 90 = -450 clamps to -360. Below 1 in size, which is
	  // within 0.2 of the target, it snaps to the target and stops.
	  speedO = MathUtils.clamp(-5 * diffo, -360, 360);
	  if (-1 < speedO && speedO < 1) {
	    speedO = (float) 0;
	    orientation = targetO;
	  }

	  final float tlen = (len1 + len2) * 0.5f;
	  final float diffclen = targetLen - tlen;
	  final float accel = MathUtils.clamp(1000 * diffclen, -2, 2);
	  // Length speed is 1000 times the gap between the target and the mean length, so the arm
	  // stops once the gap is under 0.0001.
	  final float speedL = 1000 * diffclen;
	  if (-0.1f < speedL && speedL < 0.1f) {
	    speedLen1 = (float) 0;
	    speedLen2 = (float) 0;
	  } else {
	    // share of the length change given to the first arm part
	    final float coef;
	    // If one part is already at its limit in the needed direction, the whole change goes to
	    // the other part.
	    if (tlen < targetLen && len1 == 1) {
	      coef = 0;
	    } else if (tlen < targetLen && len2 == 1) {
	      coef = 1;
	    } else if (tlen > targetLen && len1 == 0) {
	      coef = 0;
	    } else if (tlen > targetLen && len2 == 0) {
	      coef = 1;
	    } else {

	      if (speedLen1 == 0 && speedLen2 == 0) {
	        final float r = MathUtils.random();
	        if (r < 0.25f) {
	          coef = 0f;
	        } else if (r > 0.75f) {
	          coef = 1f;
	        } else {
	          coef = 0.5f;
	        }
	      } else if (speedLen1 == 0) {
	        coef = 0f;
	      } else if (speedLen2 == 0) {
	        coef = 1f;
	      } else {
	        // With both parts already moving, the split keeps their current ratio.
	        coef = speedLen1 / (speedLen1 + speedLen2);
	      }
	    }

	    speedLen1 = MathUtils.clamp(speedL * coef, -2, 2);
	    speedLen2 = MathUtils.clamp(speedL * (1 - coef), -2, 2);
	  }
	  // Update coordinates

	  // Length
	  final int rh1 = (int) MathUtils.clamp(len1 * 11, 0, 10);
	  // len1 * 11 is clamped to 0..10, so each part has 11 frames. A len1 of 1 gives 11, which
	  // clamps to 10, the last entry of armHeights.
	  parent.getRenderIndices()[0] = rh1;
	  parent.getParts()[1].setY(this.armHeights[rh1]);

	  final int rh2 = (int) MathUtils.clamp(len2 * 11, 0, 10);
	  parent.getRenderIndices()[1] = rh2;
	  parent.getRoot().setRotation(orientation);
	}

	@Override
	public CraneAnimator newInstance(final SpriteDef sprite, final SpriteDef source) {

	  // Only the position and targets are copied, so the clone starts at rest and computes its
	  // speeds on its first act call.
	  final CraneAnimator anim = new CraneAnimator();
	  anim.name = this.name;
	  anim.orientation = this.orientation;
	  anim.len1 = this.len1;
	  anim.len2 = this.len2;
	  anim.targetO = this.targetO;
	  anim.targetLen = this.targetLen;
	  return anim;
	}

	/**
	 * @return the length
	 */
	public float getLength() {

	  return (this.len1 + this.len2) * 0.5f;
	}

	/**
	 * @return the orientation
	 */
	public float getOrientation() {

	  return this.orientation;
	}

	public boolean isMoving() {

	  return this.speedO != 0 || this.speedLen1 != 0 || this.speedLen2 != 0;
	}

	/**
	 * @return true if the arm is moving
	 */
	public boolean isMovingArm() {

	  return this.speedLen1 != 0 || this.speedLen2 != 0;
	}

	/**
	 * @return true if any turn is in progress
	 */
	public boolean isTurning() {

	  return this.speedO != 0;
	}

	/**
	 * Move the arm to desired length
	 */
	public void moveArm(final float len) {

	  this.targetLen = len;
	}

	/**
	 * @param o the desired orientation
	 */
	public void turn(final float o) {

	  this.targetO = o;
	}
}
