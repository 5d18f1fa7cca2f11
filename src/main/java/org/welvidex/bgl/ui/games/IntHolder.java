package org.welvidex.bgl.ui.games;

/**
 * Referenz auf int
 */
public final class IntHolder {
	/**
	 * Every holder of the same instance sees writes to value.
	 */
	public int value;
}
