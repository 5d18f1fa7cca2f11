/*
 * Forwards each changed value to the panel along with a display name from the source group's value
 * module.
 */
package org.welvidex.fpack.widgets;

import app.game.ChangeListener;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;

public final class SelectionAdapter implements ChangeListener {

	public final PlayerPanel target;
	public final AnimatedGroup source;

	public SelectionAdapter(AnimatedGroup source, PlayerPanel target) {
		this.target = target;
		this.source = source;
	}

	@Override
	public final void onChange(int value) {
		final String name = ((AnimatedGroup) source).world.getValueModule().describe(value);
		target.setTileText(value, name);
	}
}
