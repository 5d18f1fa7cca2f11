/*
 * Game screen factory for reversi. Its constructor registers the id "reversi" and two asset
 * definitions; the second adds the distance-field shader and three sounds to the shared sprites
 * and atlas. createGame builds a ScoreBoardState, restoring saved state when given. createWidget
 * attaches a player panel through an update listener. createView assembles the board from assets
 * that must already be loaded in context.assets. Every options panel it returns has its seat panel
 * reset.
 */
package app.games2;

import app.core4.AssetRequest;
import app.billing.AuthReceiverManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.ScoreBoardState;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.game.GameSetup;
import app.game.SyncState;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class ReversiGameScreen extends GameScreenFactory {

    public ReversiGameScreen(GameScreen screen) {
        // Both definitions pass the same value 6; the first lists only the sprites and atlas.
        super(screen, "reversi",
                new GameDefinition(new AssetRequest[]{
                        GameAssets.reversiSprites,
                        GameAssets.reversiAtlas
                }, 6),
                new GameDefinition(new AssetRequest[]{
                        GameAssets.fontDistanceShader,
                        GameAssets.reversiSprites,
                        GameAssets.reversiAtlas,

                        GameAssets.bassSound,
                        GameAssets.swooshSound,
                        GameAssets.errorSound
                }, 6));
    }


    @Override
    public final AnimatedGroup createWidget(SyncState state) {
        // The cast relies on the state coming from createGame, which always builds a
        // ScoreBoardState.
        final AnimatedGroup game = super.createWidget((ScoreBoardState) state);
        final PlayerPanel panel = new PlayerPanel(context, game);
        // GameUpdateTask links the game widget and the player panel, so game updates reach the
        // panel.
        game.addListener2(new GameUpdateTask(game, panel));

        return game;
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] states) {
        final SyncState gen = new ScoreBoardState(setup);
        // A null states array leaves a fresh game; otherwise the saved values are loaded with the
        // shown flags.
        if (states != null)
            gen.load(states, false, true, true);
        return gen;
    }

    @Override
    public final ZoomControl createView(SyncState game) {
        // Each get call reads an asset from context.assets, so the second definition's assets must
        // be loaded first. The sounds go in as requests, not as loaded objects.
        final NoMoveDialog board = new NoMoveDialog(this, ((ScoreBoardState) game), context.sounds,
                (WidgetConfig) GameAssets.reversiSprites.get(context.assets),
                (TextureAtlas) GameAssets.reversiAtlas.get(context.assets),
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) GameAssets.fontDistanceShader.get(context.assets),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                GameAssets.bassSound,
                GameAssets.swooshSound,
                GameAssets.errorSound);
        board.autoSelect = false;
        return board;
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean network, AuthReceiverManager receiver) {
        final PlayerSelectPanel panel = super.createOptionsPanel(network, receiver);
        // Runs on each panel created here, after the superclass has built it.
        panel.seatPanel.resetMode();

        return panel;
    }
}
