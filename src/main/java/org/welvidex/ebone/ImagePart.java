package org.welvidex.ebone;

/**
 * Sprite part that supplies triangle indices for rendering and is told which colour slots changed.
 */
public interface ImagePart {

	/**
	 * @return the indices to use for rendering
	 */
	short[] getTriangles();

	/**
	 * Notify dirtiness of a given color slot
	 * 
	 * @param colorSlot
	 */
	void markDirty(final int colorSlot);

	/**
	 * @param root
	 * @param sourceParts
	 * @param parent
	 * @return the new part instance
	 */
	ImagePart newInstance(final SpritePart[] root, final SpritePart[] sourceParts, final int parent);
}
