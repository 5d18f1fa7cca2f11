/*
 * Wraps a mesh card sprite built from a widget config as a scene2d drawable, so it can be drawn
 * with or without rotation and scaling. The sprite's passes are computed once at construction.
 * Each draw call then rewrites rotation, scale and position on that one shared sprite before
 * drawing its passes.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public final class PolygonWidget extends BaseDrawable implements TransformDrawable
{
    public final MeshCardSprite polygon;
    public final float scale;

    public PolygonWidget(WidgetConfig def)
    {
        this.polygon = new MeshCardSprite(def);
        this.scale = 1.0f;
        this.polygon.computeAllPasses();
        setMinWidth(def.width * scale);
        setMinHeight(def.height * scale);
    }

    @Override
    public final void draw(Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation)
    {
        final MeshCardSprite polygon = this.polygon;
        polygon.setRotation(0 + rotation);
        polygon.setOrigin(originX, originY);
        float scale = this.scale;
        polygon.setScale(scaleX * scale, scale * scaleY);
        polygon.setPosition(x, y);
        polygon.drawPasses(batch);
    }

    @Override
    public final void draw(Batch batch, float x, float y, float width, float height)
    {
        final MeshCardSprite polygon = this.polygon;
        // Rotation is reset because the shared sprite may still hold the angle from an earlier
        // rotated draw; the origin keeps whatever value it was last given.
        polygon.setRotation(0);
        float scale = this.scale;
        polygon.setScale(scale, scale);
        polygon.setPosition(x, y);
        polygon.drawPasses(batch);
    }
}
