/*
 * Builds the domino game's match state, its table view and its settings widgets for the shared
 * game screen factory. The constructor registers two asset definitions and a hide-hand flag
 * constraint. `createGame` makes the state, `createView` wraps it in a `DominoScreen` drawn with a
 * skin built from two atlases, and the option and settings panels add variant and hide-hand
 * toggles bound to stored preferences.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import future.TaggedValue;
import com.badlogic.gdx.assets.AssetManager;
import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.Game;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.DominoSkin;
import app.game2.GameAssets;
import app.game2.GameScreen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.gamedef.GameDefinition;
import org.welvidex.bgl.ui.games.DominoScreen;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BackgroundSwitcher;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectDominoButton;
import org.welvidex.fpack.widgets.ToggleOption;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Screen factory for the domino game.
 *
 */
public final class DominoGame extends GameScreenFactory {


    /**
     * The first definition requests no assets, and the second requests the domino atlas and two
     * sounds. `createView` reads those assets, so they must be loaded before it runs.
     */
    public DominoGame(GameScreen context) {
        super(context,
            "domino",
            new GameDefinition(new AssetRequest[0], 6),
            new GameDefinition(new AssetRequest[]{GameAssets.dominoAtlas, GameAssets.swooshSound, GameAssets.errorSound}, 6));

        Game config = context.gameState.get("domino");
        int initialIndex = DominoScreen.INITIAL_INDEX;
        // Puts a flag constraint on "hide.hand" in the game state stored under "domino".
        config.addFlagConstraint("hide.hand", true);
    }

    /**
     * When pinned values are given, the new state is loaded from them.
     */
    @Override
    public final SyncState createGame(GameSetup spec, int[] pinnedDominoes) {
        SyncState game = new app.games.DominoGame(spec);
        // Without pinned dominoes the match starts from the state app.games.DominoGame builds from the
        // setup alone.
        if (pinnedDominoes != null) game.load(pinnedDominoes, false, true, true);
        return game;
    }

    /**
     * The state must be an `app.games.DominoGame`, or the cast throws. The domino skin combines
     * the domino atlas with the shared UI atlas, which is read from the asset manager by file name
     * and type.
     */
    @Override
    public final ZoomControl createView(SyncState game) {
        app.games.DominoGame me = ( app.games.DominoGame ) game;
        AssetManager assets = context.assets;
        TextureAtlas dominoAtlas = (TextureAtlas) GameAssets.dominoAtlas.get(assets);
        AssetRequest uiAtlas = GameAssets.uiAtlas;
        DominoSkin dominoSkin = new DominoSkin(context.batchPool,
            context.settings,
            dominoAtlas,
            (TextureAtlas) assets.get(uiAtlas.fileName, uiAtlas.type));
        TaggedValue passAction = new TaggedValue(this, dominoSkin, 4);

        final Table passButton = WidgetFactory.createLabeledIcon(assets,
            context.strings,
            "icon-play",
            "continue.game");
        // Packing gives the labeled icon its preferred size before the screen lays it out.
        passButton.pack();
        // The shadow drawable is a copy of "shadow" tinted white at half alpha; the pass action
        // and button are handed to the screen together.
        DominoScreen w = new DominoScreen(me,
            dominoSkin,
            context.skin.getDrawable("dark-gray"),
            context.skin.getDrawable("white"),
            context.skin.get(Label.LabelStyle.class),
            context.skin.getDrawable("burn-thin-frame"),
            context.skin.getDrawable("burn-thin-frame.bw"),
            context.skin.newDrawable("shadow", 1.0f, 1.0f, 1.0f, 0.5f),
            context.skin.getDrawable("crown"),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            passAction,
            passButton,
            context.sounds,
            GameAssets.swooshSound,
            GameAssets.errorSound);

        return w;
    }

    @Override
    public Actor createExtras() {
        // The cast requires the base factory to return a `BackgroundSwitcher`.
        final BackgroundSwitcher switcher = ( BackgroundSwitcher ) super.createExtras();
        // The background is shown at half zoom.
        switcher.zoom=.5f;
        return switcher;
    }

    /**
     * Rows 0 to 2 give the text for variant values 0, 1 and 2, matching the toggle values in the
     * options panel.
     */
    @Override
    public final Actor createGameSettings(final GameSetup p) {
        MessageTableBuilder mb = new MessageTableBuilder(context.skin, context.strings, p);
        mb.setRowText(0, "variant", "domino.variant.double.six.draw");
        mb.setRowText(1, "variant", "domino.variant.double.six.block");
        mb.setRowText(2, "variant", "domino.variant.muggins");
        return mb.build();
    }

    @Override
    public final PlayerSelectPanel createOptionsPanel(final boolean landscape, AuthReceiverManager authManager) {
        PlayerSelectPanel controls = super.createOptionsPanel(landscape, authManager);
        final Table dominoTable = controls.getPageTable("game.settings");
        final ButtonGroup dbg = new ButtonGroup();
        final GamePreferenceInt dp = new GamePreferenceInt(gameDef, "variant");

        // The minimum check count is 0 while buttons are added, so the group does not force a
        // check onto the first button; the stored variant then decides which one is on.
        dbg.setMinCheckCount(0);
        dominoTable.add(new LockableToggleButton(context, "domino.variant.double.six.draw", dbg, 0, false, dp)).expandX().left().row();
        dominoTable.add(new LockableToggleButton(context, "domino.variant.double.six.block", dbg, 1, false, dp)).expandX().left().row();
        dominoTable.add(new LockableToggleButton(context, "domino.variant.muggins", dbg, 2, false, dp)).expandX().left().row();
        // From here on, at least one variant stays checked.
        dbg.setMinCheckCount(1);
        // A one-pixel line from the white drawable separates the variant toggles from the hide
        // option.
        final Image seperator = new Image(context.skin.getDrawable("white"));
        // This toggle binds "hide.hand" in the state returned by `ensureState()`. The settings
        // panel binds the same key on the definition itself.
        final ToggleOption hideDominoesOp = new ToggleOption(context,
            "hide.dominoes",
            new BooleanPreference(gameDef.ensureState(), "hide.hand", null));
        dominoTable.add(seperator).fill().expandX().height(1f).padTop(2).row();
        dominoTable.add(hideDominoesOp).row();

        // The separator, the toggle and their table go to a `MultiSelectVisibility`, which is both
        // added to the player list's listeners and attached to that list.
        MultiSelectVisibility dominoesSettingsVisibility = new MultiSelectVisibility(seperator, hideDominoesOp, dominoTable);
        controls.playerList.listeners.add(dominoesSettingsVisibility);
        dominoesSettingsVisibility.attach(controls.playerList);
        return controls;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl actor) {
        OkButtonWidget controls = super.createSettingsPanel(actor);
        // The domino selector is registered with the panel as a disposable, so the panel disposes
        // it.
        final SelectDominoButton sds = new SelectDominoButton(context);

        controls.addDisposable(sds);
        controls.getPageTable("ui.settings").add(sds).left().row();
        controls.getPageTable("ui.settings").add(new ToggleOption(context, "hide.dominoes", new BooleanPreference(gameDef, "hide.hand"))).row();
        return controls;
    }
}
