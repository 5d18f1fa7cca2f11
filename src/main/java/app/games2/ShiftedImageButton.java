/*
 * Lockable image button that moves its image to offset 1,1 before every draw, so any position set
 * on the image elsewhere is replaced each time the button is drawn.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;

import app.game2.GameScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import org.welvidex.bgl.ui.widgets.PolygonWidget;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableImageButton;

public final class ShiftedImageButton extends LockableImageButton {

    public ShiftedImageButton(final GameScreen context, final PolygonWidget image, final ButtonGroup group, final int id, final GamePreferenceInt game) {
        super(context, image, group, id, false, game);
    }

    @Override
    public final void draw(final Batch batch, final float parentAlpha) {
        this.getImage().setPosition(1, 1);
        super.draw(batch, parentAlpha);
    }
}
