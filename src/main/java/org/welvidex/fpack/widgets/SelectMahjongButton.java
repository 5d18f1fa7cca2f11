/*
 * Invisible-style button that shows a small fan of three random mahjong tiles, inside a
 * ShaderToggleButton, beside a localized label. Clicks go to a ClickAction with code 7. The
 * mahjong atlas is loaded first, blocking and logging an error if it was not ready. The tiles'
 * TileSpriteFactory is then built from that atlas and the UI atlas.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.fpack.games.ClickAction;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.TileSpriteFactory;

public final class SelectMahjongButton extends Button {

    public static final int INITIAL_INDEX;

    static {
        INITIAL_INDEX = 0;
    }

    public SelectMahjongButton(GameScreen context) {
        super(context.skin, "invisible");

        com.badlogic.gdx.assets.AssetManager assets = context.assets;

        AssetRequest atlasRequest = GameAssets.mahjongAtlas;
        // loadBlocking stalls until the atlas is available, so the get below succeeds. The UI
        // atlas gets no such check, so it must already be loaded, or AssetManager.get throws.
        if (!assets.isLoaded(atlasRequest.fileName)) {
            com.badlogic.gdx.Gdx.app.error("SelectMahjongTile",
                "SelectMahjongTile called while the mahjong atlas is not yet loaded.");
            atlasRequest.loadBlocking(assets);
        }

        com.badlogic.gdx.graphics.g2d.TextureAtlas mahjongAtlas = (com.badlogic.gdx.graphics.g2d.TextureAtlas) assets.get(atlasRequest.fileName, atlasRequest.type);
        AssetRequest uiRequest = GameAssets.uiAtlas;
        com.badlogic.gdx.graphics.g2d.TextureAtlas uiAtlas = (com.badlogic.gdx.graphics.g2d.TextureAtlas) assets.get(uiRequest.fileName, uiRequest.type);

        final TileSpriteFactory tileFactory = new TileSpriteFactory(
            context.batchPool,
            context.settings,
            mahjongAtlas,
            uiAtlas
        );

        Group group = new Group();
        for (int i = 0, n = 3; i < n; i++) {
            // MathUtils.random(143) returns an int from 0 to 143 inclusive, chosen anew for each
            // button built.
            ChainNode node = new ChainNode(MathUtils.random(143), 1);

            SpriteActor a = new SpriteActor(tileFactory, node);

            // For i = 0, 1, 2 this gives rotations -30, 0 and 30, x positions 6.4, 3.2 and 0, and
            // baseZ values -0.5, -0.4 and -0.3. Each tile is 80% of the 32-unit group.
            a.setRotation(-30.0f + 30 * i);
            a.setSize(25.6f, 25.6f);
            a.setPosition((1 - i) * 25.6f / 8.0f + 3.1999998f, 3.1999998f);
            a.baseZ = 0.1f * i - 0.5f;
            group.addActor(a);
        }
        group.setSize(32.0f, 32.0f);

        add(new ShaderToggleButton(assets, group))
            .size(32.0f);
        add(new PixelSnapLabel(context.strings.get("select.mahjong"), context.skin))
            .padLeft(5f);

        addListener(new ClickAction(this, context, null, 7));
    }

}
