/*
 * Scales, tilts and shifts a card group according to its signed distance value, overriding the
 * distance hook of SnapScrollPane: near groups stay full size and upright, while far ones shrink
 * to half size and turn up to 15 degrees.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

public final class CardGameWidget extends SnapScrollPane {

    @Override
    public final void applyDistanceEffect(Actor actor, float distance) {
        final float abs = Math.abs(distance);
        // pow2 runs from 0 to 1 as |distance| goes from 0 to 1, so the scale falls from 1 to 0.5.
        // At distance 0.5, pow2 gives 0.5 and the scale is 1 - 0.25 = 0.75.
        final float effectAlpha = ((abs < 1.0f) ? (1.0f - Interpolation.pow2.apply(abs) * 0.5f) : 0.5f);
        final WidgetGroup wg = (WidgetGroup) actor;
        final Array<Actor> children = wg.getChildren();

        // Rotation follows the distance, limited to 15 degrees either side
        final float rotation = MathUtils.clamp(Interpolation.pow3.apply(distance), -1.0f, 1.0f) * 15f;

        wg.setScale(effectAlpha);
        // With the origin at the centre, scale and rotation pivot on the middle of the group.
        wg.setOrigin(wg.getWidth() * 0.5f, wg.getHeight() * 0.5f);
        wg.setRotation(rotation);

        final float depth = 0.05f;

        // Offset of the children, rotated with the group
        final float offset = wg.getHeight() * depth * 2.0f;
        final float rotatedX = MathUtils.cosDeg(rotation) * 0.0f - MathUtils.sinDeg(rotation) * offset;
        float dx = wg.getWidth() * depth + rotatedX;
        final float rotatedY = MathUtils.cosDeg(rotation) * offset + MathUtils.sinDeg(rotation) * 0.0f;
        float dy = wg.getHeight() * depth + rotatedY - offset;
        for (int i = 0, n = children.size; i < n; i++) {
            final Actor w = children.get(i);
            w.setPosition(dx, dy);
        }
    }
}
