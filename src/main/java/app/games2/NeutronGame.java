/*
 * Plugs the Neutron board game into the shared game-screen factory. createGame builds a GridBoard,
 * restored from saved ints when given, and createView picks the 5x5 or 7x7 sprites from that
 * board's size and builds a BoardWidget2 with pawn regions, drawables, a shader and sounds. Board
 * size is the one game setting: createGameSettings labels rows 5 and 7, and the options panel
 * offers two exclusive buttons bound to the "size" preference. createWidget adds a PlayerPanel on
 * top of the base widget.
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
import app.games.GridBoard;
import org.welvidex.bgl.ui.games.BoardWidget2;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

import static app.game2.GameAssets.bassSound;
import static app.game2.GameAssets.board5x5Sprites;
import static app.game2.GameAssets.board7x7Sprites;
import static app.game2.GameAssets.errorSound;
import static app.game2.GameAssets.fontDistanceShader;
import static app.game2.GameAssets.reversiAtlas;

public final class NeutronGame extends GameScreenFactory {

    public NeutronGame(GameScreen screen) {
        // The first definition requests no assets. The second lists both sprite sets, because
        // createView chooses between them at runtime.
        super(screen, "neutron", new GameDefinition(new AssetRequest[0], 6),
            new GameDefinition(new AssetRequest[]{
                board5x5Sprites, board7x7Sprites, reversiAtlas,
                bassSound, errorSound, fontDistanceShader}, 6));
    }

    @Override
    public SyncState createGame(GameSetup gameSetup, int[] data) {
        GridBoard core = new GridBoard(gameSetup);
        // A null array means a new game. Otherwise the saved ints restore the grid.
        if (data != null) {
            core.load(data, false, true, true);
        }
        return core;
    }

    @Override
    public ZoomControl createView(SyncState core) {
        // This cast holds only for state built by createGame above.
        GridBoard game = (GridBoard) core;
        BoardWidget2 m = new BoardWidget2(game,
            context.sounds,
            (WidgetConfig) (game.size == 5 ? board5x5Sprites.get(context.assets) : board7x7Sprites.get(context.assets)),
            ((TextureAtlas) reversiAtlas.get(context.assets)).findRegion("pawn", 1),
            ((TextureAtlas) reversiAtlas.get(context.assets)).findRegion("pawn", 31),
            (com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable) context.skin.getDrawable("dot"),
            (com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable) context.skin.getDrawable("particle-star"),
            context.skin.get("russo-14-2x", Label.LabelStyle.class),
            (ShaderProgram) fontDistanceShader.get(context.assets),
            context.skin.getDrawable("black-mini-frame"),
            context.skin.get("default-black", Label.LabelStyle.class),
            bassSound, errorSound);
        return m;
    }

    @Override
    public com.badlogic.gdx.scenes.scene2d.Actor createGameSettings(GameSetup gameSetup) {
        MessageTableBuilder builder = new MessageTableBuilder(context.skin, context.strings, gameSetup);
        // The row keys are the board sizes 5 and 7, which match the button values below and the
        // check in createView.
        builder.setRowText(5, "size", "neutron.size.5");
        builder.setRowText(7, "size", "neutron.size.7");
        return builder.build();
    }

    @Override
    public PlayerSelectPanel createOptionsPanel(boolean newUser, AuthReceiverManager manager) {
        PlayerSelectPanel panel = super.createOptionsPanel(newUser, manager);
        // The seat panel is reset before the size buttons go onto the game.settings page.
        panel.seatPanel.resetMode();
        Table settings = panel.getPageTable("game.settings");

        ButtonGroup<LockableToggleButton> group = new ButtonGroup<LockableToggleButton>();
        // A zero minimum keeps the group from checking a button on its own while buttons are
        // added. It is raised to one after both are placed.
        group.setMinCheckCount(0);

        GamePreferenceInt size = new GamePreferenceInt(gameDef, "size");
        // The button named thirteen carries size 5 and the one named nine carries size 7. Both
        // write the shared "size" preference.
        LockableToggleButton thirteen = new LockableToggleButton(context, "neutron.size.5", group, 5, false, size);
        settings.add(thirteen).row();
        LockableToggleButton nine = new LockableToggleButton(context, "neutron.size.7", group, 7, false, size);
        settings.add(nine).row();

        group.setMinCheckCount(1);
        return panel;
    }

    @Override
    public AnimatedGroup createWidget(SyncState core) {
        // The PlayerPanel is built against the returned widget, and no reference to it is kept
        // here.
        AnimatedGroup m = super.createWidget((GridBoard) core);
        new PlayerPanel(context, m);
        return m;
    }

}
