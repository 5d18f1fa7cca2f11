/*
 * Builds a seed sprite with a randomly tinted grey base colour and a hit polygon centred on the
 * seed image at half its size.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import org.welvidex.bgl.ui.widgets.LayeredSprite;

public final class ColoredPolygonActor extends LayeredSprite {

    public ColoredPolygonActor(AwaleGameScreen seedGfx, ChainNode player, AtlasRegion baseSprite,
                               AtlasRegion overlaySprite) {
        super(player, baseSprite, overlaySprite, null);

        float d = MathUtils.random(0.5f, 1f);
        // Red and blue are equal and green is up to 0.05 lower. For example, d = 0.8 gives (0.8,
        // 0.75..0.8, 0.8).
        setBaseColor(new Color(d, d - MathUtils.random(0.05f), d, 1));

        float sw = seedGfx.seedDrawable.getRegionWidth() * 0.5f, sh = seedGfx.seedDrawable.getRegionHeight() * 0.5f;
        float cx = sw * 0.5f, cy = sh * 0.5f;
        // For a 64x64 seed region, sw = sh = 32 and cx = cy = 16, so the hit box spans 16..48 on
        // both axes.
        hitPolygon = new Polygon(new float[] { cx, cy, cx + sw, cy, cx + sw, cy + sh, cx, cy + sh });
    }
}
