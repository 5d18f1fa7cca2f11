/*
 * Board widget for passe-trappe that passes everything but two values on to AbstractGameBoard3. It
 * keeps the factory and one extra asset request, board, so that board's asset can be unloaded when
 * the widget is disposed.
 */
package app.games2;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.HockeyGame;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import org.welvidex.bgl.ui.games.AbstractGameBoard3;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * The passe-trappe board built by PasseTrappeGame, as GameBoardWidget is for air hockey.
 */
public final class PasseTrappeScreen extends AbstractGameBoard3 {

    public final PasseTrappeGame game;

    public final AssetRequest board;

    public PasseTrappeScreen(PasseTrappeGame game, HockeyGame world,
                             SoundManager soundManager, WidgetConfig config,
                             TextureRegion border, TextureRegion pockBackground, ShaderProgram lineShader,
                             Label.LabelStyle style, AssetRequest pressure, AssetRequest state, AssetRequest start,
                             AssetRequest board) {
        super(world, soundManager, config, border, pockBackground, lineShader, style, pressure, state, start);
        this.game = game;
        this.board = board;
    }

    @Override
    public final void dispose() {
        super.dispose();
        // The board asset is unloaded through the factory's context assets, after the base class
        // has done its own disposal.
        board.unload(game.context.assets);
    }
}
