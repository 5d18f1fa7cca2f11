/*
 * Image that checks on every act whether its key is in the settings' unfavorites list and is
 * visible only while it is absent, so a change to that list shows on the next frame.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.game2.GameScreen;

public final class VisibilityImage2
        extends Image {
    public final MenuScreen menu;
    public final String key;

    public VisibilityImage2(MenuScreen menu, String key, Drawable drawable) {
        super(drawable);
        this.menu = menu;
        this.key = key;
    }

    public void act(float f) {
        super.act(f);
        boolean flag;
        // The contains call compares with equals, not identity, so any equal key string matches.
        if (!((GameScreen) menu.params).settings.unfavorites.contains(key, false)) {
            flag = true;
        } else {
            flag = false;
        }
        setVisible(flag);
    }
}
