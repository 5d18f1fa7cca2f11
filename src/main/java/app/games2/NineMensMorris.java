package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.KlotskiBoard;
import org.welvidex.bgl.ui.games.LevelMapWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;

/**
 * Screen factory for "nine.mens.morris": a KlotskiBoard (the 24-point mill board) shown on a
 * LevelMapWidget. The definition fixes the variant, so no option is offered here.
 */
public final class NineMensMorris extends GameScreenFactory {

    public NineMensMorris(GameScreen context) {
        // The second definition lists every asset createView fetches.
        super(context, "nine.mens.morris",
            new GameDefinition(new AssetRequest[]{}, 6),
            new GameDefinition(new AssetRequest[]{
                GameAssets.nineMensMorrisSprites,
                GameAssets.bassSound,
                GameAssets.errorSound,
                GameAssets.reversiAtlas,
                GameAssets.fontDistanceShader,
            }, 6));
    }

    @Override
    public SyncState createGame(GameSetup setup, int[] data) {
        KlotskiBoard board = new KlotskiBoard(setup);
        // Null data starts a fresh game; otherwise the board is restored from the saved ints.
        if (data != null) {
            board.load(data, false, true, true);
        }
        return board;
    }

    @Override
    public ZoomControl createView(SyncState world) {
        // Holds only for states built by createGame.
        KlotskiBoard board = (KlotskiBoard) world;
        Skin skin = context.skin;
        // Plain men from the reversi atlas: its pawn frames are 256 wide, centred on the reversi,
        // backgammon and bagh squares, while this layout places men 64 wide.
        return new LevelMapWidget(board,
            context.sounds,
            (WidgetConfig) GameAssets.nineMensMorrisSprites.get(context.assets),
            ((TextureAtlas) GameAssets.reversiAtlas.get(context.assets)).findRegion("white"),
            ((TextureAtlas) GameAssets.reversiAtlas.get(context.assets)).findRegion("black"),
            skin.get("russo-14-2x", Label.LabelStyle.class),
            (ShaderProgram) GameAssets.fontDistanceShader.get(context.assets),
            skin.getDrawable("black-mini-frame"),
            skin.get("default-black", Label.LabelStyle.class),
            GameAssets.bassSound,
            GameAssets.errorSound);
    }
}
