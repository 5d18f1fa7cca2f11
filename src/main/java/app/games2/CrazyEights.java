/*
 * Builds the crazy eights game state and its view for the framework's screen factory. createGame
 * makes a fresh CardAttackPlayer or restores one from saved ints, and createView takes that same
 * state and wraps it in a CrazyEightsScreen. createView fetches the card atlas and both shaders
 * through context.assets, and all of them are listed in the second definition.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.CardStyleClassic;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.CardAttackPlayer;
import org.welvidex.bgl.ui.games.CrazyEightsScreen;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.WidgetFactory;

import static app.game2.GameAssets.cardShader;
import static app.game2.GameAssets.cardsAtlas;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.flipCardSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.moveCardSound;

/**
 * Screen factory for "crazy.eights": a CardAttackPlayer shown on a CrazyEightsScreen. The first
 * definition loads the card shader and atlas, the second adds the font shader and the sounds.
 */
public final class CrazyEights extends GameScreenFactory {

    public CrazyEights(GameScreen context) {
        // This list covers every asset createView uses: the shaders and the atlas are fetched as
        // loaded objects, while the three sounds are handed to the screen as requests.
        super(context, "crazy.eights", new GameDefinition(new AssetRequest[]{cardShader, cardsAtlas}, 6),
            new GameDefinition(new AssetRequest[]{fontDistanceShader, cardShader, cardsAtlas, moveCardSound, flipCardSound, errorSound}, 6));
    }

    @Override
    public SyncState createGame(GameSetup setup, int[] data) {
        CardAttackPlayer game = new CardAttackPlayer(setup);
        // A null data array starts a fresh deal; otherwise the saved ints are loaded.
        if (data != null) {
            game.load(data, false, true, true);
        }
        return game;
    }

    @Override
    public ZoomControl createView(SyncState state) {
        // Holds only for states built by createGame.
        CardAttackPlayer game = (CardAttackPlayer) state;
        // A new card style is built on each createView call from the loaded atlas and shader, and
        // it shares context.batchPool and context.settings with the rest of the screen.
        CardStyleClassic style = new CardStyleClassic(context.batchPool, (TextureAtlas) cardsAtlas.get(context.assets), (ShaderProgram) cardShader.get(context.assets), context.settings);
        // The sounds go in as asset requests alongside context.sounds, which plays them. The
        // shadow drawable is a new copy tinted white at half alpha, so each view gets its own
        // instance.
        return new CrazyEightsScreen(game,
            style,
            context.skin.getDrawable("dark-gray"),
            context.skin.getRegion("white"),
            context.skin.getDrawable("dot"),
            context.skin.get(Label.LabelStyle.class),
            context.skin.getDrawable("burn-thin-frame"),
            context.skin.newDrawable("shadow", 1f, 1f, 1f, 0.5f),
            context.skin.getDrawable("hand"),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            WidgetFactory.createLocalizedIconWithCaption(context.assets, context.strings, "icon-play", "continue.game"),
            context.skin.get("russo-32", Label.LabelStyle.class),
            (ShaderProgram) fontDistanceShader.get(context.assets),
            context.sounds, moveCardSound, flipCardSound, errorSound);
    }
}
