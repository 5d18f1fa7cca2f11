/*
 * A button that shows a domino fan icon and a localized caption and triggers ClickAction mode 6
 * when clicked. It also holds the static lock test for domino skins. The constructor makes sure
 * the domino atlas is loaded, loading it synchronously if needed, before building the fan, and
 * dispose releases that fan.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Disposable;

import org.welvidex.fpack.games.ClickAction;

import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.DominoSkin;
import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.font.PixelSnapLabel;

public final class SelectDominoButton extends Button implements Disposable {

    public static final int DEFAULT_INDEX = 0;

    public SelectDominoButton(GameScreen context) {
        super(context.skin, "invisible");
        AssetRequest dominoEntry = GameAssets.dominoAtlas;
        String str = dominoEntry.fileName;
        AssetManager assets = context.assets;
        // A missing atlas is queued, and finishLoadingAsset blocks until it is ready, so
        // assets.get below can read it; the UI atlas gets no such check.
        if (!assets.isLoaded(str)) {
            Gdx.app.log("SelectDominoSkin", "SelectDominoSkin called while the domino atlas is not yet loaded.");
            dominoEntry.load(assets);
            assets.finishLoadingAsset(str);
        }
        TextureAtlas panelAtlas = (TextureAtlas) assets.get(dominoEntry.fileName, dominoEntry.type);
        AssetRequest uiEntry = GameAssets.uiAtlas;
        TextureAtlas atlas = (TextureAtlas) assets.get(uiEntry.fileName, uiEntry.type);
        add(WidgetFactory.createCardFan(assets, new DominoSkin(context.batchPool, context.settings, panelAtlas, atlas), null, 32.0f, false)).size(32.0f);
        add(new PixelSnapLabel(context.strings.get("select.domino"), context.skin)).padLeft(5.0f);
        addListener(new ClickAction(this, context, null, 6));
    }

    @Override
    public final void dispose() {
        // The fan is the first child because the constructor adds it first.
        Actor first = getChildren().first();
        ((Disposable) first).dispose();
    }

    /**
     * A skin index counts as locked when its bit is set in the mask; PanelLayoutGroup uses this to
     * center the last child.
     */
    public static boolean isLocked(int skin) {
        return (1 << skin & 0xe38) != 0;
    }
}
