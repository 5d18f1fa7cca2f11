package app.carousel;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public final class ShaderTable extends Table {
    public final y2.p_2 shader;

    public ShaderTable(Skin skin, y2.p_2 shader) {
        super(skin);
        this.shader = shader;
    }

    @Override
    public final void draw(p2.a_2 batch, float parentAlpha) {
        // The batch's previous shader is restored after drawing, so only this table and its
        // children use the given one.
        y2.p_2 shader = batch.getShader();
        batch.setShader(this.shader);
        super.draw(batch, parentAlpha);
        batch.setShader(shader);
    }
}
