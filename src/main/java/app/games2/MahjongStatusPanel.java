/*
 * Footer for Mahjong that gives the label of kind 2 a plain text label showing the board's
 * countRemaining value, and leaves every other kind to MoveFooter.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.games.MahjongBoard;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.MoveFooter;

public final class MahjongStatusPanel extends MoveFooter {
    public final MahjongGame owner;
    public final ZoomControl gameView;

    public MahjongStatusPanel(MahjongGame owner, GameScreen context, AnimatedGroup gameUi, AnimatedGroup gameView) {
        this.owner = owner;
        // owner and gameView are assigned before super(...) runs, so overridden methods reached
        // during that call already see them.
        this.gameView = gameView;
        super(context, gameUi, false);
    }

    @Override
    public final PixelSnapLabel createLabel(Skin skin, int kind) {
        if (kind != 2) {
            return super.createLabel(skin, kind);
        }
        return new PixelSnapLabel("", skin);
    }

    @Override
    public final void updateText(int kind, Actor label) {
        if (kind == 2) {
            // gameView must be an AnimatedGroup whose world is a MahjongBoard. When the count
            // reaches zero the label is not updated, so it keeps its last text.
            int visible = ((MahjongBoard) ((AnimatedGroup) this.gameView).world).countRemaining();
            if (visible > 0) {
                ((PixelSnapLabel) label).setText(this.owner.context.strings.format("mahjong.remaining", visible));
            }
        } else {
            super.updateText(kind, label);
        }
    }
}
