/*
 * Draws a checkbox whose label is moved to a whole-screen-pixel position for the draw only, then
 * restored so layout keeps the unsnapped value. Snapping is skipped when the label has no stage.
 */
package app.font;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.Viewport;

import com.badlogic.gdx.graphics.g2d.Batch;

public abstract class PixelSnapCheckBox extends CheckBox {
	public PixelSnapCheckBox(final String text, final Skin skin) {
		super(text, skin);
	}

	@Override public final void drawChildren(final Batch batch, final float parentAlpha) {
		final Actor label = getLabel();
		final float x = label.getX();
		final float y = label.getY();

		final Vector2 tmp = TempVectors.tmp;
		final Stage stage = label.getStage();
		if (stage != null) {
			final Viewport viewport = stage.getViewport();
			// s is world units per screen pixel; e.g. world height 480 on a 960-pixel screen gives
			// 0.5, so stage x 10.7 becomes (int) 21.4 * 0.5 = 10.5.
			final float s = viewport.getWorldHeight() / viewport.getScreenHeight();
			// snap to whole screen pixels unless a pixel is smaller than 0.1 world units
			if (s < 0.1f) {
				// ignore
			} else {
				final Vector2 tmp2 = TempVectors.tmp;
				tmp2.set(label.getX(), label.getY());
				label.getParent().localToStageCoordinates(tmp2);

				tmp2.x = (int) (tmp2.x / s) * s;
				tmp2.y = (int) (tmp2.y / s) * s;

				label.getParent().stageToLocalCoordinates(tmp2);
				label.setPosition(tmp2.x, tmp2.y);
			}
		}

		super.drawChildren(batch, parentAlpha);
		label.setPosition(x, y);
	}
}
