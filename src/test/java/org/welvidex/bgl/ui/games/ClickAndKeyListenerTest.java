/*
 * Builds a ColorPalette from a bare skin, calls the third child's click listener directly rather
 * than touching the stage, runs one act step, then checks the selected index and where the frame
 * lies.
 */
package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import org.junit.Test;
import org.welvidex.fpack.widgets.ColorPalette;

/** The player form's colour palette: a tap on a swatch selects it and moves the frame onto it. */
public class ClickAndKeyListenerTest {

    @Test
    public void tappingASwatchSelectsItsColour() {
        Skin skin = new Skin();
        skin.add("ui-frame", new SpriteDrawable(new Sprite()), Drawable.class);
        ColorPalette palette = new ColorPalette(skin, new SpriteDrawable(new Sprite()));
        palette.setSize(4 * 48, 200);
        // Runs any pending layout so the swatches have their positions before the click.
        palette.validate();

        Actor swatch = palette.getChildren().get(2);
        ((ClickListener) swatch.getListeners().first()).clicked(new InputEvent(), 1, 1);
        // One second of act lets any action moving the frame finish before its position is read.
        palette.act(1f);

        assertEquals(2, palette.selectedIndex);
        // The last child is taken as the frame.
        Actor frame = palette.getChildren().peek();
        // The frame is expected 4 units left of and below the swatch, within 0.01.
        assertEquals(swatch.getX() - 4, frame.getX(), 0.01f);
        assertEquals(swatch.getY() - 4, frame.getY(), 0.01f);
    }
}
