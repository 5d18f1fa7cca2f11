/*
 * Click handler for the backgammon match-length stepper; direction 0 steps down and any other
 * value steps up. It reads the current length from the value label's text and moves it to the next
 * allowed length. It then stores the result in the definition's "n.points" option and writes it
 * back to the label and the singular or plural caption. Both arrows' bound flags are refreshed
 * after each step.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.welvidex.fpack.widgets.ShaderToggleButton;

import app.font.PixelSnapLabel;

public final class PointsStepperListener extends ClickListener {

    public final int direction;
    public final BackgammonGame game;
    public final Label valueLabel;
    public final ShaderToggleButton upToggle;
    public final ShaderToggleButton downToggle;
    public final Label caption;

    public PointsStepperListener(BackgammonGame game, PixelSnapLabel valueLabel, ShaderToggleButton upToggle, ShaderToggleButton downToggle, PixelSnapLabel caption, int direction) {
        super();
        this.direction = direction;
        this.game = game;
        this.valueLabel = valueLabel;
        this.upToggle = upToggle;
        this.downToggle = downToggle;
        this.caption = caption;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        switch (direction) {
            case 0 -> {
                game.context.sounds.playClick();
                final Label l = valueLabel;
                // The label text is the only copy of the current value here, so it must always
                // hold a plain integer.
                int v = Integer.parseInt(l.getText().toString());
                // Already at the lowest length: the click sound still plays, but nothing else
                // changes.
                if (v == 1) {
                    break;
                }
                v--;
                // These remaps skip lengths that are not offered, so down steps go 15, 11, 7, 5,
                // 3, 1. For example, 15 becomes 14 and then 11, and 3 becomes 2 and then 1.
                if (v == 14) {
                    v = 11;
                }
                if (v == 10) {
                    v = 7;
                }
                if (v == 6) {
                    v = 5;
                }
                if (v == 4) {
                    v = 3;
                }
                if (v == 2) {
                    v = 1;
                }
                // Flags the up arrow when the value reaches the top length 15, and the down arrow
                // when it reaches the bottom length 1.
                upToggle.forceActive = (v == 15);
                downToggle.forceActive = (v == 1);
                ((app.games.BackgammonGame) game.gameDef).setLevel(v, "n.points");
                l.setText(Integer.toString(v));
                caption.setText(game.context.strings.get(v == 1 ? "backgammon.point" : "backgammon.points"));
            }
            default -> {
                game.context.sounds.playClick();
                final Label l = valueLabel;
                int v = Integer.parseInt(l.getText().toString());
                // Already at the top length, so only the click sound plays.
                if (v == 15) {
                    break;
                }
                v++;
                // Up steps go 1, 3, 5, 7, 11, 15. For example, 7 becomes 8 and then 11, and 11
                // becomes 12 and then 15.
                if (v == 12) {
                    v = 15;
                }
                if (v == 8) {
                    v = 11;
                }
                if (v == 6) {
                    v = 7;
                }
                if (v == 4) {
                    v = 5;
                }
                if (v == 2) {
                    v = 3;
                }
                upToggle.forceActive = (v == 15);
                downToggle.forceActive = (v == 1);
                ((app.games.BackgammonGame) game.gameDef).setLevel(v, "n.points");
                l.setText(Integer.toString(v));
                caption.setText(game.context.strings.get(v == 1 ? "backgammon.point" : "backgammon.points"));
            }
        }
    }

}
