/*
 * WidgetGroup that can draw its children with its own shader, swapped into the batch only for its
 * draw call and then restored. Its preferred size comes from its first child, as for count
 * children overlapping in a row with a step of spacing child widths.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import java.util.Objects;

public final class ShaderGroup extends WidgetGroup {
    public final int count;
    public final float spacing;
    public com.badlogic.gdx.graphics.glutils.ShaderProgram shader;

    public ShaderGroup(int count, float spacing) {
        super();
        this.count = count;
        this.spacing = spacing;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        com.badlogic.gdx.graphics.glutils.ShaderProgram newShader = this.shader;
        // The shader is switched only when one is set and differs from the batch's current one.
        // Restoring the old shader keeps later siblings drawing as before.
        if (newShader != null && !Objects.equals(batch.getShader(), newShader)) {
            com.badlogic.gdx.graphics.glutils.ShaderProgram oldShader = batch.getShader();
            batch.setShader(newShader);
            super.draw(batch, parentAlpha);
            batch.setShader(oldShader);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public float getPrefWidth() {
        // For example, count 3, spacing 0.5 and a child width of 20 give (1 + 2 × 0.5) × 20 = 40.
        // Both preferred sizes need at least one child, or get(0) throws.
        return (1 + ((count - 1) * spacing)) * getChildren().get(0).getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getChildren().get(0).getHeight();
    }
}
