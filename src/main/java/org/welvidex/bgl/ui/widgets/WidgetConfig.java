package org.welvidex.bgl.ui.widgets;

import frames.Frame;

/**
 * Construction settings handed to MeshCardSprite; every field is fixed at creation.
 */
public final class WidgetConfig {
	public final o2.k_2 model;
	public final float width, height;
	public final Frame[] frames;

	public WidgetConfig(o2.k_2 model, float width, float height, Frame[] frames) {
		super();
		this.model = model;
		this.frames = frames;
		this.height = height;
		this.width = width;
	}
}
