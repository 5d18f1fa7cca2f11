package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.s_2;

/**
 * Image drawn with its own shader. draw is final so subclasses cannot skip the swap.
 */
public abstract class ShaderImage extends Image {
	public final y2.p_2 shader;

	public ShaderImage(y2.p_2 shader, s_2 worldImage) {
		super(worldImage);
		this.shader = shader;
	}

	@Override
	public final void draw(p2.a_2 batch, float parentAlpha) {
		y2.p_2 shader = batch.getShader();
		y2.p_2 widgetShader = this.shader;
		// The previous shader is restored so images drawn afterwards are unaffected.
		if (shader != widgetShader)
			batch.setShader(widgetShader);
		super.draw(batch, parentAlpha);
		if (shader != widgetShader)
			batch.setShader(shader);
	}
}
