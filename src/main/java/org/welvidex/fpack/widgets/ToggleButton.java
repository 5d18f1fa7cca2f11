/*
 * HintWidget that alternates between two animations, chosen by the parity of phase.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;
import org.welvidex.bgl.ui.widgets.LayeredSprite;

public final class ToggleButton extends HintWidget {
    public ToggleButton(GameScreen context, String accsKey, LayeredSprite sprite) {
        super(context, accsKey, sprite);
    }

    @Override
    public final void advancePhase() {
        // Phase is reduced mod 2 and stored back, so 3 becomes 1 and plays animateSlide; a
        // negative odd phase gives -1 and plays neither.
        int mod = this.phase % 2;
        this.phase = mod;
        if (mod == 0) {
            animateFull();
        } else if (mod == 1) {
            animateSlide();
        }
    }
}
