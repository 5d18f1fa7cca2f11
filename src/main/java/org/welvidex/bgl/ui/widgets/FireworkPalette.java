/*
 * Builds a fixed table of nine SkinSpec entries. A base is made from the second font and skin
 * requests with WHITE and BLACK, and eight variants are derived from it, each with two colors and
 * three numbers of its own. dispose only drops the references.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

public final class FireworkPalette implements Disposable {

    public final SkinSpec[] palettes;

    public FireworkPalette(AssetManager assets, AssetRequest[] fonts, AssetRequest[] skins) {
        // Reads index 1, so fonts and skins must each hold at least two requests.
        SkinSpec base = new SkinSpec(assets, fonts[1], skins[1], Color.WHITE, Color.BLACK);
        palettes = new SkinSpec[]{
            base,
            new SkinSpec(base, Color.RED, Color.WHITE, 0.6f, 1f, 25f),
            new SkinSpec(base, Color.BLACK, Color.WHITE, 0.6f, 1f, 100f),
            new SkinSpec(base, Color.PURPLE, Color.WHITE, 0.6f, 1f, 100f),
            new SkinSpec(base, Color.ORANGE, Color.BLACK, 0.8f, 1f, 10f),
            new SkinSpec(base, Color.NAVY, Color.WHITE, 0.6f, 1f, 100f),
            new SkinSpec(base, Color.CYAN, Color.WHITE, 0.6f, 1f, 25f),
            new SkinSpec(base, new Color(0.2f, 0.7f, 0.2f, 1f), Color.WHITE, 0.6f, 1f, 100f),
            new SkinSpec(base, new Color(0.97f, 0.86f, 0.6f, 1f), Color.WHITE, 0.6f, 0.25f, 1f)
        };
    }

    @Override
    public final void dispose() {
        // Entries become null but the array keeps length nine, so a later read of palettes gets
        // null.
        for (int i = 0; i < palettes.length; i++) {
            palettes[i] = null;
        }
    }
}
