package app.html;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import org.welvidex.fpack.widgets.HtmlIconResolver;

/** Collects what the {@link Element}s of a laid out document produce for drawing. */
public final class RenderContext implements Disposable {
    /** Scratch vector used while drawing. */
    public static final Vector2 tmp = new Vector2();

    /** Links detected by link elements. */
    public final Array<ActorCounter> links;

    /** X position the font caches are currently translated to. */
    public float lastX;
    /** Y position the font caches are currently translated to. */
    public float lastY;

    /** Transformation matrix synchronized to {@link #lastX} and {@link #lastY}. */
    public final Matrix4 transform;

    /** Resolver of the owning {@link HtmlWidget}. */
    public final HtmlIconResolver skin;
    /** List of all caches used by text. The lists are indexed by the font objects. */
    public final ObjectMap<BitmapFont, Array<BitmapFontCache>> batches;
    /** Inline decorations. Drawn before the font caches. */
    public final Array<AlquerqueState> decorations;
    /** Actors removed from their parent whenever the context is reset. */
    public final Array<com.badlogic.gdx.scenes.scene2d.Actor> actors;

    /** State variable. True while the layout is being applied to this context. */
    public boolean drawing;
    /** Widget owning this context. */
    public final com.badlogic.gdx.scenes.scene2d.Group owner;

    public RenderContext (HtmlIconResolver skin, HtmlWidget owner) {
        this.transform = new Matrix4();
        this.skin = skin;
        this.links = new Array<ActorCounter>();
        this.decorations = new Array<AlquerqueState>();
        this.batches = new ObjectMap<BitmapFont, Array<BitmapFontCache>>();
        this.actors = new Array<com.badlogic.gdx.scenes.scene2d.Actor>();
        this.owner = owner;
    }

    /** Removes the actors and clears all lists. */
    public final void reset () {
        // Actors are removed from their parent before the list is cleared, so none stays in the
        // scene without a reference here.
        for (int i = 0, n = actors.size; i < n; i++) {
            actors.get(i).remove();
        }
        // Dropping the caches means the next apply creates new ones. The drawing flag and
        // transform are left unchanged.
        batches.clear();
        decorations.clear();
        actors.clear();
        links.clear();
    }

    @Override
    public final void dispose () {
        // Disposing only empties the lists, so calling it more than once has the same effect as
        // once.
        reset();
    }
}
