/*
 * Registers "sudoku" screens on top of app.games.SudokuGame state, which shares this class's
 * simple name and so is always written fully qualified. createWidget narrows the view bounds and
 * adds either a multi-player scoreboard with an options listener or a single-player score panel.
 * createView builds two centered labels and a cell factory that all use one distance-field shader,
 * then passes them to BoardWidget. createGameSettings maps level numbers 1 to 5 to localized
 * names. The options panel adds size and symbol choice groups. The settings panel adds a
 * left-handed toggle.
 */
package app.games2;

import static app.game2.GameAssets.clickSound;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.sudokuAtlas;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;

public final class SudokuGame extends GameScreenFactory
{


    public SudokuGame(GameScreen context) {
        super( context, "sudoku",
                new GameDefinition(new AssetRequest[] {}, 6),
                new GameDefinition(new AssetRequest[] {
                        fontDistanceShader,
                        sudokuAtlas,
                        clickSound,
                        errorSound
                }, 6));
    }

    @Override
    public AnimatedGroup createWidget(SyncState gs) {
        var dg = (app.games.SudokuGame)gs;
        var root = super.createWidget(dg);
        // Slot 2 gets a rectangle at x 8, y 8, with width 16 and height 16.
        root.layout.setViewBounds(2, new Rectangle(8, 8, 16, 16));
        // Only more than one player gets a PlayerPanel plus a GameOptionsPanel listener on root.
        // The single-player branch builds a SudokuScorePanel from root and keeps no reference to
        // it.
        if (dg.spec.players.size > 1) {
            var scores = new PlayerPanel(context, root);
            root.addListener2(new GameOptionsPanel(this, root, scores, true, root, 2));
        }
        else {
            new SudokuScorePanel(this, context, root, root);
        }
        return root;
    }

    @Override
    public final SyncState createGame(GameSetup opts, int[] state) {
        app.games.SudokuGame g = null;
        // Both branches call the same constructor: it receives the saved array, or null for a new
        // game.
        if (state != null) {
            g = new app.games.SudokuGame(opts, state);
        }
        else {
            g = new app.games.SudokuGame(opts, null);
        }
        return g;
    }

    @Override
    public final ZoomControl createView(SyncState gs) {
        var g = (app.games.SudokuGame)gs;


        // One shader instance is shared by the cell factory and both mark labels.
        var shader = (ShaderProgram)fontDistanceShader.get(context.assets);
        SymbolCellFactory factory = new SymbolCellFactory(this, shader);

        ShaderLabel markLabel = new ShaderLabel(shader, context.strings.get("sudoku.mark"), context.skin.get("russo-32", Label.LabelStyle.class));
        markLabel.setAlignment(Align.center);
        markLabel.pack();

        // The two labels differ only in text and style ("russo-32" against "russo-32-gray-back");
        // both are centered and packed, so BoardWidget gets them already sized.
        ShaderLabel markInitLabel = new ShaderLabel(shader, context.strings.get("sudoku.mark.init"), context.skin.get("russo-32-gray-back", Label.LabelStyle.class));
        markInitLabel.setAlignment(Align.center);
        markInitLabel.pack();

        return new BoardWidget(this, g, context.sounds, markLabel, markInitLabel, factory, context.skin.getDrawable("white"), errorSound);
    }

    @Override
    public Actor createGameSettings(GameSetup username) {
        var messageTable = new MessageTableBuilder(context.skin, context.strings, username);
        // Rows 1 to 5 under "level" run beginner, easy, normal, hard, expert, the same numbering
        // the level toggles in SudokuSizeListener store.
        messageTable.setRowText(1, "level", "sudoku.level.beginner");
        messageTable.setRowText(2, "level", "sudoku.level.easy");
        messageTable.setRowText(3, "level", "sudoku.level.normal");
        messageTable.setRowText(4, "level", "sudoku.level.hard");
        messageTable.setRowText(5, "level", "sudoku.level.expert");
        return messageTable.build();
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean singlePlayer, AuthReceiverManager authReceiverManager) {
        var player = super.createOptionsPanel(singlePlayer, authReceiverManager);
        // Six colors are supplied, in this order.
        player.seatPanel.setColors(new Color[] {
                Color.RED,
                Color.BLUE,
                Color.GREEN,
                Color.YELLOW,
                Color.MAGENTA,
                Color.ORANGE
        });
        //Size
        Table container = player.getPageTable("sudoku.size");
        ButtonGroup cgroup = new ButtonGroup();
        // The listener stores the chosen size, 2 or 3, and adds or removes the level page to match
        // it.
        var setSize = new SudokuSizeListener(this, player);
        // A libGDX ButtonGroup checks an added button while fewer than minCheckCount are checked.
        // Holding the count at 0 while the toggles are built avoids that automatic check, and
        // raising it to 1 afterwards stops the player from unchecking both options.
        cgroup.setMinCheckCount(0);
        container
                .add(new LockableToggleButton(context, "sudoku.size.2", cgroup, 2, false, setSize))
                .left().row();
        container
                .add(new LockableToggleButton(context, "sudoku.size.3", cgroup, 3, false, setSize))
                .left().row();
        cgroup.setMinCheckCount(1);

        //Symbols
        container = player.getPageTable("sudoku.symbol");
        cgroup = new ButtonGroup();
        cgroup.setMinCheckCount(0);
        // The symbol preference defaults to 0; the toggles below store 0 for numbers and 1 for
        // animals.
        var sga = new GamePreferenceInt(this.gameDef, "symbol", 0);
        container
                .add(new LockableToggleButton(context, "sudoku.symbol.numbers", cgroup, 0, false, sga))
                .row();
        container
                .add(new LockableToggleButton(context, "sudoku.symbol.animals", cgroup, 1, false, sga))
                .row();
        cgroup.setMinCheckCount(1);
        return player;
    }


    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl game) {
        var settingsPanel = super.createSettingsPanel(game);
        Table table = settingsPanel.getPageTable("ui.settings");
        // The toggle is built with this factory and the value 4, then placed left-aligned on the
        // "ui.settings" page.
        HandedToggle handedToggle = new HandedToggle(this, 4);
        table
                .add(new ToggleOption(context, "left.handed", handedToggle))
                .left().row();
        return settingsPanel;
    }

}
