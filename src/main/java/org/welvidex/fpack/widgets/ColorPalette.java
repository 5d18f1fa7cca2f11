package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Array;

import app.game.GameSetup;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;

/**
 * A grid of color swatches with an animated selection frame.
 *
 * <p>
 * Presents {@link GameSetup#playerColors} as small squares, each with its own listener.
 * The selection frame moves to the selected swatch with a {@code pow2Out} animation.
 * The palette wraps to multiple rows automatically when the container is narrow.
 */
public final class ColorPalette extends WidgetGroup {

    public float prefHeight;
    public int selectedIndex = 0;

    public final int cellSize = 48;

    /**
     * Swatches are added in palette order, so child index i is swatch i (also stored as user
     * object). The frame is added last, and moveFrame and layout always take the last child as the
     * frame.
     */
    public ColorPalette(Skin skin, SpriteDrawable shapeDrawer) {
        for (int i = 0; i < GameSetup.playerColors.length; i++) {
            Image image = new Image(shapeDrawer.tint(GameSetup.playerColors[i]));
            image.setUserObject(i);
            image.addListener(new ClickAndKeyListener(13, this, image));
            addActor(image);
        }
        // The frame is 8 larger than a cell, which leaves 4 on each side. That is why the frame is
        // placed at the cell position minus 4.
        Image imgBg = new Image(skin.getDrawable("ui-frame"));
        imgBg.setSize(cellSize + 8, cellSize + 8);
        addActor(imgBg);
    }

    /**
     * validate() runs layout first, so the height matches the row count for the current width.
     */
    @Override
    public float getPrefHeight() {
        validate();
        return prefHeight;
    }

    /**
     * index must be a valid swatch index. Earlier frame actions are cleared so two moves never
     * fight over the position.
     */
    public void moveFrame(int index) {
        selectedIndex = index;
        Array<Actor> a = getChildren();
        Actor frame = a.get(a.size - 1);
        Actor cell = a.get(index);
        frame.clearActions();
        frame.addAction(Actions.moveTo(cell.getX() - 4, cell.getY() - 4, 0.25f, Interpolation.pow2Out));
    }

    /**
     * Selects the palette entry matching {@code color}.
     */
    public void selectColor(Color color) {
        // If no entry equals color, neither the frame nor selectedIndex changes.
        for (int i = 0; i < GameSetup.playerColors.length; i++) {
            if (GameSetup.playerColors[i].equals(color)) {
                moveFrame(i);
                return;
            }
        }
    }

    @Override
    public void layout() {
        float groupWidth = getWidth();
        float groupHeight = getHeight();
        float x = 0.0f;
        float y = groupHeight;
        float size = cellSize;
        float colSpacing = 4.0f;
        float rowSpacing = 4.0f;
        float padding = 5.0f;
        float prevH = prefHeight;

        Array<Actor> a = getChildren();
        // n stops one short of the last child, so the frame is never sized or placed as a cell.
        for (int i = 0, n = a.size - 1; i < n; i++) {
            Actor child = a.get(i);
            child.setSize(size, size);
            // Rows go downward from the top. With height 200 and cells of 48+4, the first row sits
            // at y=148.
            float rowY = y - (size + rowSpacing);
            child.setPosition(x + padding, rowY);
            x += size + colSpacing;
            // Start a new row when the next cell would not fit
            if (padding + x + (size + colSpacing) > groupWidth) {
                y = rowY;
                x = 0.0f;
            }
        }

        // A partly filled last row has not moved y down yet, so it is counted here.
        if (x != 0.0f) {
            y -= size + rowSpacing;
        }

        // prefHeight is the height used from the top. Three rows give 3*52 = 156.
        prefHeight = getHeight() - y;
        // The hierarchy is invalidated only when the height changes, so the parent relayout does
        // not loop.
        if (prefHeight != prevH) {
            invalidateHierarchy();
        }

        moveFrame(selectedIndex);

        // Snap frame directly to selection
        Actor frame = a.get(a.size - 1);
        Actor cell = a.get(selectedIndex);
        // This cancels the animation moveFrame just started, so after a relayout the frame jumps
        // to the swatch instead of gliding.
        frame.clearActions();
        frame.setPosition(cell.getX() - 4, cell.getY() - 4);
    }
}
