/*
 * PagedPanel for the shop whose dispose also unloads the domino atlas through the GameScreen's
 * asset manager, after the panel's own cleanup. The other constructor arguments go straight to
 * PagedPanel, with null as its last one. UpgradeAction removes this panel's "upgrade" page.
 */
package app.carousel;

import app.core4.PaddingLayout;
import app.core4.SoundManager;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import org.welvidex.fpack.widgets.PagedPanel;

public final class ShopPanel extends PagedPanel {
    public final GameScreen game;

    public ShopPanel(GameScreen thisScreen, PaddingLayout menuSnapshot, com.badlogic.gdx.assets.AssetManager assetManager, SoundManager uiSound, I18NBundle i18n, GameSettings persistedState, Table widgetFactory) {
        super(menuSnapshot, assetManager, uiSound, i18n, persistedState, widgetFactory, null);
        this.game = thisScreen;
    }

    @Override
    public final void dispose() {
        super.dispose();
        GameAssets.dominoAtlas.unload(this.game.assets);
    }
}
