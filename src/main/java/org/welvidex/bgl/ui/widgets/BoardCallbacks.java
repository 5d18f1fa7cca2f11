/*
 * Declares the calls a board makes to test and change selection, enable or reset itself, and move
 * an index to a top index.
 */
package org.welvidex.bgl.ui.widgets;

public interface BoardCallbacks
{

	public abstract boolean canSelect (int index);

	public abstract void setEnabled (boolean enable);

	public abstract void reset ();

	public abstract void moveTo (int index, int toTopIndex);

	public abstract void select (int index);

	public abstract void clearSelection ();

}
