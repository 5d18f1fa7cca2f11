/*
 * Creates the screens for "poker.solitaire". createGame builds or restores a DiceScoreGame from a
 * setup and an optional saved int array. createView casts that state back and draws it with a
 * PokerSolitaireScreen, using classic card styling and the distance-field font shader. Two boolean
 * options, "shuffle" and "american.scoring", are shown read-only by createGameSettings and made
 * editable by createOptionsPanel. createSettingsPanel adds a card picker to the inherited settings
 * page.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.welvidex.bgl.ui.games.PokerSolitaireScreen;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.CardSelectButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.billing.AuthReceiverManager;
import app.games.DiceScoreGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.gamedef.GameDefinition;

/**
 * Poker solitaire
 */
public final class PokerSolitaireGame extends GameScreenFactory {

    public PokerSolitaireGame(GameScreen context) {

        // The fuller asset list adds the distance-field font shader and the move, flip and error
        // sounds that createView hands to the screen.
        super(context, "poker.solitaire",
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas}, 6),
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas,
                        GameAssets.fontDistanceShader, GameAssets.moveCardSound, GameAssets.flipCardSound,
                        GameAssets.errorSound}, 6)
        );
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] points) {
        DiceScoreGame logic = new DiceScoreGame(setup);
        // A null points array gives a fresh game from setup; otherwise the array is loaded into it
        // before it is returned.
        if (points != null) {
            logic.load(points, false, true, true);
        }
        return logic;
    }

    @Override
    public final ZoomControl createView(SyncState logic_) {

        // This cast holds only for state made by createGame, which returns a DiceScoreGame.
        final DiceScoreGame logic = (DiceScoreGame) logic_;
        ShaderProgram cardShader = (ShaderProgram) GameAssets.cardShader.get(context.assets);
        TextureAtlas cardsAtlas = (TextureAtlas) GameAssets.cardsAtlas.get(context.assets);

        // The font shader is read from the loaded assets by file name and type, so it must already
        // be loaded, and it is passed together with the "russo-14" label style.
        return new PokerSolitaireScreen(
                logic,
                context.sounds,
                new CardStyleClassic(context.batchPool, cardsAtlas, cardShader, context.settings),
                GameAssets.moveCardSound,
                GameAssets.flipCardSound,
                GameAssets.errorSound,
                context.skin.get("russo-14", Label.LabelStyle.class),
                (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName,
                        GameAssets.fontDistanceShader.type)
        );
    }


    @Override
    public final Actor createGameSettings(GameSetup setup) {

        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, setup);
        // Each addRow call pairs a boolean setup key with the string key for its label, mirroring
        // the two toggles in createOptionsPanel.
        builder.addRow("shuffle", "poker.solitaire.shuffle");
        builder.addRow("american.scoring", "poker.solitaire.american.scoring");
        return builder.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean create, AuthReceiverManager authManager) {

        PlayerSelectPanel panel = super.createOptionsPanel(create, authManager);
        final Table s = panel.getPageTable("game.settings");

        // The "shuffle" preference is built on gameDef itself, while "american.scoring" is built
        // on its preferences with a null default.
        s.add(new ToggleOption(context, "poker.solitaire.shuffle",
                new BooleanPreference(gameDef, "shuffle"))).row();
        s.add(new ToggleOption(context, "poker.solitaire.american.scoring",
                new BooleanPreference(gameDef.getPreferences(), "american.scoring", null))).row();

        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl context) {
        OkButtonWidget settingsPanel = super.createSettingsPanel(context);
        // The card picker is handed to addDisposable and is also placed on the "ui.settings" page
        // of the inherited panel.
        CardSelectButton selectCards = new CardSelectButton(this.context, 0, new int[]{0, 3});
        settingsPanel.addDisposable(selectCards);
        Table t = settingsPanel.getPageTable("ui.settings");
        t.add(selectCards).left().row();
        return settingsPanel;
    }

}
