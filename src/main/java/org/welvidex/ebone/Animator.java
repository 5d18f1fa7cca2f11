/*
 * Base type for sprite animators: act updates a sprite each frame, newInstance clones.
 */
package org.welvidex.ebone;

public abstract class Animator<T extends Animator<?>> {

	public String name = "Unnamed";
	
	public abstract void act(SpriteDef parent, float delta);
	
	public abstract T newInstance(SpriteDef sprite, SpriteDef source);
}
