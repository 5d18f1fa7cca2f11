/*
 * GoalPanel for the air hockey game that holds one extra asset request for the board, which the
 * superclass never receives. On dispose it runs the superclass disposal and then unloads that
 * request from the owning game's asset manager.
 */
package app.games2;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import app.games.HockeyTable;
import org.welvidex.bgl.ui.games.GoalPanel;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class GameBoardWidget extends GoalPanel {

    public final AirHockeyGame game;

    public GameBoardWidget(AirHockeyGame game, HockeyTable world,
                           SoundManager soundManager, WidgetConfig config,
                           TextureRegion table, ShaderProgram shaderprogram, Label.LabelStyle style, AssetRequest puck, AssetRequest sprites, AssetRequest font, AssetRequest board) {
        // The board request is left out of the superclass arguments and kept in this class's own
        // field.
        super(world, soundManager, config, table, shaderprogram, style, puck, sprites, font);
        this.game = game;
        this.board = board;
    }

    public final AssetRequest board;

    @Override
    public final void dispose() {
        super.dispose();
        // Needs game.context to still be reachable at dispose time, since the asset manager is
        // taken from it.
        board.unload(game.context.assets);
    }
}
