/*
 * Holds a texture, a width and height, and a frame array, from which BoardWidget2 builds its
 * MeshCardSprite.
 */
package org.welvidex.bgl.ui.widgets;

import mesh.Frame;

public final class WidgetConfig {
	public final com.badlogic.gdx.graphics.Texture model;
	public final float width, height;
	public final Frame[] frames;

	public WidgetConfig(com.badlogic.gdx.graphics.Texture model, float width, float height, Frame[] frames) {
		super();
		this.model = model;
		this.frames = frames;
		this.height = height;
		this.width = width;
	}
}
