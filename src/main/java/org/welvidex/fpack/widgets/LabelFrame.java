/*
 * Builds a five-column Table whose outer cells are all sized by one PrefHeightValue, so the framed
 * actor sits inside margins on the left, right and bottom while the label sits in the top row.
 * draw paints the background and one-pixel border lines before the table's children, inset by half
 * the label's preferred height so the top line runs through the label's middle and breaks around
 * it.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import app.font.PixelSnapLabel;

// Table that frames an actor with a border and shows a label centered in the top edge of the border
public final class LabelFrame extends Table {
    public final Drawable background;
    public final Actor content;
    public final Drawable borderDrawable;
    public final PixelSnapLabel label;

    public LabelFrame(Drawable background, Drawable borderDrawable, String text, Label.LabelStyle style, Actor actorBelow) {
        this.background = background;
        this.content = actorBelow;
        this.borderDrawable = borderDrawable;
        label = new PixelSnapLabel(text, style);

        // Row one holds two square spacers, the label, a spacer taking all spare width and one
        // more square; the content spans the middle three columns and a last row spans all five.
        PrefHeightValue heightValue = new PrefHeightValue(this);
        add().prefSize(heightValue);
        add().prefSize(heightValue);

        add(label).center();

        add().expandX();
        add().prefSize(heightValue);

        row();
        add().prefWidth(heightValue);
        add(actorBelow).colspan(3).expand().fill();
        add().prefWidth(heightValue);
        row();
        add().prefHeight(heightValue).colspan(5);

    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        Label label = this.label;
        final float labelHeight = label.getPrefHeight();
        final float hlabelHeight = labelHeight / 2f;
        final float x = getX();
        final float y = getY();
        final float width = getWidth();
        final float height = getHeight();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        if (background != null) background.draw(batch, x + hlabelHeight, y + hlabelHeight, width - labelHeight, height - labelHeight);
        if (borderDrawable != null) {
            Cell<Label> cell = getCell(label);
            Drawable border = borderDrawable;
            // Left
            border.draw(batch, x + hlabelHeight, y + hlabelHeight, 1, height - labelHeight);
            // Right
            border.draw(batch, x + width - hlabelHeight, y + hlabelHeight, 1, height - labelHeight);
            // Bottom
            border.draw(batch, x + hlabelHeight, y + hlabelHeight, width - labelHeight, 1);
            // Top, left of the label
            border.draw(batch, x + hlabelHeight, y + height - hlabelHeight, cell.getActorX() - hlabelHeight - 3, 1);
            // Top, right of the label
            border.draw(batch, x + cell.getActorX() + cell.getActorWidth() + 3, y + height - hlabelHeight, width - hlabelHeight - cell.getActorX() - cell.getActorWidth() - 3 + 1, 1);
        }
        super.draw(batch, parentAlpha);
    }
}
