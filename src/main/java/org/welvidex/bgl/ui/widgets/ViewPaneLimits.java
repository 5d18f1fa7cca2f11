/*
 * Contract that binds a model and pawn position and clamps a view's rectangles and points.
 * getBounds fills a caller-supplied rectangle.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public interface ViewPaneLimits {

    public void bind(Cell2 model, PawnPosition position);

    public Rectangle clampRect(com.badlogic.gdx.scenes.scene2d.Group view, Rectangle bounds);

    public Rectangle getBounds(com.badlogic.gdx.scenes.scene2d.Group view, Rectangle outBounds);

    public Vector2 clampPoint(com.badlogic.gdx.scenes.scene2d.Group view, Vector2 point);
}
