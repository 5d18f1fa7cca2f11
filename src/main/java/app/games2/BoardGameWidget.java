/*
 * Board widget that also owns one entry of squaresSprites. On dispose it runs the base cleanup and
 * then unloads the sprite set chosen by index through the factory's asset manager. Each widget
 * must therefore be built with the index of the set it uses.
 */
package app.games2;

import static app.game2.GameAssets.*;

import org.welvidex.bgl.ui.games.AbstractPuzzleBoard;
import org.welvidex.bgl.ui.widgets.WidgetConfig;

import app.core4.AssetRequest;
import app.games.GridGame;
import app.core4.SoundManager;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class BoardGameWidget extends AbstractPuzzleBoard {

    public final GameFactory game;
    public final int index;

    public BoardGameWidget(GameFactory game, GridGame g, SoundManager sound3d, WidgetConfig cfg, Drawable bg, AssetRequest firstAsset, AssetRequest secondAsset, int index) {
        super(g, sound3d, cfg, bg, firstAsset, secondAsset);
        this.game = game;
        this.index = index;
    }

    @Override
    public void dispose() {
        super.dispose();
        squaresSprites[index].unload(game.context.assets);
    }

}
