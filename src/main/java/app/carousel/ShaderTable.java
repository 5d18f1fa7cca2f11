/*
 * Table that draws itself and its children with its own shader, then restores the batch's previous
 * shader so actors drawn later are unaffected.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class ShaderTable extends Table {
    public final com.badlogic.gdx.graphics.glutils.ShaderProgram shader;

    public ShaderTable(Skin skin, com.badlogic.gdx.graphics.glutils.ShaderProgram shader) {
        super(skin);
        this.shader = shader;
    }

    @Override
    public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Saved first, because setShader on the batch stays in force for every later draw until it
        // is changed again.
        com.badlogic.gdx.graphics.glutils.ShaderProgram shader = batch.getShader();
        batch.setShader(this.shader);
        super.draw(batch, parentAlpha);
        batch.setShader(shader);
    }
}
