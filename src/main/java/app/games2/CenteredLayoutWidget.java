/*
 * Shader-drawn image that, after each base layout pass, moves its origin to the centre so scaling
 * and rotation pivot on its middle. Both variant branches lay out first, because layout can change
 * the size the origin is computed from.
 */
package app.games2;

import org.welvidex.bgl.ui.widgets.ShaderImage;

import com.badlogic.gdx.utils.Align;

public final class CenteredLayoutWidget extends ShaderImage {

    public final int variant;

    public CenteredLayoutWidget(com.badlogic.gdx.graphics.glutils.ShaderProgram shader, com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable animator, int variant) {
        super(shader, animator);
        this.variant = variant;
    }

    @Override
    public void layout() {
        switch (variant) {
            case 0 ->  {
                super.layout();
                setOrigin(Align.center);
            }
            default ->  {
                super.layout();
                 setOrigin(Align.center);
            }
        }
    }

}
