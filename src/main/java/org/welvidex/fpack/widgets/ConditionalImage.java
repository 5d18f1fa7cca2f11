/*
 * An Image whose visibility is recomputed on every act(), shown only while
 * screen.preferences.isEnabled() returns false; every mode value leads to that same rule.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import app.game2.GameScreen;

public final class ConditionalImage extends Image {
    public final GameScreen screen;


    public ConditionalImage(Drawable drawable, Scaling scaling, GameScreen screen, int mode) {
        super(drawable, scaling);
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public void act(float delta) {
        if(mode == 0)
            setVisible(!screen.preferences.isEnabled());
        else if(mode == 1)
            setVisible(!screen.preferences.isEnabled());
        else
            setVisible(!screen.preferences.isEnabled());
        // Visibility is set before super.act so actions run on the updated state.
        super.act(delta);
    }
    public final int mode;
}
