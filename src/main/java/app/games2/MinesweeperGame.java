/*
 * Supplies the minesweeper screen. Three parallel preset arrays define beginner, intermediate and
 * expert boards. The options panel lets the player pick a preset and toggle fast start, and
 * SizePresetSetting writes the chosen preset into the game variables width, height and n.mines.
 * createGame restores a MinesweeperGame2 from optional saved data, and createView wraps it in a
 * TrainBoard built from minesweeper and battleship atlas art. createSetupWidget may play a random
 * opening move before the game is shown.
 */
package app.games2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.MinesweeperGame2;
import app.games.Explorer;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.bgl.ui.games.AbstractExplosionBoard;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class MinesweeperGame extends GameScreenFactory {

    /**
     * Index i of widths, heights, mineCounts and presetKeys describes one preset: 0 is 9x9 with 10
     * mines, 1 is 16x16 with 40, and 2 is 22x22 with 99. The four arrays must keep the same length
     * and order.
     */
    public final int[] widths = new int[]{9, 16, 22};
    public final int[] heights = new int[]{9, 16, 22};
    public final int[] mineCounts = new int[]{10, 40, 99};

    public final String[] presetKeys = new String[]{
        "minesweeper.beginer", "minesweeper.intermediate", "minesweeper.expert"
    };

    public MinesweeperGame(GameScreen context) {
        super(context, "minesweeper",
            new GameDefinition(new AssetRequest[]{}, 6),
            new GameDefinition(new AssetRequest[]{
                GameAssets.fontDistanceShader,
                GameAssets.minesweeperAtlas,
                GameAssets.battleshipAtlas,
                GameAssets.swooshSound,
                GameAssets.explosionSound,
                GameAssets.clickSound,
                GameAssets.errorSound,
            }, 6)
        );
    }

    @Override
    public final AnimatedGroup createWidget(SyncState world) {
        AnimatedGroup panel = super.createWidget((MinesweeperGame2) world);
        Rectangle buttonSize = new Rectangle(16, 64, 32, 80);
        panel.layout.setViewBounds(2, buttonSize);
        return panel;
    }

    @Override
    public final SyncState createGame(GameSetup setup, int[] data) {
        final MinesweeperGame2 board = new MinesweeperGame2(setup);
        // Null data means a new board; otherwise the saved ints are loaded into it.
        if (data != null) {
            board.load(data, false, true, true);
        }
        return board;
    }

    @Override
    public final ZoomControl createView(SyncState game) {
        // Every sprite comes from the minesweeper atlas. It is fetched once through the request's
        // get and otherwise by its file name and type from the asset manager. The battleship atlas
        // is passed whole.
        return new TrainBoard(this, (MinesweeperGame2) game,
            context.sounds,
            new SpriteDrawable(((TextureAtlas) GameAssets.minesweeperAtlas.get(context.assets)).createSprite("clear-sea")),
            new SpriteDrawable(((TextureAtlas) context.assets.get(GameAssets.minesweeperAtlas.fileName, GameAssets.minesweeperAtlas.type)).createSprite("sea")),
            new SpriteDrawable(((TextureAtlas) context.assets.get(GameAssets.minesweeperAtlas.fileName, GameAssets.minesweeperAtlas.type)).createSprite("red-flag")),
            new SpriteDrawable(((TextureAtlas) context.assets.get(GameAssets.minesweeperAtlas.fileName, GameAssets.minesweeperAtlas.type)).createSprite("sea-mine")),
            new SpriteDrawable(((TextureAtlas) context.assets.get(GameAssets.minesweeperAtlas.fileName, GameAssets.minesweeperAtlas.type)).createSprite("shovel")),
            context.skin.getDrawable("white"),
            (TextureAtlas) context.assets.get(GameAssets.battleshipAtlas.fileName, GameAssets.battleshipAtlas.type),
            context.skin.get("russo-32", Label.LabelStyle.class),
            context.skin.get("russo-14", Label.LabelStyle.class),
            (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
            GameAssets.explosionSound,
            GameAssets.clickSound,
            GameAssets.swooshSound,
            GameAssets.errorSound
        );
    }

    @Override
    public final WidgetGroup createSetupWidget(GameSetup setup) {
        // Fast start applies only with more than one seat and when the "fast.start" option is on,
        // which it is by default.
        if (setup.seats.size > 1 && setup.options.getBoolean("fast.start", true)) {
            AbstractExplosionBoard root = (AbstractExplosionBoard) super.createSetupWidget(setup);
            MinesweeperGame2 game = (MinesweeperGame2) root.world;
            Explorer action = game.flagExplorer;
            // MathUtils.random(n) includes n, so the opening cell lies in 0..width-1 by
            // 0..height-1. For a 9x9 board, each coordinate is 0 to 8.
            int move = action.withValue(MathUtils.random(game.width - 1), MathUtils.random(game.height - 1));
            game.applyMove(move);
            // Set only on the fast-start path; the other path returns the base widget untouched.
            root.paused2 = true;
            return root;
        } else {
            return super.createSetupWidget(setup);
        }
    }

    @Override
    public final Actor createGameSettings(GameSetup setup) {
        MessageTableBuilder table = new MessageTableBuilder(context.skin, context.strings, setup);

        // A missing option reads as 0, which matches no preset.
        int currentWidth = setup.options.getInteger(0, "width");
        int currentHeight = setup.options.getInteger(0, "height");
        int currentMines = setup.options.getInteger(0, "n.mines");

        // A header is added only when all three values equal one preset, so a custom size gets no
        // header.
        for (int i = 0; i < 3; i++) {
            if (currentWidth == widths[i] && currentHeight == heights[i] && currentMines == mineCounts[i]) {
                table.addHeader(context.strings.get(presetKeys[i]));
            }
        }

        table.addRow("fast.start", "minesweeper.fast.start");
        return table.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(boolean isModal, AuthReceiverManager auth) {
        PlayerSelectPanel panel = super.createOptionsPanel(isModal, auth);

        Table pagedTable = panel.getPageTable("game.settings");
        ButtonGroup radioButtons = new ButtonGroup();
        SizePresetSetting tree = new SizePresetSetting(this);

        // The minimum check count is 0 while the three buttons are created and 1 afterwards. The
        // group forces no check while being built, but keeps one preset checked once built.
        radioButtons.setMinCheckCount(0);
        for (int i = 0; i < 3; i++) {
            // Each button carries its preset index i and shares the SizePresetSetting, which maps
            // that index to the three game variables.
            pagedTable.add(new LockableToggleButton(context, presetKeys[i], radioButtons, i, false, tree)).row();
        }
        radioButtons.setMinCheckCount(1);

        // A 2-pixel white rule separates the presets from the fast-start toggle.
        pagedTable.add(new Image(context.skin.getDrawable("white"))).height(2).fill().expandX().pad(2, 0, 2, 0).row();
        pagedTable.add(new ToggleOption(context, "minesweeper.fast.start", new BooleanPreference(gameDef, "fast.start"))).row();

        return panel;
    }

    @Override
    public final OkButtonWidget createSettingsPanel(ZoomControl view) {
        OkButtonWidget panel = super.createSettingsPanel(view);
        // Unlike the game options, this toggle goes on the "ui.settings" page.
        Table pagedTable = panel.getPageTable("ui.settings");
        HandedToggle tree = new HandedToggle(this, 2);
        pagedTable.add(new ToggleOption(context, "left.handed", tree)).left().row();
        return panel;
    }
}
