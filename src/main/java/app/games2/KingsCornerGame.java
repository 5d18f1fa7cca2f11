/*
 * Wires the "kings.corner" card solitaire into GameScreenFactory. createGame makes or restores a
 * ReserveCardPlayer, and createView casts it back to draw it with a KingsCornerWidget using a
 * selected classic card style. The constructor adds two flag constraints to the game stored under
 * the same key, and createSettingsPanel later edits one of them, "stack.pile", through a toggle.
 * The score target, 25 or 50, appears as text in createGameSettings and as a pair of exclusive
 * buttons in createOptionsPanel.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.welvidex.bgl.ui.games.KingsCornerWidget;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.widgets.CardSelectButton;

import app.game.Game;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.CardStyleClassic;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.billing.AuthReceiverManager;
import app.games.ReserveCardPlayer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.gamedef.GameDefinition;

/**
 * King Corner solitaire
 */
public final class KingsCornerGame extends GameScreenFactory {

    public KingsCornerGame(GameScreen context) {
        // The fuller asset list adds the move, flip and error sounds, which createView passes on
        // to the widget.
        super(context, "kings.corner",
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas}, 6),
                new GameDefinition(new AssetRequest[]{GameAssets.cardShader, GameAssets.cardsAtlas,
                        GameAssets.moveCardSound, GameAssets.flipCardSound, GameAssets.errorSound}, 6)
        );
        // The game is fetched from gameState under the same key given to super.
        Game game = context.gameState.get("kings.corner");
        // Reading the static field initializes the widget class
        int mode = KingsCornerWidget.DEFAULT_INDEX;
        // Both "stack.pile" and "hide.hand" get a flag constraint with the value true.
        game.addFlagConstraint("stack.pile", true);
        game.addFlagConstraint("hide.hand", true);
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] state) {
        final ReserveCardPlayer logic = new ReserveCardPlayer(setup);
        // A null state gives a fresh game from setup; otherwise the saved int array is loaded into
        // it first.
        if (state != null) {
            logic.load(state, false, true, true);
        }
        return logic;
    }

    @Override
    public final ZoomControl createView(SyncState logic_) {

        ReserveCardPlayer solitaire = (ReserveCardPlayer) logic_;
        ShaderProgram cardShader = (ShaderProgram) GameAssets.cardShader.get(context.assets);
        TextureAtlas cardsAtlas = (TextureAtlas) GameAssets.cardsAtlas.get(context.assets);

        CardStyleClassic style = new CardStyleClassic(
                context.batchPool, cardsAtlas,
                cardShader, context.settings);
        // The selected flag is set before updateState is called, so the style is refreshed with
        // that flag before the widget receives it.
        style.selected = true;
        style.updateState();

        // The factory itself is one of the arguments, alongside a "continue.game" play icon and
        // the three sounds requested in the constructor.
        return new KingsCornerWidget(
                solitaire,
                style,
                context.skin.getDrawable("dark-gray"),
                context.skin.getDrawable("white"),
                context.skin.get(Label.LabelStyle.class),
                context.skin.getDrawable("burn-thin-frame"),
                context.skin.newDrawable("shadow", 1f, 1f, 1f, 0.5f),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),

                this,
                WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-play", "continue.game"),
                context.sounds,
                GameAssets.moveCardSound,
                GameAssets.flipCardSound,
                GameAssets.errorSound);
    }

    @Override
    public final Actor createGameSettings(GameSetup setup) {

        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, setup);
        builder.setRowText(25, "score.target", "kings.corner.score.25");
        builder.setRowText(50, "score.target", "kings.corner.score.50");
        return builder.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean create, AuthReceiverManager authManager) {

        PlayerSelectPanel panel = super.createOptionsPanel(create, authManager);

        final Table section = panel.getPageTable("game.settings");

        ButtonGroup btnGroup = new ButtonGroup<>();
        // Both buttons write to the single "score.target" preference, one with 25 and the other
        // with 50.
        GamePreferenceInt boardSize = new GamePreferenceInt(gameDef, "score.target");
        // A minimum of zero stops libGDX's ButtonGroup from checking the first button as soon as
        // it joins the group; the minimum is raised to one once both buttons are in.
        btnGroup.setMinCheckCount(0);
        section.add(new LockableToggleButton(context, "kings.corner.score.25", btnGroup, 25, false, boardSize)).row();
        section.add(new LockableToggleButton(context, "kings.corner.score.50", btnGroup, 50, false, boardSize)).row();
        btnGroup.setMinCheckCount(1);

        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl context) {
        OkButtonWidget settingsPanel = super.createSettingsPanel(context);
        // The card picker is handed to addDisposable and is also placed on the "ui.settings" page.
        CardSelectButton selectCards = new CardSelectButton(this.context, 0, new int[]{1, 3});
        settingsPanel.addDisposable(selectCards);
        settingsPanel.getPageTable("ui.settings").add(selectCards).left().row();

        Table t = settingsPanel.getPageTable("ui.settings");
        Game state = gameDef;
        // The packed-piles toggle edits the same "stack.pile" key that the constructor
        // constrained, reading it from gameDef itself.
        ToggleOption toggle = new ToggleOption(this.context, "kings.corner.packed.piles",
                new BooleanPreference(state, "stack.pile"));
        t.add(toggle).left().row();

        return settingsPanel;
    }

}
