/*
 * Plays the owner's explosion frames at 40 per second after a delay, fades out over the last 10
 * frames, then removes itself and runs the owner's callback.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public final class ScrollingFrameImage extends Image {
    public final BattleshipBoardWidget owner;
    public float elapsed;

    public ScrollingFrameImage(BattleshipBoardWidget owner, float delay) {
        super();
        this.owner = owner;
        // A negative start shows no frame until delay seconds have passed.
        elapsed = -delay;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta * 40;
        var frame = (int) elapsed;
        var owner = this.owner;

        if (frame >= owner.explosions.size) {
            remove();
            owner.callback.run();
        } else if (frame >= 0) {
            setDrawable(owner.explosions.get(frame));
        }
        if (elapsed > 1f * owner.explosions.size - 10) {
            // Alpha falls from 1 to 0 over the last 10 frames; with 30 frames, elapsed 25 gives
            // fade(0.5) = 0.5.
            getColor().a = Interpolation.fade.apply((1f * owner.explosions.size - elapsed) / 10f);
        }
    }
}
