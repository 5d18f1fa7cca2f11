/*
 * MoveFooter that gives label slot 2 a mahjong remaining-count text and leaves every other slot to
 * the superclass. The count is read from the world of the counter widget and formatted through the
 * game's string table.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import app.game2.GameScreen;
import app.games.WideDealGame;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.MoveFooter;
import app.font.PixelSnapLabel;

public final class MahjongRemainingWidget extends MoveFooter {

    public final GameFactory game;

    public MahjongRemainingWidget(GameFactory game, GameScreen context, AnimatedGroup board, AnimatedGroup counterWidget) {
        this.game = game;
        this.counterWidget = counterWidget;
        // The fields are assigned before the superclass constructor runs, so they are already set
        // if that constructor calls the overridden label methods.
        super(context, board, false);
    }

    public final ZoomControl counterWidget;

    @Override
    public final PixelSnapLabel createLabel(Skin skin, int i) {
        if (i == 2) {
            // Slot 2 starts empty; updateText fills it in later.
            final PixelSnapLabel label = new PixelSnapLabel("", skin);
            return label;
        }
        return super.createLabel(skin, i);
    }

    @Override
    public final void updateText(int id, Actor widget) {
        if (id == 2) {
            // The counter widget must be an AnimatedGroup whose world is a WideDealGame, or these
            // casts throw.
            int remaining = ((WideDealGame) ((AnimatedGroup) counterWidget).world).countRemaining();
            // When none remain, the text is not updated, so the label keeps its previous text.
            if (remaining > 0) {
                String text = game.context.strings.format("mahjong.remaining", remaining);
                ((PixelSnapLabel) widget).setText(text);
            }
        } else {
            super.updateText(id, widget);
        }
    }
}
