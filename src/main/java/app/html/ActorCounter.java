package app.html;

import com.badlogic.gdx.math.Rectangle;

/** A link of a laid out document: its area (local coordinates) and the address it opens. */
public final class ActorCounter {
    public final String target;
    public final Rectangle bounds;

    public ActorCounter(String target, float x, float y, float width, float height) {
        this.target = target;
        this.bounds = new Rectangle(x, y, width, height);
    }
}
