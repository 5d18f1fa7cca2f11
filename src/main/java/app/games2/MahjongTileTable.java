/*
 * Table showing a 128-pixel preview of the mahjong layout chosen in the setup's "layout" option.
 * The constructor loads the mahjong atlas synchronously and dispose unloads it. Each instance
 * therefore holds one load of that atlas and must be disposed to release it.
 */
package app.games2;

import static app.game2.GameAssets.*;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.assets.AssetManager;
import app.game.GameSetup;
import app.games.MahjongGame;
import app.games.PieceGroup;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class MahjongTileTable extends Table implements Disposable {

    public final AssetManager assets;

    public MahjongTileTable(AssetManager assets, GameSetup setup) {
        super();
        this.assets = assets;
        // A blocking load ensures the atlas lookup below finds the texture already available.
        mahjongAtlas.loadBlocking(assets);

        final PieceGroup layout =
                ((MahjongGame) setup.mode)
                        .loadAllLayouts()
                        .get(
                                setup.options.getInteger(0, "layout")
                        );
        // Frame 1 of the "mahjong-tile" regions is passed to the preview widget together with the
        // chosen layout.
        final AtlasRegion tiles = ((TextureAtlas) assets.get(mahjongAtlas.fileName, mahjongAtlas.type)).findRegion("mahjong-tile", 1);

        StackPreviewWidget w = new StackPreviewWidget(layout, tiles);
        add(w).size(128);
    }

    @Override
    public void dispose() {
        mahjongAtlas.unload(assets);
    }
}
