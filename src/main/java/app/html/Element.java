package app.html;

/** Renderable element. Uses double dispatch. */
public abstract class Element {
    /** Position of this element. */
    public float x, y;
    /** How should this element be formatted if there is not enough space. */
    public int mode;
    public final int baseline = 2;
    /** If not <code>null</code>, this element contains a link to this URL. */
    public String link;
    /** Element height. Set before processing begins. */
    public float width;
    /** Element width. Set before processing begins. */
    public float isVisible;

    /** Tests whether this element fits into given space. */
    public final boolean fits () {
        // Mode 1 never fits, mode 2 fits when width is at least isVisible, mode 3 only when width
        // is below it, and any other mode always fits.
        switch (mode) {
        case 1:
            return false;
        case 2:
            return width >= isVisible;
        case 3:
            return width < isVisible;
        default:
            return true;
        }
    }

    /** Passes the element to a {@link RenderContext}. */
    public abstract void apply (RenderContext renderContext);
}
