package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public final class HighlightTable extends Table {

    public final BoardView state;

    public HighlightTable(BoardView state) {
        this.state = state;
    }

    /**
     * Two passes let the highlighted cell alone draw with state.model. Every child is made
     * visible again after the second pass, so between draws all cells are visible. A null cellData
     * matches every child without a user object.
     */
    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        Array<Actor> children = this.getChildren();
        int size = children.size;

        // First pass: every child except the highlighted cell, with the current shader.
        for (int i = 0; i < size; ++i) {
            Actor child = children.get(i);
            child.setVisible(child.getUserObject() != this.state.cellData);
        }

        super.drawChildren(batch, parentAlpha);
        ShaderProgram previousShader = batch.getShader();
        batch.setShader(this.state.model);
        int size2 = children.size;

        // Second pass: only the highlighted cell, with the highlight shader.
        for (int i = 0; i < size2; ++i) {
            Actor child = children.get(i);
            child.setVisible(child.getUserObject() == this.state.cellData);
        }

        super.drawChildren(batch, parentAlpha);
        for (int i = 0; i < size2; ++i) {
            children.get(i).setVisible(true);
        }
        // Restored so later siblings draw with the prior shader.
        batch.setShader(previousShader);
    }
}
