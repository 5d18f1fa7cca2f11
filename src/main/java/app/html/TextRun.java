package app.html;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

/** Represents a run of text with specific style, rendered into a {@link BitmapFontCache}. */
public final class TextRun extends Element {
    /** Font used. */
    public final BitmapFont font;
    /** Color used. */
    public final Color color;
    /** Background drawable of this text. May be null. */
    public final Drawable background;
    /** The text of this run of text. TextRuns can share the same text object, and the subset is chosen using {@link #start} and
     * {@link #end}. */
    public final String text;
    /** First character to be read. */
    public final int start;
    /** The first character not to be read. */
    public final int end;

    public TextRun (BitmapFont font, Color color, Drawable background, String text, int start, int end, int mode, String link) {
        this.mode = mode;
        this.link = link;

        this.font = font;
        this.color = color;
        this.background = background;
        this.text = text;
        this.start = start;
        this.end = end;

        // Only the slice from start to end is measured, so runs that share one text object each
        // get their own size.
        GlyphLayout layout = new GlyphLayout();
        layout.setText(font, text.subSequence(start, end));

        this.isVisible = layout.width;
        this.width = font.getData().lineHeight;
    }

    @Override
    public final void apply (RenderContext context) {
        // A run that does not fit adds nothing to the context: no text, no background and no link.
        if (!fits()) {
            return;
        }

        float x = this.x, y = this.y;

        // Find a cache with room for this text, or create a new one.
        Array<BitmapFontCache> array = context.batches.get(font);
        if (array == null) {
            // The first run drawn with a font creates that font's cache list.
            context.batches.put(font, array = new Array<BitmapFontCache>());
        }

        BitmapFontCache cache = null;
        // The first cache that passes the size test is used. The estimate counts the whole shared
        // text, not just the slice.
        for (int i = 0; i < array.size && cache == null; i++) {
            cache = array.get(i);
            float[] vertices = cache.getVertices(0);
            if (vertices.length + text.length() * 4 >= 2184) {
                cache = null;
            }
        }

        if (cache == null) {
            // A new cache is added only when every existing one fails the size test.
            array.add(cache = new BitmapFontCache(font, font.usesIntegerPositions()));
        }

        // Fill out the cache
        cache.getColor().set(color);
        CharSequence slice = text.subSequence(start, end);
        cache.addText(slice, x, y, 0, slice.length(), 0, 8, false);

        // Save decorations, if any
        if (background != null) {
            // The background is placed 2 to the right of the text and lowered by a font value plus
            // 2. Draw later moves it by the widget position.
            float bgY = this.y - font.getData().capHeight - 2;
            context.decorations
                .add(new AlquerqueState(x + 2, bgY, isVisible, 1.0F, color, background));
        }

        // Decorate link
        if (link != null) {
            // Link areas stay in local coordinates. Draw never translates them.
            context.links
                .add(new ActorCounter(link, this.x, this.y - this.width, this.isVisible, this.width));
        }
    }
}
