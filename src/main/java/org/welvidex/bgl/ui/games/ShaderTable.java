/*
 * Draws its children in two passes by toggling their visibility. The first pass draws children
 * whose user object is not owner.cellData, using the batch's current shader. The second draws the
 * matching children with owner.model. The previous shader is restored afterwards.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public final class ShaderTable extends Table {
    public final BoardView owner;

    public ShaderTable(BoardView owner) {
        this.owner = owner;
    }

    @Override
    public final void drawChildren(Batch batch, float parentAlpha) {
        Array<Actor> children = getChildren();

        //draw not shaded actors
        for (int i = 0, n = children.size; i < n; i++) {
            // Visibility acts as a filter because the group's child drawing skips invisible
            // actors.
            children.get(i).setVisible(children.get(i).getUserObject() != owner.cellData);
        }
        super.drawChildren(batch, parentAlpha);

        //draw shaded actors
        final ShaderProgram old = batch.getShader();
        batch.setShader(owner.model);
        for (int i = 0, n = children.size; i < n; i++) {
            children.get(i).setVisible(children.get(i).getUserObject() == owner.cellData);
        }
        super.drawChildren(batch, parentAlpha);
        batch.setShader(old);
    }
}
