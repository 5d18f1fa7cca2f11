/*
 * Gives read and write access to a single float value.
 */
package org.welvidex.bgl.ui.widgets;

public interface FloatValueHolder {
	public void setValue(float value);

	public float getValue();
}
