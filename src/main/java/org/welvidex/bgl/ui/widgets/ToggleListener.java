/*
 * Receives the new on or off state of a toggle.
 */
package org.welvidex.bgl.ui.widgets;

public interface ToggleListener
{
	void onToggled (boolean isOn);
}
