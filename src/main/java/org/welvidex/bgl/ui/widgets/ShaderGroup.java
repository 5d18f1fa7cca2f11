package org.welvidex.bgl.ui.widgets;

import app.carousel.CarouselItem;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;

/**
 * Group that draws its children with its own shader in mode 0. In mode 1, built from a
 * CarouselItem, draw renders nothing.
 */
public final class ShaderGroup extends Group {

	public final Disposable shader;
	public final int mode;

	public ShaderGroup(y2.p_2 shader) {
		super();
		mode = 0;
		this.shader = shader;
	}

	@Override
	public void draw(p2.a_2 batch, float parentAlpha) {
		switch (mode) {
			case 0:
				y2.p_2 shader = batch.getShader();
				y2.p_2 widgetShader = (y2.p_2) this.shader;
				// The shader is swapped only when it differs and is restored afterwards, so
				// siblings drawn later keep the previous one.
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
