/*
 * Image of "ui-marker", without scaling, owned by a TileRowTable. Each frame it slides
 * horizontally toward the centre of its seat's column and sits at 85% of the table's height.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

public final class TurnMarker extends Image {
    public int seatIndex;
    public final TileRowTable table;

    public TurnMarker(TileRowTable table) {
        super(table.panel.context.skin.getDrawable("ui-marker"), Scaling.none);
        this.table = table;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float x = -getWidth() * 0.5f + table.getWidth() * (seatIndex + 0.5f) / table.getCells().size;
        // The blend factor is min(1, delta × 5). At 60 fps it covers about 8% of the remaining gap
        // per frame, and any delta of 0.2 s or more snaps to the target.
        setPosition(MathUtils.lerp(getX(), x, Math.min(1, delta * 5)), table.getHeight() * 0.85f);
    }
}
