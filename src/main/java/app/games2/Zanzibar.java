package app.games2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.PyramidGame2;
import org.welvidex.bgl.ui.games.ZanzibarWidget;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Screen factory for "zanzibar": a PyramidGame2 (three dice) shown on a ZanzibarWidget. The first
 * definition requests no assets; the second lists the dice, board, texture and sound assets the
 * widget takes.
 */
public final class Zanzibar extends GameScreenFactory {

    public Zanzibar(GameScreen context) {
        super(context, "zanzibar",
            new GameDefinition(new AssetRequest[0], 6),
            new GameDefinition(new AssetRequest[]{
                GameAssets.fontDistanceShader,
                GameAssets.diceBoardModel,
                GameAssets.blackCherryTexture,
                GameAssets.diceRollerBackTexture,
                GameAssets.diceTexture,
                GameAssets.dice6Model,
                GameAssets.diceRollSound,
                GameAssets.errorSound}, 6));
        // As for the other dice games, the extras are turned off.
        showExtras = false;
    }

    @Override
    public SyncState createGame(GameSetup setup, int[] data) {
        PyramidGame2 game = new PyramidGame2(setup);
        // Null data starts a fresh game; otherwise the saved ints are loaded.
        if (data != null) {
            game.load(data, false, true, true);
        }
        return game;
    }

    @Override
    public ZoomControl createView(SyncState state) {
        // Holds only for states built by createGame.
        PyramidGame2 game = (PyramidGame2) state;
        Table continueTable = WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-play", "continue.game");
        continueTable.pack();
        // The dice style is the one chosen in the settings, as in yahtzee and shut the box.
        return new ZanzibarWidget(game,
            context.sounds,
            context.skin.get("russo-14", Label.LabelStyle.class),
            context.skin.get("russo-32", Label.LabelStyle.class),
            (ShaderProgram) context.assets.get(GameAssets.fontDistanceShader.fileName, GameAssets.fontDistanceShader.type),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            GameAssets.errorSound,
            context.assets,
            GameAssets.diceBoardModel,
            GameAssets.blackCherryTexture,
            GameAssets.diceRollerBackTexture,
            GameAssets.diceRollSound,
            context.strings.get("roll.dice.fling"),
            (TextureRegionDrawable) context.skin.getDrawable("white"),
            context.skin.getDrawable("hand"),
            context.skin.get("default", Label.LabelStyle.class),
            context.skin.getDrawable("burn-thin-frame"),
            continueTable,
            WidgetFactory.createIconPanel(context.assets, "icon-ok"),
            WidgetFactory.createIconPanel(context.assets, "icon-play"),
            context.diceSkins.palettes[context.settings.diceFaces[1]]);
    }
}
