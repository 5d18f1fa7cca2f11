/*
 * Builds the Alquerque screen pieces for the game framework. The constructor registers two asset
 * lists with the base factory, createGame makes or restores a CaptureSolitaire state, and
 * createView wraps that state in a StandardBoardActor drawn from the loaded assets.
 * createGameSettings and createOptionsPanel both work with the "compulsory.capture" setting: the
 * first shows it as a message row for a given setup, and the second adds a toggle that writes it.
 * createView casts its argument, so it needs a state made by createGame.
 */
package app.games2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import com.badlogic.gdx.assets.AssetManager;
import app.billing.AuthReceiverManager;
import app.boot.ScreenParams;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.CaptureSolitaire;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.bgl.ui.games.StandardBoardActor;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;

public final class AlquerqueGame extends GameScreenFactory {

    public AlquerqueGame(final GameScreen context) {
        // The first definition has no asset requests; the second lists the sprites, atlas, shader
        // and sounds that createView looks up or hands on to the board actor.
        super(context,
                "alquerque",
                new GameDefinition(new AssetRequest[]{
                    }, 6),
                new GameDefinition(
                        new AssetRequest[]{
                                GameAssets.baghBandiSprites,
                                GameAssets.bassSound,
                                GameAssets.errorSound,
                                GameAssets.reversiAtlas,
                                GameAssets.fontDistanceShader,
                        }, 6)
        );
    }

    @Override
    public final ZoomControl createView(final SyncState world) {
        final CaptureSolitaire game = (CaptureSolitaire) world;
        final ScreenParams context = this.context;
        final AssetManager assets = context.assets;
        // The reversi atlas supplies both pawn regions passed below, found under the name "pawn"
        // at indexes 1 and 31.
        final TextureAtlas wa = (TextureAtlas) GameAssets.reversiAtlas.get(assets);
        final Skin skin = context.skin;

        return new StandardBoardActor(
                game,
                context.sounds,
                (WidgetConfig) GameAssets.baghBandiSprites.get(assets),
                wa.findRegion("pawn", 1),
                wa.findRegion("pawn", 31),
                skin.getDrawable("white"),
                skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) GameAssets.fontDistanceShader.get(assets),
                skin.getDrawable("black-mini-frame"),
                skin.get("default-black", Label.LabelStyle.class),
                GameAssets.bassSound,
                GameAssets.errorSound);
    }

    @Override
    public final SyncState createGame(final GameSetup setup, final int[] savedState) {
        final SyncState game = new CaptureSolitaire(setup);
        // A null savedState gives a fresh game; otherwise the saved ints are loaded into the new
        // state before it is returned.
        if (savedState != null) game.load(savedState, false, true, true);
        return game;
    }

    @Override
    public final Actor createGameSettings(final GameSetup setup) {
        final ScreenParams context = this.context;
        final MessageTableBuilder t = new MessageTableBuilder(context.skin, context.strings, setup);
        t.addRow("compulsory.capture", "alquerque.compulsory.capture");
        return t.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(final boolean forcePublic,
                                                      final AuthReceiverManager authMgr) {

        PlayerSelectPanel w = super.createOptionsPanel(forcePublic, authMgr);
        // The seat panel's mode is reset on the panel built by the base class before the Alquerque
        // toggle is added to its settings page.
        w.seatPanel.resetMode();

        final Table t = w.getPageTable("game.settings");
        // The toggle stores its value in the state returned by ensureState under
        // "compulsory.capture", defaulting to false; this is the same key createGameSettings shows
        // as a row.
        t.add(new ToggleOption(this.context, "alquerque.compulsory.capture", new BooleanPreference(((app.games.AlquerqueGame) this.gameDef).ensureState(), "compulsory.capture", Boolean.FALSE))).row();

        return w;
    }

}
