/*
 * Builds the screens for the "horses" pawn race on top of GameScreenFactory. The constructor
 * passes the factory the game key and two asset lists, and createGame makes or restores a
 * PawnGame. createWidget and createView cast that same state back to PawnGame, wrapping it in a
 * player panel and in a TrackBoardScreen with dice. The keys "n.pawns", "two.dice", "blocking" and
 * "fast.start" appear as read-only text rows in createGameSettings and as editable toggles in
 * createOptionsPanel. The settings and stats panels extend the factory defaults with a dice picker
 * and dice statistics.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.welvidex.bgl.ui.games.TrackBoardScreen;
import org.welvidex.bgl.ui.games.AbstractGameBoard;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.widgets.BottomBar;

import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.billing.AuthReceiverManager;
import app.games.PawnGame;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.gamedef.GameDefinition;

/**
 * Horses game
 */
public final class HorsesGame extends GameScreenFactory {

    /**
     * Creates a new game instance.
     *
     * @param context the game screen
     */
    public HorsesGame(GameScreen context) {
        // The second asset list repeats every entry of the first. It adds the dice texture and
        // model, the distance-field font shader, and the swoosh, dice-roll and error sounds that
        // createView hands to the board.
        super(context, "horses",
                new GameDefinition(new AssetRequest[]{GameAssets.chessAtlas, GameAssets.reversiAtlas,
                        GameAssets.horsesSprites}, 6),
                new GameDefinition(new AssetRequest[]{GameAssets.chessAtlas, GameAssets.reversiAtlas,
                        GameAssets.horsesSprites, GameAssets.diceTexture, GameAssets.dice6Model,
                        GameAssets.fontDistanceShader, GameAssets.swooshSound, GameAssets.diceRollSound,
                        GameAssets.errorSound}, 6)
        );
    }


    @Override
    public final AnimatedGroup createWidget(SyncState logic_) {
        // This cast only succeeds for state built by createGame, which always returns a PawnGame.
        PawnGame logic = (PawnGame) logic_;
        AnimatedGroup widget = super.createWidget(logic);
        // The PlayerPanel is built against the group returned by super.createWidget, and no
        // reference to it is kept here; the caller gets that same group back.
        new PlayerPanel(context, widget);
        return widget;
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] state) {
        SyncState logic = new PawnGame(setup);
        // A null state means a fresh game from setup; otherwise the saved int array is loaded into
        // the new PawnGame before it is returned.
        if (state != null) {
            logic.load(state, false, true, true);
        }
        return logic;
    }

    @Override
    public final ZoomControl createView(SyncState logic_) {

        // The atlases, font shader and sprite config passed below are fetched from context.assets
        // by file name and type, so each of them has to be loaded before createView runs.
        PawnGame ludo = (PawnGame) logic_;
        // The labelled cancel icon, with its text under "cnc.end.game", is passed to the board as
        // one of its widgets rather than added to a layout here.
        Table endGameButton = WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-cancel",
                "cnc.end.game");
        // The dice style is picked by context.settings.diceFaces[1], so that value must be a
        // valid index into diceCatalog.styles.
        AbstractGameBoard ludoZoom = new TrackBoardScreen(ludo,
                context.sounds,
                (WidgetConfig) GameAssets.horsesSprites.get(context.assets),
                ((TextureAtlas) context.assets.get(GameAssets.reversiAtlas.fileName, GameAssets.reversiAtlas.type))
                        .findRegion("pawn", 1),
                ((TextureAtlas) context.assets.get(GameAssets.chessBoardAtlas.fileName,
                        GameAssets.chessBoardAtlas.type)).findRegion("chess-white-knight"),
                endGameButton,
                context.skin.get("russo-14-2x", Label.LabelStyle.class),
                (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName,
                        GameAssets.fontDistanceShader.type),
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
        // The settings' stats listener is attached to this board's dice roller, so rolls made on
        // this view reach that shared listener.
        ludoZoom.diceRoller.addRollListener(context.settings.statsListener);

        return ludoZoom;
    }

    @Override
    public final Actor createGameSettings(GameSetup setup) {

        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, setup);
        // Each setRowText call pairs one value of "n.pawns" (2, 3 or 4) with its own "horses.nb"
        // string key. Each addRow call pairs a boolean option key with its label key.
        builder.setRowText(2, "n.pawns", "horses.nb.2");
        builder.setRowText(3, "n.pawns", "horses.nb.3");
        builder.setRowText(4, "n.pawns", "horses.nb.4");
        builder.addRow("two.dice", "cnc.two.dices");
        builder.addRow("blocking", "cnc.blocking");
        builder.addRow("fast.start", "cnc.fast.start");
        return builder.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean create, AuthReceiverManager authManager) {

        // This requires gameDef to be a app.games.HorsesGame, or the cast throws.
        app.games.HorsesGame ludo = (app.games.HorsesGame) this.gameDef;
        // ColoredGameTable replaces the inherited options panel here, and its "cnc.variants" and
        // "horses.nb" pages receive the controls added below.
        ColoredGameTable panel = new ColoredGameTable(create, authManager, context, ludo);
        final Table section = panel.getPageTable("cnc.variants");

        // The two-dice toggle defaults to true, while blocking and fast start default to false.
        section.add(new ToggleOption(context, "cnc.two.dices",
                new BooleanPreference(gameDef, "two.dice", Boolean.TRUE))).expandX().left().row();

        section.add(new ToggleOption(context, "cnc.blocking",
                new BooleanPreference(gameDef.getPreferences(), "blocking", Boolean.FALSE))).expandX().left().row();

        section.add(new ToggleOption(context, "cnc.fast.start",
                new BooleanPreference(gameDef.getPreferences(), "fast.start", Boolean.FALSE))).expandX().left().row();

        final Table nbHorses = panel.getPageTable("horses.nb");
        final ButtonGroup btnGroup = new ButtonGroup<>();
        // One "n.pawns" preference is shared by all three buttons, and each button carries its own
        // value of 2, 3 or 4.
        final GamePreferenceInt playerCnt = new GamePreferenceInt(gameDef, "n.pawns", null);
        // With a minimum of zero, libGDX's ButtonGroup does not force the first button added to
        // the group into the checked state.
        btnGroup.setMinCheckCount(0);

        nbHorses.add(new LockableToggleButton(context, "horses.nb.2", btnGroup, 2, false, playerCnt)).expandX().left().row();
        nbHorses.add(new LockableToggleButton(context, "horses.nb.3", btnGroup, 3, false, playerCnt)).expandX().left().row();
        nbHorses.add(new LockableToggleButton(context, "horses.nb.4", btnGroup, 4, false, playerCnt)).expandX().left().row();

        // Raising the minimum to one after the buttons exist means the last checked pawn count
        // cannot be unchecked by the user.
        btnGroup.setMinCheckCount(1);
        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl context) {
        final OkButtonWidget settingsPanel = super.createSettingsPanel(context);

        // The dice style picker goes on the "ui.settings" page of the panel built by
        // super.createSettingsPanel.
        Table t = settingsPanel.getPageTable("ui.settings");
        t.add(new SelectDiceButton(this.context)).left().row();
        return settingsPanel;
    }

    @Override
    public final BottomBar createStatsPanel() {
        BottomBar statsPanel = super.createStatsPanel();
        // buildDiceStats is called on the inherited stats panel before it is returned, adding the
        // dice section to it.
        statsPanel.buildDiceStats();
        return statsPanel;
    }
}
