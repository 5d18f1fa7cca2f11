/*
 * Builds each part of the backgammon screen: the game state, the board view, the player labels,
 * and the options, settings and stats panels. The constructor gives the base factory an empty
 * asset list and a second list of sounds, atlases, sprites, the dice model and a shader.
 * createView reads those assets back from the asset manager, so they must be loaded before it
 * runs. createGame always produces a MidgameSearch, which createWidget and createView cast back.
 * The match length is kept in the "n.points" option and changed through PointsStepperListener.
 * addSettingsRows adds the board-orientation toggles to both the pre-game panel and the in-game
 * panel.
 */
package app.games2;

import app.game.Preferences;
import static app.game2.GameAssets.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.welvidex.bgl.ui.games.BackgammonGameScreen;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PagedPanel;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDiceButton;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.widgets.BottomBar;

import app.billing.AuthReceiverManager;
import buttons.ButtonFactory;
import app.core4.AssetRequest;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.gamedef.GameDefinition;
import app.games.MidgameSearch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class BackgammonGame extends GameScreenFactory {

    public BackgammonGame(GameScreen g) {
        super(g, "backgammon", new GameDefinition(new AssetRequest[0], 6),
                new GameDefinition(new AssetRequest[]{fontDistanceShader,
                        reversiAtlas, backgammonSprites,
                        backgammonVideauSprites, diceTexture, dice6Model,
                        swooshSound, diceRollSound, clickSound, errorSound
                }, 6));
    }

    @Override
    public AnimatedGroup createWidget(SyncState state) {
        // The cast holds because createGame only builds MidgameSearch instances for this factory.
        AnimatedGroup w = super.createWidget((MidgameSearch) state);
        final PlayerPanel label = new PlayerPanel(context, w);
        // Kind 0 makes each player tile read "name - value description". The tile is refreshed
        // through the update task when the listener fires for that player.
        w.addListener2(
                new GameUpdateTask(w,
                        new ChoiceLabelListener(label, w, 0)));
        return w;
    }

    @Override
    public SyncState createGame(GameSetup setup, int[] flatState) {
        SyncState g = new MidgameSearch(setup);
        // A null flat state means a fresh game; otherwise the saved integer array is loaded into
        // the new state.
        if (flatState != null) {
            g.load(flatState, false, true, true);
        }
        return g;
    }

    @Override
    public ZoomControl createView(SyncState game) {
        MidgameSearch g = (MidgameSearch) game;
        // The "continue.game" button table is packed here so it has its size before the screen
        // places it.
        Table butTable = WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-play", "continue.game");
        butTable.pack();
        final GameSettings c = context.settings;
        // Each asset lookup below fails unless the matching request in the constructor's list has
        // been loaded. The dice palette is picked by the second entry of the dice face settings.
        BackgammonGameScreen s = new BackgammonGameScreen(g,
                context.sounds,
                (WidgetConfig) backgammonSprites.get(context.assets),
                (WidgetConfig) context.assets.get(backgammonVideauSprites.fileName, backgammonVideauSprites.type),
                (com.badlogic.gdx.graphics.glutils.ShaderProgram) context.assets.get(fontDistanceShader.fileName, fontDistanceShader.type),
                context.skin.get("russo-32", LabelStyle.class),
                (TextureAtlas) context.assets.get(reversiAtlas.fileName, reversiAtlas.type),
                context.skin.getDrawable("dark-gray"),
                (com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) context.skin.getDrawable("white"),
                context.skin.get(LabelStyle.class),
                context.skin.getDrawable("burn-thin-frame"),
                new ButtonFactory(this, 9), butTable,
                swooshSound, errorSound, diceRollSound,
                context.strings.get("roll.dice.fling"),
                context.skin.getDrawable("hand"),
                context.skin.get("default", LabelStyle.class), context.diceSkins.palettes[c.diceFaces[1]]);
         // Registers the settings' statistics listener on the dice roller, so rolls made on this
         // screen are reported to it.
         s.diceRoller.addRollListener(c.statsListener);
        return s;
    }

    @Override
    public Actor createGameSettings(GameSetup setup) {
        // This one value sets both the number shown and the choice between the singular and plural
        // word.
        final int n_points = setup.options.getInteger(1, "n.points");
        MessageTableBuilder b = new MessageTableBuilder(context.skin, context.strings,setup);
        // Builds "play for N point(s)" with single spaces around the number. For example, n_points
        // 1 picks "backgammon.point" and n_points 5 picks "backgammon.points".
        b.addHeader(context.strings.get("backgammon.play.for")+" ".concat(Integer.toString(n_points)+" "+context.strings.get(n_points == 1 ? "backgammon.point" : "backgammon.points")));
        b.addRow("crawford","backgammon.crawford");

        
         return b.build();
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean savedGame, AuthReceiverManager authManager) {
        PlayerSelectPanel w = super.createOptionsPanel(savedGame, authManager);
        w.seatPanel.resetMode();
        Label lbl = w.getPaneLabel("backgammon.options");
        lbl.setText(context.strings.get("backgammon.options"));
        Table t2 = w.getPageTable("backgammon.options");
        // The Crawford toggle writes the "crawford" key on the game definition, with true as its
        // default.
        ToggleOption ib = new ToggleOption(context, "backgammon.crawford", new BooleanPreference(gameDef, "crawford", Boolean.TRUE));
        final Table t3 = new Table();
        {
            {
                // Reads the current match length from the definition's state; the stepper below
                // displays this value and rewrites it.
                final int n_points = ((app.games.BackgammonGame) gameDef).ensureState().getInteger(1, "n.points");
                t3.add(new PixelSnapLabel(context.strings.get("backgammon.play.for"), context.skin));
                PixelSnapLabel ll = new PixelSnapLabel(Integer.toString(n_points), context.skin);
                final PixelSnapLabel oldGameOptText = new PixelSnapLabel(context.strings.get(n_points == 1 ? "backgammon.point" : "backgammon.points"), context.skin);
                Image arrowL = new Image(context.skin.getDrawable("icon-play-reverse"));
                Image arrowR = new Image(context.skin.getDrawable("icon-play"));
                arrowL.setSize(48, 48);
                arrowR.setSize(48, 48);
                ShaderToggleButton lvDownButton = new ShaderToggleButton(context.assets, arrowL);
                ShaderToggleButton lvUpButton = new ShaderToggleButton(context.assets, arrowR);
                t3.add(lvDownButton);
                t3.add(ll);
                t3.add(lvUpButton);
                t3.add(oldGameOptText);
                // Both listeners share the same label, arrows and caption, so each click sees the
                // value the other one last wrote. Direction 0 steps down and 1 steps up.
                lvDownButton.addListener(new PointsStepperListener(this, ll, lvUpButton, lvDownButton, oldGameOptText, 0));
                lvUpButton.addListener(new PointsStepperListener(this, ll, lvUpButton, lvDownButton, oldGameOptText, 1));
                // Sets the starting bound flags: 15 is the top allowed length and 1 is the bottom,
                // the same bounds PointsStepperListener checks.
                lvUpButton.forceActive = (n_points == 15);
                lvDownButton.forceActive = (n_points == 1);
            }
            t2.add(t3).expandX().center().row();
        }
        t2.add(ib).expandX().center().row();

        // Here the display toggles are bound to the definition's stored options, whereas
        // createSettingsPanel binds them to the running game's options.
        addSettingsRows(w, ((app.games.BackgammonGame) gameDef).ensureState());

        return w;
    }

    @Override
    public OkButtonWidget createSettingsPanel(final ZoomControl w) {
        final OkButtonWidget p = super.createSettingsPanel(w);
        // Uses the options of the game currently shown, so in-game changes go to that game rather
        // than to the definition's defaults.
        final Preferences i = ((AnimatedGroup) w).world.spec.options;
        Table lt = p.getPageTable("ui.settings");
        lt.add(new SelectDiceButton(context)).left().row();
        addSettingsRows(p, i);
        return p;
    }

    @Override
    public BottomBar createStatsPanel() {
        BottomBar wp = super.createStatsPanel();
        // Adds the dice statistics section to the base stats panel.
        wp.buildDiceStats();
        return wp;
    }

    /**
     * Adds the two board-orientation toggles to the "ui.settings" page of the given paged panel,
     * both defaulting to true. The preferences passed in decide whether the definition's options
     * or a running game's options are changed.
     */
    public void addSettingsRows(PagedPanel w2, final Preferences i) {
        Table t = w2.getPageTable("ui.settings");
        t.add(new ToggleOption(context, "backgammon.jan.on.right", new BooleanPreference(i, "jan.on.right", Boolean.TRUE))).row();
        t = w2.getPageTable("ui.settings");
        t.add(new ToggleOption(context, "backgammon.white.on.bottom", new BooleanPreference(i, "white.at.bottom", Boolean.TRUE))).row();
    }

}
