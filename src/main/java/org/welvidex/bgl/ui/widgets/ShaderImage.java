/*
 * Abstract image that draws with its own shader program. It swaps that shader into the batch only
 * when the batch holds another one and restores the previous shader afterwards; draw is final, so
 * subclasses keep this.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public abstract class ShaderImage extends Image {
	public final com.badlogic.gdx.graphics.glutils.ShaderProgram shader;

	public ShaderImage(com.badlogic.gdx.graphics.glutils.ShaderProgram shader, SpriteDrawable worldImage) {
		super(worldImage);
		this.shader = shader;
	}

	@Override
	public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		com.badlogic.gdx.graphics.glutils.ShaderProgram shader = batch.getShader();
		com.badlogic.gdx.graphics.glutils.ShaderProgram widgetShader = this.shader;
		if (shader != widgetShader)
			batch.setShader(widgetShader);
		super.draw(batch, parentAlpha);
		if (shader != widgetShader)
			batch.setShader(shader);
	}
}
