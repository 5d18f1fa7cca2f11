/*
 * A scene2d widget that parses an HTML string and draws the result as cached font glyphs plus
 * background decorations. setHtml resets the shared RenderContext and rebuilds the parser's tree.
 * layout runs that tree through an HtmlLayout, then replays each positioned Element into the
 * RenderContext. draw shifts the caches and decorations to the widget's current position and fades
 * them by the actor alpha. A font must be set before the first layout that runs with a non-zero
 * width, because layout reads its line height.
 */
package app.html;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

import org.welvidex.fpack.widgets.HtmlIconResolver;
import com.badlogic.gdx.graphics.g2d.Batch;

public class HtmlWidget extends WidgetGroup implements Disposable {
    public static final GlyphLayout tmpLayout = new GlyphLayout();
    public BitmapFont font;
    public float prefHeight;
    public final HtmlIconResolver skin;
    public final Drawable whiteBackground;
    public HtmlReader parser;
    public final RenderContext renderContext;
    public String html;

    public HtmlWidget (HtmlIconResolver skin) {
        this.skin = skin;
        this.whiteBackground = skin.resolveImage("white");
        // The parser and context keep a reference back to this widget, so both depend on the skin
        // field assigned above.
        this.parser = new HtmlReader(this);
        this.renderContext = new RenderContext(skin, this);

        addListener(new LinkClickListener(this));
        // Because this placeholder is stored without being parsed, a later setHtml("<html/>")
        // returns early and the parser's root stays as it was.
        html = "<html/>";
    }

    public final void setFont (BitmapFont font) {
        this.font = font;
        invalidate();
    }

    @Override
    public final float getPrefHeight () {
        validate();
        return prefHeight;
    }

    @Override
    public final void layout () {
        super.layout();
        if (parser == null || parser.root == null || getWidth() == 0) {
            return;
        }

        // The layout pass positions the elements using the widget's current size and the font's
        // line height; the elements it collects are applied to the render context below.
        HtmlLayout layout = new HtmlLayout(getWidth(), getHeight(), font.getData().lineHeight);
        parser.root.apply(layout);

        final RenderContext renderContext = this.renderContext;
        // The drawing flag is set only for the duration of the replay loop, so finding it already
        // set means an earlier pass never reached its end.
        if (renderContext.drawing) {
            throw new GdxRuntimeException("Invalid use of begin/end");
        }

        renderContext.drawing = true;
        renderContext.lastX = 0;
        renderContext.lastY = 0;
        renderContext.transform.setToTranslation(0, 0, 0);

        renderContext.links.clear();

        for (int i = 0, n = renderContext.actors.size; i < n; i++) {
            renderContext.actors.get(i).remove();
        }

        renderContext.actors.clear();
        renderContext.decorations.clear();

        // Existing caches are emptied and reused rather than discarded, so a font keeps its
        // allocated caches across relayouts.
        for (Array<BitmapFontCache> t : renderContext.batches.values()) {
            for (BitmapFontCache cache : t) {
                cache.clear();
                cache.getColor().set(Color.WHITE);
                cache.setPosition(0, 0);
            }
        }

        Array<Element> elements = layout.elements;
        for (int i = 0, n = elements.size; i < n; i++) {
            elements.get(i).apply(renderContext);
        }
        renderContext.drawing = false;

        // Parents are invalidated only when the height actually changes, so a stable height does
        // not keep re-requesting layout.
        if (prefHeight != layout.getHeight()) {
            prefHeight = layout.getHeight();
            invalidateHierarchy();
        }
    }

    @Override
    public void dispose () {
        if (parser == null) {
            throw new GdxRuntimeException("Widget already disposed");
        }
        // After this, parser is null, so later setHtml calls skip parsing and layout returns
        // immediately.
        parser.reset();
        renderContext.reset();
        parser = null;
    }

    /** Parses supplied input as HTML code and applies it. */
    public final void setHtml (String html) {
        // A null argument throws here, since equals is called on it.
        if (html.equals(this.html)) {
            return;
        }

        this.html = html;
        renderContext.reset();
        if (parser != null) {
            parser.reset();
            try {
                parser.parse(html);
            } catch (Exception e) {
                e.printStackTrace();
                // The failed parse may have left partial content, so children are cleared and a
                // fixed error document is parsed instead.
                clearChildren();
                parser.reset();
                parser.parse("<html>Failed to parse input (see log for details)</html>");
            }
        }
        invalidateHierarchy();
    }

    // Changes of the children need no handling here
    @Override
    public final void childrenChanged () {
    }

    @Override
    public final void draw (Batch batch, float alpha) {
        super.draw(batch, alpha);
        float x = getX(), y = getY();

        RenderContext context = renderContext;
        // The caches and decorations hold positions for lastX and lastY, so they are moved only
        // when the widget has moved; decorations are shifted by the difference, for example from
        // 10 to 25 adds 15.
        if (x != context.lastX || y != context.lastY) {
            context.transform.setToTranslation(x, y, 0);

            for (Array<BitmapFontCache> t : context.batches.values()) {
                for (BitmapFontCache cache : t) {
                    cache.setPosition(x, y);
                }
            }

            for (int i = 0, n = context.decorations.size; i < n; i++) {
                AlquerqueState d = context.decorations.get(i);
                d.x += x - context.lastX;
                d.y += y - context.lastY;
            }
            context.lastX = x;
            context.lastY = y;
        }

        Stage stage = getStage();
        if (stage != null) {
            Viewport vp = stage.getViewport();
            // upp is the number of world units covered by one screen pixel.
            float upp = vp.getWorldHeight() / vp.getScreenHeight(); // units per pixel
            if (upp < 0.1f) {
                return;         // At close zoom, the text is not rendered at all
            }

            // Render background color
            for (int i = 0, n = context.decorations.size; i < n; i++) {
                AlquerqueState d = context.decorations.get(i);
                batch.setColor(d.color.r, d.color.g, d.color.b, d.color.a * alpha);
                d.drawable.draw(batch, d.x, d.y - d.height, d.width, d.height);
            }

            // Render text
            for (Array<BitmapFontCache> t : context.batches.values()) {
                for (BitmapFontCache cache : t) {
                    // The scaled alpha replaces the top byte of each packed color while the RGB
                    // bits are kept; alpha 0.5 gives 127 << 24.
                    int alphaBits = ((int)(alpha * 254)) << 24;
                    float lastC = 0, lastCB = 0;
                    for (int j = 0, n = cache.getFont().getRegions().size; j < n; j++) {
                        float[] vertices = cache.getVertices(j);
                        // The loop starts at index 2 and steps by 5 because each vertex is stored
                        // as x, y, color, u, v.
                        for (int i = 2, l = cache.getVertexCount(j); i < l; i += 5) {
                            float newC = vertices[i];
                            // Reuse the converted color while the source color repeats
                            if (newC == lastC && i != 2) {
                                vertices[i] = lastCB;
                            } else {
                                lastCB = vertices[i] = NumberUtils.intToFloatColor(
                                    NumberUtils.floatToIntColor(newC) & 0x00FFFFFF | alphaBits);
                                lastC = newC;
                            }
                        }
                    }
                    x = cache.getX();
                    y = cache.getY();

                    // Discretise location (to retain sharpness)
                    Vector2 tmp = RenderContext.tmp;
                    tmp.set(x, y);
                    localToStageCoordinates(tmp);
                    // Each coordinate is snapped to a whole multiple of upp, that is, a whole
                    // screen pixel: with upp 0.5, 10.7 becomes 21 * 0.5 = 10.5. The cast truncates
                    // toward zero.
                    tmp.x = ((int)(tmp.x / upp)) * upp;
                    tmp.y = ((int)(tmp.y / upp)) * upp;
                    stageToLocalCoordinates(tmp);
                    cache.setPosition(tmp.x, tmp.y);
                    cache.draw(batch);
                    // The unsnapped position is restored so the next frame's movement check still
                    // compares against lastX and lastY.
                    cache.setPosition(x, y);
                }
            }
        }
    }
}
