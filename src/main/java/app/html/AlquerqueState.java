package app.html;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A drawable placed under or beside laid out text (underline, inline image), in widget coordinates; y is its top. */
public final class AlquerqueState {
    public float x, y;
    public final float width, height;
    public final Color color;
    public final Drawable drawable;

    public AlquerqueState(float x, float y, float width, float height, Color color, Drawable drawable) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.color = color;
        this.drawable = drawable;
    }
}
