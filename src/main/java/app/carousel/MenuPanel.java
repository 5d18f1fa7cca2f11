/*
 * Piece-set chooser owned by the menu screen. When disposed, it removes itself from the menu's
 * disposables and unloads each catalog game's icon asset from the game screen's asset manager.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

import app.boot.ScreenParams;
import app.state.GameCatalog;
import app.core4.PaddingLayout;
import app.game.Game;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;

public final class MenuPanel
        extends PieceSetChooser {
    public final MenuScreen menu;

    public MenuPanel(MenuScreen menu,
            Skin skin, String s, Drawable drawable, PaddingLayout paddinglayout) {
        super(skin, s, drawable, paddinglayout);
        this.menu = menu;
    }

    public void dispose() {
        super.dispose();
        // Removal compares by identity, so only this exact panel is dropped from the menu's list.
        menu.disposables.removeValue(this, true);
        ScreenParams params = menu.params;
        // Release the assets loaded for every game
        Array.ArrayIterator iterator = ((Array) ((GameCatalog) ((GameScreen) params).gameState.catalog).games).iterator();
        while (iterator.hasNext()) {
            Game game = (Game) iterator.next();
            GameAssets.iconAsset(game.name).unload(((GameScreen) params).assets);
        }
    }

}
