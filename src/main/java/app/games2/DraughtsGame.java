/*
 * Builds draughts games, their rotating board view and a variant choice for the game screen
 * factory. `createGame` makes the state and may load pinned values. `createWidget` adds a player
 * panel that is updated with the board. `createView` picks the board sprites from the state's
 * variant, and the options panel stores that variant through two locked toggle buttons.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.games.RotatingBoardScreen;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

/**
 * Draughts game.
 *
 */
public final class DraughtsGame extends GameScreenFactory {

    /**
     * The full definition loads both the draughts and checkers sprite sets, since `createView`
     * picks one of them at view time.
     */
    public DraughtsGame(GameScreen context) {
        super(context,
            "draughts",
            new GameDefinition(new AssetRequest[]{GameAssets.draughtsSprites, GameAssets.draughtsAtlas}, 6),
            new GameDefinition(new AssetRequest[]{GameAssets.draughtsSprites, GameAssets.checkersSprites, GameAssets.draughtsAtlas, GameAssets.fontDistanceShader, GameAssets.swooshSound, GameAssets.errorSound}, 6));
    }

    /**
     * The `GameUpdateTask` listener ties the board widget to the new player panel, so the panel
     * follows the game.
     */
    @Override
    public AnimatedGroup createWidget(SyncState game) {
        app.games.DraughtsGame mg = ( app.games.DraughtsGame ) game;
        AnimatedGroup agw = super.createWidget(mg);

        PlayerPanel pp = new PlayerPanel(context, agw);
        agw.addListener2(new GameUpdateTask(agw, pp));

        return agw;
    }

    @Override
    public SyncState createGame(GameSetup spec, int[] pinnedDominoes) {
        // When pinned values are given, the fresh state is loaded from them.
        SyncState game = new app.games.DraughtsGame(spec);
        if (pinnedDominoes != null) {
            game.load(pinnedDominoes, false, true, true);
        }
        return game;
    }

    @Override
    public ZoomControl createView(SyncState game) {
        app.games.DraughtsGame mg = ( app.games.DraughtsGame ) game;
        // Variant 0 uses the draughts sprites; any other variant uses the checkers sprites.
        AssetRequest boardConfig = mg.variant == 0 ? GameAssets.draughtsSprites : GameAssets.checkersSprites;

        // Men and queens of both colors come from the same draughts atlas, looked up by region
        // name.
        return new RotatingBoardScreen(mg,
                context.sounds,
                (WidgetConfig) boardConfig.get(context.assets),
                context.skin.getDrawable("white"),
                ((TextureAtlas) GameAssets.draughtsAtlas.get(context.assets)).findRegion("draught-black"),
                ((TextureAtlas) GameAssets.draughtsAtlas.get(context.assets)).findRegion("draught-white"),
                ((TextureAtlas) GameAssets.draughtsAtlas.get(context.assets)).findRegion("draught-black-queen"),
                ((TextureAtlas) GameAssets.draughtsAtlas.get(context.assets)).findRegion("draught-white-queen"),
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) GameAssets.fontDistanceShader.get(context.assets),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                GameAssets.swooshSound,
                GameAssets.errorSound);
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean landscape, AuthReceiverManager authManager) {
        final PlayerSelectPanel controls = super.createOptionsPanel(landscape, authManager);
        // The seat panel mode is reset before the game settings page is filled.
        controls.seatPanel.resetMode();

        final Table gameTable = controls.getPageTable("game.settings");
        final ButtonGroup vbg = new ButtonGroup();

        // A minimum of 0 while adding keeps the group from checking the first button on its own,
        // so the "variant" preference sets the state. Afterwards, 1 stops the user from unchecking
        // both.
        vbg.setMinCheckCount(0);
        {
            GamePreferenceInt vp = new GamePreferenceInt(gameDef, "variant");
            gameTable.add(new LockableToggleButton(context, "draughts.international", vbg, 0, false, vp)).row();
            gameTable.add(new LockableToggleButton(context, "draughts.checkers", vbg, 1, false, vp)).row();
        }
        vbg.setMinCheckCount(1);

        return controls;
    }
}
