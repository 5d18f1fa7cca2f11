/*
 * Gives a width, a height and indexed access to a count of pooled groups.
 */
package org.welvidex.bgl.ui.widgets;

public interface ItemProvider 
{
	float getWidth ();
	float getHeight ();
	int getCount ();
	PooledBatchGroup getItem (int index);
}
