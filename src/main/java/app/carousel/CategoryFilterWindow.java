/*
 * A category filter window, built on PieceSetChooser, whose cleanup is tied to the menu screen
 * that opened it. On dispose it takes itself out of that screen's disposables list and unloads the
 * app icon, chess board atlas and mahjong atlas. FilterMenuListener loads those three assets just
 * before it builds the category rows.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.boot.BaseScreen;
import app.boot.ScreenParams;
import app.core4.AssetRequest;
import app.core4.PaddingLayout;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;

public final class CategoryFilterWindow extends PieceSetChooser {
    /**
     * The menu screen that owns this window; dispose reads its params to reach the asset manager.
     */
    public final MenuScreen screen;

    public CategoryFilterWindow(MenuScreen menuScreen, Skin skin, String str, Drawable drawable, PaddingLayout paddingLayout) {
        super(skin, str, drawable, paddingLayout);
        this.screen = menuScreen;
    }

    @Override
    public final void dispose() {
        super.dispose();
        BaseScreen abstractScreen = this.screen;
        // Removal compares by identity (true), so only this exact window instance is dropped from
        // the list.
        abstractScreen.disposables.removeValue(this, true);
        // release the assets loaded for the category icons
        AssetRequest assetRequest = GameAssets.appIcon;
        ScreenParams screenParams = abstractScreen.params;
        assetRequest.unload(((GameScreen) screenParams).assets);
        GameAssets.chessBoardAtlas.unload(((GameScreen) screenParams).assets);
        GameAssets.mahjongAtlas.unload(((GameScreen) screenParams).assets);
    }
}
