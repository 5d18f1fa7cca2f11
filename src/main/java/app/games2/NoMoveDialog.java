/*
 * Reversi board whose stop() shows a notice naming the side to move when that side has no move.
 * The check runs after the base stop(): the active side's flag must be set, and the state's
 * pending changes must reduce to the single pass move. Only then is a panel built from the
 * screen's context, holding a localized message and an OK icon. The panel is rotated to the
 * state's angle and fitted onto the stage.
 */
package app.games2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.font.PixelSnapLabel;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.ScoreBoardState;
import coroutines.util.CoroutineUtilsKt;
import org.welvidex.bgl.ui.games.AbstractGameBoard2;
import org.welvidex.bgl.ui.games.ClickDispatcher;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Reversi board that shows a notice when the side to move has no move.
 */
public final class NoMoveDialog extends AbstractGameBoard2 {
    public static final int STABLE = 0;

    /**
     * Supplies the skin, strings, layout and assets used to build the notice.
     */
    public final ReversiGameScreen screen;

    public NoMoveDialog(ReversiGameScreen screen, ScoreBoardState state, SoundManager sound, WidgetConfig conf, TextureAtlas atlas, Label.LabelStyle defaultFont, com.badlogic.gdx.graphics.glutils.ShaderProgram shader, Drawable backgroundStyle, Label.LabelStyle titleStyle, AssetRequest tableCellPanelDrawable, AssetRequest mechanics, AssetRequest skins) {
        super(state, sound, conf, atlas, defaultFont, shader, backgroundStyle, titleStyle, tableCellPanelDrawable, mechanics, skins);
        this.screen = screen;
    }


    /**
     * The notice currently on screen, or null before the first one; each new notice replaces it.
     */
    public PieceSetChooser dialog;

    /** Requests a frame (non-continuous rendering), as the other boards' callback does; the notice's button runs it. */
    public final Runnable callback = () -> Gdx.graphics.requestRendering();

    @Override
    public final void stop() {
        super.stop();

        var state = (ScoreBoardState) this.state;

        // Only acts when this board's flag matches the active side's mask.
        if (!hasFlag(state.activeMask))
            return;
        
        // The first flush must leave exactly one change, and after the second flush the first
        // change must be the pass move; otherwise no notice appears.
        state.flush();
        if (state.changed.size != 1) return;
        state.flush();
        if(state.changed.first() != state.passMove) return;

        // Removes any earlier notice so only one stays on the stage.
        if (dialog != null) {
            dialog.remove();
        }

        var f = screen.context;
        dialog = new PieceSetChooser(f.skin, null, f.skin.getDrawable("dark-gray"), f.layout);
        // A mask of 1 picks the black message; any other value picks the white one.
        Label titleLAbel = new PixelSnapLabel(f.strings.get(state.activeMask == 1 ? "reversi.black.no.move" : "reversi.white.no.move"), f.skin);
        titleLAbel.setAlignment(Align.center);
        Actor button = WidgetFactory.createIconPanel(f.assets, "icon-ok");
        ((Table) dialog.content).add(titleLAbel).expand().fill().row();
        ((Table) dialog.content).add(button).expandX().center().row();
        button.addListener(new ClickDispatcher(this, 7));
        dialog.showOnStage(getStage());
        // Transform must be enabled for the rotation below to be drawn.
        dialog.setTransform(true);
        dialog.setRotation(CoroutineUtilsKt.rotationDegrees(state));
        // Repositions the rotated panel so its turned bounds stay within the stage.
        CoroutineUtilsKt.fitRotatedToStage(dialog);
    }
}
