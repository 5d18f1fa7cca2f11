/*
 * Builds the passe-trappe (hockey) game with a board format chosen from the screen's shape.
 * `createGame` writes the chosen format into the setup options before the state is made, and
 * `createView` reads it back to load the matching board sprites on demand. The widget and options
 * panel turn off thinking markers and limit human players outside debug mode.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntArray;

import com.badlogic.gdx.assets.AssetManager;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.HockeyGame;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import app.gamedef.GameDefinition;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Texture;
import org.welvidex.bgl.ui.games.AbstractGameBoard3;
import org.welvidex.fpack.widgets.TileRowTable;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.games.GameUpdateTask;
import org.welvidex.fpack.widgets.PlayerCountSelector;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.AvatarSelector;

/**
 * Passe Trappe game
 *
 */
public final class PasseTrappeGame extends GameScreenFactory {

    /**
     * These two arrays run in parallel: the value at an index is stored as the "format" option,
     * and that same index selects the board sprites.
     */
    public final int[] formatIndices = new int[] { 0, 1 };
    public final float[] aspectRatios = new float[] { 4f / 3f, 16f / 10f };

    public PasseTrappeGame(GameScreen context) {
        super(context, "passe.trappe",
                new GameDefinition(new AssetRequest[0], 6),
                new GameDefinition(new AssetRequest[]{
                        GameAssets.puckTexture,
                        GameAssets.fontDistanceShader,
                        GameAssets.bassSound,
                        GameAssets.bellSound,
                        GameAssets.errorSound}, 6));

        // Extras are not shown for this game.
        showExtras = false;
    }

    @Override
    public AnimatedGroup createWidget(SyncState game) {
        // The state must be a `HockeyGame`, and the base widget must be an `AbstractGameBoard3`
        // for the update task cast.
        AnimatedGroup agw = super.createWidget(( HockeyGame ) game);

        PlayerPanel pp = new PlayerPanel(context, agw);
        agw.addListener2(new GameUpdateTask(( AbstractGameBoard3 ) agw, pp));
        pp.hideSeatMarkers(false);
        // Thinking display is turned off on the panel and on every seat, and each seat must be a
        // `TileRowTable`.
        pp.thinkingOn = false;

        for (int i = 0; i < pp.seats.size; i++) {
            ((TileRowTable) pp.seats.get(i)).setShowThinking(false);
        }
        return agw;
    }

    @Override
    public SyncState createGame(GameSetup spec, int[] pinnedDominoes) {
        int idx = aspectRatios.length - 1;
        // ratio of the long screen side to the short one picks the board format
        float r = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        if (r < 1.0f) {
            r = 1.0f / r;
        }
        // The loop runs from the last ratio to the first, so the lowest index whose ratio exceeds
        // r wins, and the last index is kept if none does. For example, 800x640 gives r = 1.25 and
        // index 0, while 1920x1080 (or 1080x1920) gives r ≈ 1.78 and index 1.
        for (int i = aspectRatios.length - 1; i >= 0; i--) {
            if (r < aspectRatios[i]) {
                idx = i;
            }
        }
        // The format is stored before the state is created, so `HockeyGame` and later `createView`
        // both see it.
        spec.options.putInteger(formatIndices[idx], "format");

        SyncState game = new HockeyGame(spec);
        if (pinnedDominoes != null) {
            game.load(pinnedDominoes, false, true, true);
        }
        return game;
    }

    @Override
    public ZoomControl createView(SyncState game) {
        HockeyGame me = ( HockeyGame ) game;
        // This maps the stored format value back to its array index; 0 is the value read when no
        // "format" option is set.
        int formatIdx = IntArray.with(formatIndices).indexOf(me.spec.options.getInteger(0, "format"));

        AssetRequest boardRequest = GameAssets.passeTrappeSprites[formatIdx];
        // The format's board sprites are not in the definition's asset list, so they are loaded
        // here, blocking, before use.
        boardRequest.loadBlocking(context.assets);
        AssetManager assets = context.assets;
        AssetRequest textureRequest = GameAssets.puckTexture;
        AssetRequest shaderRequest = GameAssets.fontDistanceShader;

        // The board request is passed to the screen along with the loaded board config.
        return new PasseTrappeScreen(this,
                me,
                context.sounds,
                (WidgetConfig) boardRequest.get(assets),
                context.skin.getRegion("white"),
                new TextureRegion((Texture) assets.get(textureRequest.fileName, textureRequest.type)),
                (ShaderProgram) assets.get(shaderRequest.fileName, shaderRequest.type),
                context.skin.get("russo-32", Label.LabelStyle.class),
                GameAssets.bassSound,
                GameAssets.bellSound,
                GameAssets.errorSound,
                boardRequest);
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean landscape, AuthReceiverManager authManager) {
        PlayerSelectPanel controls = super.createOptionsPanel(landscape, authManager);
        
        // Outside debug mode, only one human may play, and the seat count is reapplied from the
        // count currently selected in the selector.
        if (!context.debugMode) {
            AvatarSelector selector = controls.playerList;
            selector.maxHumans = 1;
            PlayerCountSelector selection = selector.seatCountSelector;
            int[] counts = selection.playerCounts;
            int selected = selection.selectedIndex;
            int count = counts[selected];
            boolean selectedFlag = selection.flags[selected];
            selector.setSeatCount(count);
        }
        // The seat panel mode is reset in both modes.
        controls.seatPanel.resetMode();

        return controls;
    }
}
