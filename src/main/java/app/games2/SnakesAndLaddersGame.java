/*
 * Builds the snakes-and-ladders screen, its board-choosing options page and its panels. The
 * "board" option is an index into snakesAndLaddersSprites that picks the sprite set. createView
 * loads only that set before building the board widget, while createOptionsPanel loads every set
 * so it can draw a preview button for each. createGame always produces a PyramidGame3, which
 * createView casts back. Dice rolls on the screen are reported to the shared statistics listener.
 */
package app.games2;

import static app.game2.GameAssets.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.gamedef.GameDefinition;
import app.games.PyramidGame3;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import org.welvidex.bgl.ui.games.SnakeNLaddersScreen;
import org.welvidex.bgl.ui.games.TypedImage;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDiceButton;

public final class SnakesAndLaddersGame extends GameScreenFactory {

    public SnakesAndLaddersGame(GameScreen gameScreen) {
        super(gameScreen, "snakes.n.ladders", new GameDefinition(new AssetRequest[0], 6),
                new GameDefinition(new AssetRequest[]{
                        draughtsAtlas, diceTexture, dice6Model, fontDistanceShader,
                        swooshSound, diceRollSound,
                        bonusSound, malusSound, errorSound
                }, 6));
    }

    @Override
    public SyncState createGame(GameSetup setup, int[] flatState) {
        // A null flat state starts a new game; otherwise the saved array is loaded into it.
        SyncState g = new PyramidGame3(setup);
        if (flatState != null) {
            g.load(flatState, false, true, true);
        }
        return g;
    }

    @Override
    public ZoomControl createView(SyncState game) {
        PyramidGame3 g = (PyramidGame3) game;
        final int boardSize = g.spec.options.getInteger(0, "board");
        // A blocking load of the chosen board's sprites is needed because the get calls below
        // require the set to be loaded already.
        snakesAndLaddersSprites[boardSize]
                .loadBlocking(context.assets);
        final GameSettings c = context.settings;
        // Besides the sprite config from the set loaded above, the widget also receives the board
        // index itself.
        SnakeNLaddersScreen s = new LudoGameWidget(this, g,
                context.sounds,
                (WidgetConfig) snakesAndLaddersSprites[boardSize].get(context.assets),
                ((TextureAtlas) context.assets.get(draughtsAtlas.fileName, draughtsAtlas.type)).findRegion("draught-white"),
                context.skin.get("russo-14-2x", LabelStyle.class),
                (com.badlogic.gdx.graphics.glutils.ShaderProgram) context.assets.get(fontDistanceShader.fileName, fontDistanceShader.type),
                context.skin.getDrawable("black-mini-frame"),
                context.skin.get("default-black", LabelStyle.class),
                swooshSound, bonusSound, malusSound, errorSound, diceRollSound,
                context.strings.get("roll.dice.fling"),
                context.skin.getDrawable("hand"),
                context.skin.get("default", LabelStyle.class),
                context.diceSkins.palettes[c.diceFaces[1]], boardSize);
        s.diceRoller.addRollListener(c.statsListener);
        return s;
    }

    @Override
    public Actor createGameSettings(GameSetup setup) {
        final int boardSize = setup.options.getInteger(0, "board");
        // The setup summary is built from the selected board index.
        return new GameIconTable(context.assets, boardSize);
    }


    @Override
    public PlayerSelectPanel createOptionsPanel(boolean savedGame, AuthReceiverManager authManager) {
        // Every board's sprites are loaded up front because each preview button below reads its
        // set's config.
        for (int i = 0; i < snakesAndLaddersSprites.length; i++) {
            snakesAndLaddersSprites[i].loadBlocking(context.assets);
        }

        final DisposingGameWidget uis = new DisposingGameWidget(this, context,
                (app.games.SnakesAndLaddersGame) gameDef, savedGame, authManager, 3);

        final ButtonGroup<ShiftedImageButton> rg = new ButtonGroup<ShiftedImageButton>();
        // With a minimum of zero, no button needs to be checked while buttons are added. The
        // minimum is raised to 1 afterwards, so once a board is selected the group does not allow
        // the last one to be unchecked.
        rg.setMinCheckCount(0);
        // Binds the buttons to the definition's "board" option, so the button at index i stands
        // for board i.
        GamePreferenceInt state = new GamePreferenceInt(gameDef, "board");
        Table t2 = uis.getPageTable("snakes.n.ladders.select.board");

        // Star count for each board index. The array needs one entry per sprite set, or the loop
        // below reads past its end.
        int[] stars = new int[]{1, 2, 2, 3};
        for (int i = 0; i < snakesAndLaddersSprites.length; i++) {
            final WidgetConfig cfg = (WidgetConfig) snakesAndLaddersSprites[i].get(context.assets);
            final ShiftedImageButton sw = new ShiftedImageButton(context, new PolygonWidget(cfg), rg, i, state);
            sw.getImage().setOrigin(0, 0);
            // Fits the board's longer side into 198 pixels; for example, a 990 by 660 board gets
            // scale 0.2. The image sits one pixel in from the edge of its 200-pixel cell.
            final float scale = 198f /
                    Math.max(cfg.width, cfg.height);
            sw.getImage().setScale(scale);
            sw.getImage().setSize(198f, 198f);
            sw.getImage().setPosition(1, 1);
            // stars
            for (int u = 0; u < stars[i]; u++) {
                Drawable sd = context.skin.getDrawable("star-gold");
                Actor img = new Image(sd);
                img.setSize(32, 32);
                img.setOrigin(Align.center);
                // Stars are 32 pixels, anchored by their bottom-right corner 14 pixels up and
                // stepped 40 pixels to the left. Their x is 186, 146 and 106 for the first three.
                img.setPosition(186 - u * 40, 14, Align.bottomRight);
                // Each star turns one full clockwise rotation every two seconds, without end.
                img.addAction(
                        Actions.forever(Actions.rotateBy(-360, 2))
                );
                sw.addActor(img);
            }
            t2.add(sw).size(200).pad(5);
            // Ends the row after each odd index, so boards are laid out two per row; four boards
            // form a two-by-two grid.
            if ((i & 1) == 1) {
                t2.row();
            }
        }
        rg.setMinCheckCount(1);

        // Added as a free actor rather than a cell, so it sits over the table without shifting the
        // grid.
        TypedImage ib2 = new TypedImage(context.skin, rg);
        t2.addActor(ib2);

        return uis;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl w) {
        // In-game settings add only the dice-face selector to the base page.
        OkButtonWidget uis = super.createSettingsPanel(w);
        Table lt = uis.getPageTable("ui.settings");
        lt.add(new SelectDiceButton(context)).left().row();
        return uis;
    }

    @Override
    public BottomBar createStatsPanel() {
        BottomBar wp = super.createStatsPanel();
        // Adds dice statistics to the base stats panel.
        wp.buildDiceStats();
        return wp;
    }

}
