/*
 * An animator with no behaviour: act does nothing and newInstance returns null.
 */
package org.welvidex.ebone;

public class WalkSheetAnimator extends Animator<WalkSheetAnimator> {

	@Override
	public WalkSheetAnimator newInstance(SpriteDef sprite, SpriteDef source) {
		return null;
	}

	@Override
	public void act(SpriteDef parent, float delta) {}

}
