/*
 * Plugs a Chinese checkers game into the shared game-screen factory by building its state, its
 * board view and its setup panels. createGame makes a VariantBoard, restored from saved ints when
 * given, and createView casts that same state back and hands it to a ColorBoardWidget together
 * with sprites, pawn regions, shader, styles and sounds. The options panel adds a color-blind
 * toggle and four mutually exclusive variant buttons that share the "variant" preference, and a
 * SelectionLimiter on the player list then restricts them. The in-game settings panel adds a
 * second color-blind toggle that is bound to the running game's setup.
 */
package app.games2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameScreen;
import app.gamedef.GameDefinition;
import app.games.VariantBoard;
import org.welvidex.bgl.ui.games.ColorBoardWidget;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ToggleOption;

import static app.game2.GameAssets.chineseCheckersSprites;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.pawnAtlas;
import static app.game2.GameAssets.swooshSound;

public final class ChineseCheckersGame extends GameScreenFactory {

    public ChineseCheckersGame(GameScreen screen) {
        // Two asset definitions are passed. The second one lists every asset that createView
        // reads: the sprites, the pawn atlas, the font shader and both sounds.
        super(screen, "chinese.checkers", new GameDefinition(new AssetRequest[]{chineseCheckersSprites, pawnAtlas}, 6),
            new GameDefinition(new AssetRequest[]{chineseCheckersSprites, fontDistanceShader, pawnAtlas, swooshSound, errorSound}, 6));
    }

    @Override
    public SyncState createGame(GameSetup gameSetup, int[] data) {
        VariantBoard core = new VariantBoard(gameSetup);
        // A null array means a new game. Otherwise the saved ints restore the board before it is
        // returned.
        if (data != null) {
            core.load(data, false, true, true);
        }
        return core;
    }

    @Override
    public ZoomControl createView(SyncState core) {
        // This cast holds only for state built by createGame above. Any other SyncState type
        // throws ClassCastException.
        VariantBoard game = (VariantBoard) core;
        // The pawn atlas is looked up three times: once each for the diffuse and specular regions,
        // and once for the region list under "pawn-blind". The two sounds are passed as asset
        // requests, not as loaded objects.
        ColorBoardWidget m = new ColorBoardWidget(game,
            context.sounds,
            (WidgetConfig) chineseCheckersSprites.get(context.assets),
            ((TextureAtlas) pawnAtlas.get(context.assets)).findRegion("pawn-diffuse"),
            ((TextureAtlas) pawnAtlas.get(context.assets)).findRegion("pawn-specular"),
            ((TextureAtlas) pawnAtlas.get(context.assets)).findRegions("pawn-blind"),
            context.skin.get("russo-14-2x", Label.LabelStyle.class),
            (ShaderProgram) fontDistanceShader.get(context.assets),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            swooshSound, errorSound
        );
        return m;
    }

    @Override
    public com.badlogic.gdx.scenes.scene2d.Actor createGameSettings(GameSetup gameSetup) {
        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, gameSetup);
        // The row keys are the variant numbers 0, 2, 3 and 4. No row is given for 1, and the
        // toggle buttons below skip 1 as well.
        builder.setRowText(0, "variant", "chinese.checkers.variant.one.color");
        builder.setRowText(2, "variant", "chinese.checkers.variant.one.color.fifteen");
        builder.setRowText(3, "variant", "chinese.checkers.variant.two.colors");
        builder.setRowText(4, "variant", "chinese.checkers.variant.three.colors");
        return builder.build();
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean newUser, AuthReceiverManager manager) {
        PlayerSelectPanel panel = super.createOptionsPanel(newUser, manager);
        ButtonGroup<LockableToggleButton> group = new ButtonGroup<>();
        // In libGDX, adding a button to a group whose minimum is one checks the first button
        // added. Starting at zero leaves each button's checked state as it comes, and the minimum
        // is raised to one only after all four are placed.
        group.setMinCheckCount(0);
        GamePreferenceInt variant = new GamePreferenceInt(gameDef, "variant");
        // Each button gets the shared group, a variant number that matches the row keys in
        // createGameSettings, and the same "variant" preference.
        LockableToggleButton vone = new LockableToggleButton(context, "chinese.checkers.variant.one.color", group, 0, false, variant);
        LockableToggleButton vfifteen = new LockableToggleButton(context, "chinese.checkers.variant.one.color.fifteen", group, 2, false, variant);
        LockableToggleButton vtwo = new LockableToggleButton(context, "chinese.checkers.variant.two.colors", group, 3, false, variant);
        LockableToggleButton vthree = new LockableToggleButton(context, "chinese.checkers.variant.three.colors", group, 4, false, variant);
        panel.getPaneLabel("game.settings").setText(context.strings.get("rules.variant"));
        Table settings = panel.getPageTable("game.settings");
        // This toggle stores "color.blind" in gameDef.ensureState(), with false as the default.
        // The toggle in createSettingsPanel writes to the running game's setup instead.
        settings.add(new ToggleOption(context, "mastermind.color.blind", new BooleanPreference(gameDef.ensureState(), "color.blind", Boolean.FALSE))).row();
        settings.add(vone).expandX().left().row();
        settings.add(vfifteen).expandX().left().row();
        settings.add(vtwo).expandX().left().row();
        settings.add(vthree).expandX().left().row();
        group.setMinCheckCount(1);

        // The fifteen, two and three buttons come before the group, and the one-color button comes
        // last.
        SelectionLimiter stateful = new SelectionLimiter(vfifteen, vtwo, vthree, group, vone);
        panel.playerList.listeners.add(stateful);
        // Calling onSelected once right away applies the limits to the current player list, before
        // any change fires the listener.
        stateful.onSelected(panel.playerList);

        return panel;
    }

    @Override
    public OkButtonWidget createSettingsPanel(ZoomControl widget) {
        OkButtonWidget pan = super.createSettingsPanel(widget);
        // The cast to AnimatedGroup assumes the widget passed in is one. Its world.setup is the
        // object that holds the preference here.
        pan.getPageTable("ui.settings").add(new ToggleOption(context, "mastermind.color.blind",
            new BooleanPreference(((AnimatedGroup) widget).world.setup, Boolean.FALSE))).row();
        return pan;
    }

}
