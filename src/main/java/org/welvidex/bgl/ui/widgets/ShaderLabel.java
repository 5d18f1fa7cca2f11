/*
 * Label that draws itself with its own shader program, putting it on the batch only for its own
 * draw and then restoring the shader that was active.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class ShaderLabel extends Label {

    public final ShaderProgram shader;

    public ShaderLabel(ShaderProgram shader, String text, Skin skin)
    {
        super(text, skin, "russo-14-framed");
        this.shader = shader;
    }

    public ShaderLabel(ShaderProgram shader, CharSequence text, LabelStyle style)
    {
        super(text, style);
        this.shader = shader;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha)
    {
        ShaderProgram shader = batch.getShader();
        // Swapping only when the shaders differ avoids a needless batch flush. Restoring the
        // previous shader afterwards lets later actors draw with it.
        boolean needsPop = shader != this.shader;
        if (needsPop) {
            batch.setShader(this.shader);
        }
        super.draw(batch, parentAlpha);
        if (needsPop)
            batch.setShader(shader);
    }

}
