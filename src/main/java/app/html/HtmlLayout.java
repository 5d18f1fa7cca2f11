package app.html;

import com.badlogic.gdx.utils.Array;

/**
 * Flows elements in lines from the top of an area of the given width, wrapping when an element
 * does not fit the rest of the line. Elements' y is the top of their line.
 */
public final class HtmlLayout {
    public final float width;
    public final float top;
    /** Height of an empty line. */
    public final float lineHeight;
    public final Array<Element> elements = new Array<>();
    /** Cursor: x in the current line, y its top. */
    public float x, y;
    /** Height of the current line so far and the index of its first element. */
    public float lineMax;
    public int lineStart;
    /** Alignment bits of the current line: center 1, left 8, right 16. */
    public int align = 8;

    public HtmlLayout(float width, float height, float lineHeight) {
        this.width = width;
        this.top = height;
        this.lineHeight = lineHeight;
        this.y = height;
    }

    /** Places an element after the previous one, on a new line when it does not fit. */
    public void add(Element element) {
        if (x > 0 && x + element.isVisible > width) {
            newLine();
        }
        element.x = x;
        element.y = y;
        x += element.isVisible;
        lineMax = Math.max(lineMax, element.width);
        elements.add(element);
    }

    /** Ends the current line (an empty one takes lineHeight), aligning its elements. */
    public void newLine() {
        float shift = width - x;
        if ((align & 1) != 0) {
            shift /= 2;
        } else if ((align & 16) == 0) {
            shift = 0;
        }
        for (int i = lineStart; i < elements.size; i++) {
            elements.get(i).x += shift;
        }
        y -= x > 0 ? lineMax : lineHeight;
        x = 0;
        lineMax = 0;
        lineStart = elements.size;
    }

    /** Starts a new line unless the cursor is already at the start of one. */
    public void breakLine() {
        if (x > 0) {
            newLine();
        }
    }

    /** Height used from the top, the current line included. */
    public float getHeight() {
        return top - y + (x > 0 ? lineMax : 0);
    }
}
