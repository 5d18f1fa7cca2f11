/*
 * Places the menu's corner controls each time the group lays out. The background is stretched 8
 * units beyond the group's size, and the corner image sits 64 units in from the top and right
 * edges. The screen's plus and minus icons are set slightly inside the corner, and children 1 to 3
 * are arranged around it. Child order matters: index 0 is skipped, and the moved children must sit
 * at indices 1 to 3.
 */
package app.carousel;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

public final class RadialMenuGroup extends WidgetGroup {
    public final Image background;
    public final Image corner;
    public final MenuScreen screen;

    public RadialMenuGroup(Image background, Image corner, MenuScreen menuScreen) {
        this.background = background;
        this.corner = corner;
        this.screen = menuScreen;
    }

    @Override
    public final void layout() {
        float width = getWidth();
        float height = getHeight();
        this.background.setSize(width + 8.0f, 8.0f + height);
        float cornerX = width - 64.0f;
        float cornerY = height - 64.0f;
        this.corner.setPosition(cornerX + 0.0f, cornerY + 0.0f);
        MenuScreen menuScreen = this.screen;
        menuScreen.plusIcon.setPosition(cornerX + 2.0f, cornerY + 4.0f);
        menuScreen.minusIcon.setPosition(cornerX + 6.0f, cornerY + 6.0f);
        // children 1 to 3 sit on an arc of radius 63 around the corner
        for (int i = 0; i < 3; i++) {
            // The angles are 9, 45 and 81 degrees. For a 200 by 100 group the corner is at (136,
            // 36), so the first child is centered near (198.2, 45.9).
            float angle = (i * 36) + 9;
            ((Actor) getChildren().get(i + 1)).setPosition((MathUtils.cosDeg(angle) * 63.0f) + cornerX, (MathUtils.sinDeg(angle) * 63.0f) + cornerY, Align.center);
        }
    }
}
