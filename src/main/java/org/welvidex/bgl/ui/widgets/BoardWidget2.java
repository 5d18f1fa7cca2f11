/*
 * Draws a MeshCardSprite as a widget. The config constructor builds the sprite and computes all
 * its passes. Each draw copies the actor's rotation, origin, scale and position onto the sprite,
 * then draws its passes, tinted by the actor color with alpha times parentAlpha.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class BoardWidget2 extends Widget {
	public final MeshCardSprite drawable;

	public BoardWidget2(WidgetConfig config) {
		drawable = new MeshCardSprite(config);
		drawable.computeAllPasses();
		// pack sizes the widget to its preferred size, which is the sprite source's width and
		// height.
		pack();
		setTouchable(Touchable.disabled);
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		validate();

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		float rotation = getRotation();

		MeshCardSprite sprite = drawable;
		sprite.setRotation(rotation);
		sprite.setOrigin(getOriginX(), getOriginY());
		sprite.setScale(getScaleX(), getScaleY());
		sprite.setPosition(getX(), getY());
		sprite.drawPasses(batch);
	}

	@Override
	public float getPrefWidth() {
		return drawable.source.width;
	}

	@Override
	public float getPrefHeight() {
		return drawable.source.height;
	}

	public BoardWidget2(MeshCardSprite sprite) {
		this.drawable = sprite;
		pack();
	}

}
