/*
 * Group that holds either a shader program (mode 0) or a carousel item (mode 1) in one Disposable
 * field. In mode 0 the children draw with that shader and the batch's previous shader is restored
 * afterwards. In mode 1 draw does nothing, so children are not drawn.
 */
package org.welvidex.bgl.ui.widgets;

import app.carousel.CarouselItem;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

public final class ShaderGroup extends Group {

	public final Disposable shader;
	public final int mode;

	public ShaderGroup(com.badlogic.gdx.graphics.glutils.ShaderProgram shader) {
		super();
		mode = 0;
		this.shader = shader;
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		switch (mode) {
			case 0:
				com.badlogic.gdx.graphics.glutils.ShaderProgram shader = batch.getShader();
				com.badlogic.gdx.graphics.glutils.ShaderProgram widgetShader = (com.badlogic.gdx.graphics.glutils.ShaderProgram) this.shader;
				if (shader != widgetShader)
					batch.setShader(widgetShader);
				super.draw(batch, parentAlpha);
				if (shader != widgetShader)
					batch.setShader(shader);
				break;
			default:
				break;
		}
	}

	public ShaderGroup(CarouselItem group) {
		super();
		mode = 1;
		this.shader = group;
	}

}
