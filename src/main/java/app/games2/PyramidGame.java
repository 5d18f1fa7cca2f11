/*
 * Supplies the "pyramid" solitaire screens to GameScreenFactory. createGame builds or restores a
 * SolvablePuzzleGame. createWidget adds a MoveFooter to the inherited widget, and createView draws
 * the same state with a PyramidGameScreen and a selected classic card style. The "solvable" and
 * "single.draw" options appear as text rows in createGameSettings and as toggles in
 * createOptionsPanel. createSettingsPanel adds a card picker and a left-handed toggle to the
 * "ui.settings" page.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.welvidex.bgl.ui.games.PyramidGameScreen;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.CardSelectButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.MoveFooter;

import app.game.GameSetup;
import app.game.SyncState;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.billing.AuthReceiverManager;
import app.games.SolvablePuzzleGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.gamedef.GameDefinition;

public final class PyramidGame extends GameScreenFactory {

    public PyramidGame(GameScreen context) {
        // The fuller asset list adds the move, flip and error sounds, which createView passes to
        // the screen.
        super(context, "pyramid",
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas}, 6),
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas,
                        GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound}, 6)
        );
    }

    @Override
    public final AnimatedGroup createWidget(SyncState logic_) {
        // This cast only succeeds for state returned by createGame.
        final SolvablePuzzleGame logic = (SolvablePuzzleGame)logic_;
        AnimatedGroup widget = super.createWidget(logic);
        // The MoveFooter is built against the inherited group with the flag true, and no reference
        // to it is kept here.
        new MoveFooter(context, widget, true);
        return widget;
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] state) {
        final SolvablePuzzleGame logic = new SolvablePuzzleGame(setup);
        // A null state gives a fresh deal from setup; otherwise the saved int array is loaded into
        // it first.
        if (state != null) {
            logic.load(state, false, true, true);
        }
        return logic;
    }

    @Override
    public final ZoomControl createView(SyncState logic_) {

        // This cast holds only for state built by createGame, which always returns a
        // SolvablePuzzleGame.
        SolvablePuzzleGame solitaire = (SolvablePuzzleGame) logic_;
        ShaderProgram cardShader = (ShaderProgram) GameAssets.cardShader.get(context.assets);
        TextureAtlas cardsAtlas = (TextureAtlas) GameAssets.cardsAtlas.get(context.assets);
        SoundManager sounds = context.sounds;

        CardStyleClassic cardStyle = new CardStyleClassic(
                context.batchPool, cardsAtlas,
                cardShader, context.settings);
        // The selected flag has to be set before updateState, so the refreshed style already
        // reflects it when the screen receives it.
        cardStyle.selected = true;
        cardStyle.updateState();

        // The screen receives the skin's default label style and the three sounds requested in the
        // constructor.
        return new PyramidGameScreen(
                solitaire,
                sounds, cardStyle,
                context.skin.get(Label.LabelStyle.class),
                GameAssets.moveCardSound,
                GameAssets.flipCardSound,
                GameAssets.errorSound
        );
    }

    @Override
    public final Actor createGameSettings(GameSetup setup) {

        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, setup);
        // Each addRow call pairs a boolean setup key with its label key, matching the two toggles
        // in createOptionsPanel.
        builder.addRow("solvable", "solvable.deal.only");
        builder.addRow("single.draw", "pyramid.single.draw");
        return builder.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean create, AuthReceiverManager authManager) {

        PlayerSelectPanel panel = super.createOptionsPanel(create, authManager);
        final Table s = panel.getPageTable("game.settings");

        // The "solvable" preference is built on gameDef itself, while "single.draw" is built on
        // its preferences with a null default.
        s.add(new ToggleOption(context, "solvable.deal.only",
                new BooleanPreference(gameDef, "solvable"))).row();
        s.add(new ToggleOption(context, "pyramid.single.draw",
                new BooleanPreference(gameDef.getPreferences(), "single.draw", null))).row();

        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl context) {
        OkButtonWidget settingsPanel = super.createSettingsPanel(context);
        // The card picker is handed to addDisposable and also placed on the "ui.settings" page.
        final CardSelectButton selectCards = new CardSelectButton(this.context, 0, new int[]{1, 3});
        settingsPanel.addDisposable(selectCards);
        settingsPanel.getPageTable("ui.settings").add(selectCards).left().row();
        // The left-handed toggle is backed by a HandedToggle built from this factory and 3, not by
        // a BooleanPreference.
        settingsPanel.getPageTable("ui.settings").add(new ToggleOption(this.context, "left.handed",
                new HandedToggle(this, 3))).left().row();

        return settingsPanel;
    }

}
