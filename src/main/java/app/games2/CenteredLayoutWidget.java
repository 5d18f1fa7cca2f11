package app.games2;

import org.welvidex.bgl.ui.widgets.ShaderImage;

import com.badlogic.gdx.utils.Align;

public final class CenteredLayoutWidget extends ShaderImage {

    public final int variant;

    public CenteredLayoutWidget(y2.p_2 shader, com.badlogic.gdx.scenes.scene2d.utils.s_2 animator, int variant) {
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
