/*
 * Registers the Nain Jaune card game with the shared game-screen factory. createGame builds a
 * BearOffSearch state, restored from saved ints when given, and createView wraps it in a
 * NainJauneBoard with a classic card style, drawables, label styles, a shader and the card sounds.
 * The constructor puts a "hide.hand" flag constraint on the game's stored state. The options panel
 * attaches a HandVisibilityToggle to the player list, and the settings panel offers a card
 * selector and a hide-hand toggle on that same key.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.Game;
import app.game.SyncState;
import app.game2.CardStyleClassic;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.BearOffSearch;
import org.welvidex.bgl.ui.games.NainJauneBoard;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.CardSelectButton;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;

import static app.game2.GameAssets.cardShader;
import static app.game2.GameAssets.cardsAtlas;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.flipCardSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.moveCardSound;

public final class NainJauneGame extends GameScreenFactory {

    public NainJauneGame(GameScreen screen) {
        super(screen, "nain.jaune", new GameDefinition(new AssetRequest[]{cardShader, cardsAtlas}, 6),
            new GameDefinition(new AssetRequest[]{fontDistanceShader, cardShader, cardsAtlas, moveCardSound, flipCardSound, errorSound}, 6));
        // The entry is fetched by the same "nain.jaune" key that is passed to super.
        Game prefs = screen.gameState.get("nain.jaune");
        // Reading this field makes sure the board class is initialized.
        int loadMarker = NainJauneBoard.DEFAULT_FLAG;
        // The settings toggle in createSettingsPanel edits this same "hide.hand" key through
        // gameDef.
        prefs.addFlagConstraint("hide.hand", true);
    }

    @Override
    public SyncState createGame(GameSetup gameSetup, int[] data) {
        BearOffSearch core = new BearOffSearch(gameSetup);
        // A null array means a new game. Otherwise the saved ints restore the state.
        if (data != null) {
            core.load(data, false, true, true);
        }
        return core;
    }

    @Override
    public ZoomControl createView(SyncState core) {
        // This cast holds only for state built by createGame above.
        BearOffSearch game = (BearOffSearch) core;
        CardStyleClassic style = new CardStyleClassic(context.batchPool, (TextureAtlas) cardsAtlas.get(context.assets), (ShaderProgram) cardShader.get(context.assets), context.settings);
        // selected is set before updateState, so the refreshed style state already includes it.
        style.selected = true;
        style.updateState();
        // Resolved but not handed to the board.
        context.skin.getDrawable("burn-thin-frame.bw");
        // The factory itself is passed to the board, so the board holds a reference to it.
        NainJauneBoard g = new NainJauneBoard(game,
            style,
            context.skin.getDrawable("dark-gray"),
            context.skin.getDrawable("white"),
            context.skin.get(Label.LabelStyle.class),
            context.skin.getDrawable("burn-thin-frame"),
            this,
            WidgetFactory.createLabeledIcon(context.assets, context.strings, "icon-play", "continue.game"),
            context.skin.newDrawable("shadow", 1.0F, 1.0F, 1.0F, 0.5F), context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class), context.skin.get("russo-32", Label.LabelStyle.class),
            (ShaderProgram) context.assets.get(fontDistanceShader.fileName, fontDistanceShader.type),
            context.sounds, moveCardSound, flipCardSound, errorSound);
        return g;
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean newUser, AuthReceiverManager manager) {
        PlayerSelectPanel panel = super.createOptionsPanel(newUser, manager);
        // The listener is registered on the player list and is also run once right away, so the
        // panel matches the current players before any change.
        HandVisibilityToggle listener = new HandVisibilityToggle(this, panel, 1);
        panel.playerList.listeners.add(listener);
        listener.onSelected(panel.playerList);
        return panel;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl widget) {
        OkButtonWidget pan = super.createSettingsPanel(widget);
        // addDisposable ties the selector's lifetime to the panel. The selector then goes on the
        // ui.settings page, above the hide-hand toggle.
        CardSelectButton selectbg = new CardSelectButton(context, 0, new int[]{1, 3});
        pan.addDisposable(selectbg);
        pan.getPageTable("ui.settings").add(selectbg).left().row();
        pan.getPageTable("ui.settings").add(new ToggleOption(context, "hide.card.hands", new BooleanPreference(gameDef, "hide.hand"))).row();
        return pan;
    }

}
