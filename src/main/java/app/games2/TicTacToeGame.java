/*
 * Supplies the tic-tac-toe screen. It registers two asset lists and restores a TicTacToeBoard from
 * optional saved ints. It shows the board in a BoardPanel with cross and circle marks from the
 * tic-tac-toe atlas, and gives the seat layout two fixed colours in the options panel. createView
 * fetches the sprites, atlas, shader and both sounds, so the assets in the second definition have
 * to be loaded first.
 */
package app.games2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.TicTacToeBoard;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.bgl.ui.games.BoardPanel;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.PlayerLayout;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class TicTacToeGame extends GameScreenFactory {
    public TicTacToeGame(GameScreen context) {
        super(context, "tictactoe",
            new GameDefinition(new AssetRequest[]{}, 6),
            new GameDefinition(new AssetRequest[]{
                GameAssets.ticTacToeSprites,
                GameAssets.ticTacToeAtlas,
                GameAssets.bassSound,
                GameAssets.errorSound,
                GameAssets.fontDistanceShader,
            }, 6)
        );
    }

    @Override
    public final AnimatedGroup createWidget(SyncState world) {
        // The cast makes any state other than a TicTacToeBoard fail here with a
        // ClassCastException.
        return super.createWidget((TicTacToeBoard) world);
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] data) {
        final TicTacToeBoard board = new TicTacToeBoard(setup);
        // Null data yields a fresh board; otherwise the saved ints are loaded into it.
        if (data != null) {
            board.load(data, false, true, true);
        }
        return board;
    }

    @Override
    public final ZoomControl createView(SyncState game) {
        // The first mark region is "cross" and the second "circle", in the order BoardPanel
        // receives them.
        return new BoardPanel((TicTacToeBoard) game,
            context.sounds,
            (WidgetConfig) GameAssets.ticTacToeSprites.get(context.assets),
            ((TextureAtlas) GameAssets.ticTacToeAtlas.get(context.assets)).findRegion("cross"),
            ((TextureAtlas) GameAssets.ticTacToeAtlas.get(context.assets)).findRegion("circle"),
            context.skin.get("russo-14-2x", Label.LabelStyle.class),
            (ShaderProgram) GameAssets.fontDistanceShader.get(context.assets),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            GameAssets.bassSound,
            GameAssets.errorSound
        );
    }


    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean isModal, AuthReceiverManager auth) {
        PlayerSelectPanel panel = super.createOptionsPanel(isModal, auth);

        PlayerLayout playerLayout = panel.seatPanel;
        playerLayout.resetMode();
        // Runs after resetMode, so the blue and red colours are set on the reset layout.
        playerLayout.setColors(new Color[]{Color.BLUE, Color.RED});

        return panel;
    }

}
