/*
 * Wires the Ludo game into the framework: a LudoGame2 state from createGame is shown by a
 * LudoBoardView with dice, and four rule variants ("two.dice", "blocking", "fast.start",
 * "safe.spots") are listed in the setup summary and toggled in the options panel. The options
 * panel is a ColoredGameTable instead of the base panel, the in-game settings add a dice picker,
 * and the stats panel adds dice statistics. createView casts to LudoGame2 and createOptionsPanel
 * casts gameDef to app.games.LudoGame, so both depend on those types.
 */
package app.games2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.boot.ScreenParams;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.LudoGame2;
import org.welvidex.bgl.ui.games.AbstractGameBoard;
import org.welvidex.bgl.ui.games.LudoBoardView;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class LudoGame extends GameScreenFactory {

    public LudoGame(final GameScreen context) {
        // The second list holds the atlases, sprites, dice texture and model, shader and sounds
        // that createView pulls from the asset manager or hands to LudoBoardView.
        super(context,
                "ludo",
                new GameDefinition(new AssetRequest[]{GameAssets.chessBoardAtlas, GameAssets.reversiAtlas}, 6),
                new GameDefinition(
                        new AssetRequest[]{
                                GameAssets.chessBoardAtlas,
                                GameAssets.reversiAtlas,
                                GameAssets.ludoSprites,
                                GameAssets.diceTexture,
                                GameAssets.dice6Model,
                                GameAssets.fontDistanceShader,
                                GameAssets.swooshSound,
                                GameAssets.diceRollSound,
                                GameAssets.errorSound
                        }, 6)
        );
    }

    @Override
    public final SyncState createGame(final GameSetup setup, final int[] savedState) {
        SyncState game = new LudoGame2(setup);
        if (savedState != null) game.load(savedState, false, true, true);
        return game;
    }

    @Override
    public final ZoomControl createView(final SyncState world) {
        final LudoGame2 game = (LudoGame2) world;

        final GameScreen context = this.context;
        // The labeled icon is built from the "icon-cancel" image and the "cnc.end.game" string and
        // is passed to the board as its pause decorator.
        final Table pauseAllDecorator = WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-cancel", "cnc.end.game");

        // The pawn region is index 1 of "pawn" in the reversi atlas, the same region Alquerque
        // uses for its first pawn.
        final AbstractGameBoard ui = new LudoBoardView(
                game,
                context.sounds,
                (WidgetConfig) GameAssets.ludoSprites.get(context.assets),
                ((TextureAtlas) context.assets.get(GameAssets.reversiAtlas.fileName, GameAssets.reversiAtlas.type)).findRegion("pawn", 1),
                pauseAllDecorator,
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", Label.LabelStyle.class),
                context.skin.getDrawable("star-gold"),
                GameAssets.swooshSound,
                GameAssets.errorSound,
                GameAssets.diceRollSound,
                context.strings.get("roll.dice.fling"),
                context.skin.getDrawable("hand"),
                context.skin.get("default", Label.LabelStyle.class),
                context.diceSkins.palettes[context.settings.diceFaces[1]]
        );

        // The settings' statistics listener is added to the board's dice roller, so each roll is
        // reported to it.
        ui.diceRoller.addRollListener(context.settings.statsListener);

        return ui;
    }

    @Override
    public final Actor createGameSettings(final GameSetup setup) {
        final ScreenParams context = this.context;
        final MessageTableBuilder t = new MessageTableBuilder(context.skin, context.strings, setup);

        t.addRow("two.dice", "cnc.two.dices");
        t.addRow("blocking", "cnc.blocking");
        t.addRow("fast.start", "cnc.fast.start");
        t.addRow("safe.spots", "ludo.safe.spots");

        return t.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(final boolean forcePublic,
                                                      final AuthReceiverManager authMgr) {

        final app.games.LudoGame gameDef = (app.games.LudoGame) this.gameDef;
        final GameScreen context = this.context;

        // ColoredGameTable is used here in place of the panel from super.createOptionsPanel.
        final PlayerSelectPanel w = new ColoredGameTable(forcePublic, authMgr, context, gameDef);
        final Table t = w.getPageTable("cnc.variants");
        // two.dice is stored on gameDef itself and defaults to true, while the other three
        // variants are stored on ensureState() and default to false.
        t.add(new ToggleOption(context, "cnc.two.dices", new BooleanPreference(gameDef, "two.dice", Boolean.TRUE))).expandX().left().row();
        t.add(new ToggleOption(context, "cnc.blocking", new BooleanPreference(gameDef.ensureState(), "blocking", Boolean.FALSE))).expandX().left().row();
        t.add(new ToggleOption(context, "cnc.fast.start", new BooleanPreference(gameDef.ensureState(), "fast.start", Boolean.FALSE))).expandX().left().row();
        t.add(new ToggleOption(context, "ludo.safe.spots", new BooleanPreference(gameDef.ensureState(), "safe.spots", Boolean.FALSE))).expandX().left().row();

        return w;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(final ZoomControl ui) {
        final OkButtonWidget settingsPanel = super.createSettingsPanel(ui);
        final Table uis = settingsPanel.getPageTable("ui.settings");

        // The dice picker is appended to the "ui.settings" page after whatever the base panel
        // already placed there.
        uis.add(new SelectDiceButton(context)).left().row();

        return settingsPanel;
    }

    @Override
    public final BottomBar createStatsPanel() {
        final BottomBar statsPanel = super.createStatsPanel();

        // buildDiceStats runs on the panel the base class built, adding the dice figures to it.
        statsPanel.buildDiceStats();
        return statsPanel;
    }

    @Override
    public final AnimatedGroup createWidget(final SyncState logic) {
        final LudoGame2 game = (LudoGame2) logic;
        final AnimatedGroup container = super.createWidget(game);

        // Only the constructor is called with the container; the new panel is not kept in a
        // variable here.
        new PlayerPanel(this.context, container);

        return container;
    }
}
