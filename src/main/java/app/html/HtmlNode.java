package app.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * One element or text of a document read by HtmlReader. Style values left unset (null, -1) are
 * taken from the parent; apply() lays the node and its children out.
 */
public final class HtmlNode {
    public final HtmlWidget context;
    public final HtmlNode parent;
    public final Array<HtmlNode> children = new Array<>();

    public String id, cssClass, href, text;
    /** 0 inline, 1 block, 2 inline-block. */
    public int display = 0;
    /** 0 static, 1 fixed, 2 relative, 3 absolute. */
    public int position = 0;
    /** 0 visible, 1 hidden, 2 portrait only, 3 landscape only; -1 inherited. */
    public int visibility = -1;
    /** Alignment bits (center 1, left 8, right 16); -1 inherited. */
    public int textAlign = -1;
    public Color color;
    public BitmapFont font;
    public Drawable decoration;
    public Drawable src;
    public Length width, height, left, right, top;
    public boolean lineBreak;
    /** Actor built for a widget element. */
    public Actor actor;

    public HtmlNode(HtmlWidget context, HtmlNode parent) {
        this.context = context;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public BitmapFont getFont() {
        return font != null ? font : parent != null ? parent.getFont() : context.font;
    }

    public Color getColor() {
        return color != null ? color : parent != null ? parent.getColor() : Color.WHITE;
    }

    public Drawable getDecoration() {
        return decoration != null ? decoration : parent != null ? parent.getDecoration() : null;
    }

    public String getLink() {
        return href != null ? href : parent != null ? parent.getLink() : null;
    }

    public int getTextAlign() {
        return textAlign != -1 ? textAlign : parent != null ? parent.getTextAlign() : 8;
    }

    public boolean isShown() {
        int v = visibility != -1 ? visibility : 0;
        boolean portrait = Gdx.graphics == null || Gdx.graphics.getHeight() >= Gdx.graphics.getWidth();
        return (v == 0 || (v == 2 && portrait) || (v == 3 && !portrait)) && (parent == null || parent.isShown());
    }

    /** Adds the elements of this node and its children to the layout. */
    public void apply(HtmlLayout layout) {
        if (!isShown()) {
            return;
        }
        boolean block = display == 1;
        if (block || lineBreak) {
            if (lineBreak) {
                layout.newLine();
            } else {
                layout.breakLine();
            }
            layout.align = getTextAlign();
        }
        if (text != null) {
            addText(layout);
        }
        if (src != null) {
            addImage(layout);
        }
        if (actor != null) {
            addActor(layout);
        }
        for (int i = 0; i < children.size; i++) {
            children.get(i).apply(layout);
        }
        if (block) {
            layout.breakLine();
            if (parent != null) {
                layout.align = parent.getTextAlign();
            }
        }
    }

    /** One run per word, so lines wrap between words; runs share the text. */
    private void addText(HtmlLayout layout) {
        BitmapFont font = getFont();
        Color color = getColor();
        Drawable decoration = getDecoration();
        String link = getLink();
        int start = 0, n = text.length();
        while (start < n) {
            int end = start;
            // a newline in the text is white space, as in HTML (line breaks are <br/>)
            while (end < n && !Character.isWhitespace(text.charAt(end))) end++;
            while (end < n && Character.isWhitespace(text.charAt(end))) end++;
            layout.add(new TextRun(font, color, decoration, text, start, end, 0, link));
            start = end;
        }
    }

    private void addImage(final HtmlLayout layout) {
        final float w = width != null ? width.resolve(layout.width) : src.getMinWidth();
        final float h = height != null ? height.resolve(layout.width) : src.getMinHeight();
        final Color color = getColor();
        Element image = new Element() {
            @Override
            public void apply(RenderContext renderContext) {
                renderContext.decorations.add(new AlquerqueState(x, y, w, h, color, src));
            }
        };
        image.isVisible = w;
        image.width = h;
        place(layout, image);
    }

    private void addActor(final HtmlLayout layout) {
        final Actor actor = this.actor;
        if (width != null) actor.setWidth(width.resolve(layout.width));
        if (height != null) actor.setHeight(height.resolve(layout.width));
        Element element = new Element() {
            @Override
            public void apply(RenderContext renderContext) {
                actor.setPosition(x, y - actor.getHeight());
                renderContext.owner.addActor(actor);
                renderContext.actors.add(actor);
            }
        };
        element.isVisible = actor.getWidth();
        element.width = actor.getHeight();
        place(layout, element);
    }

    /** Flows the element, or puts it at left/top of the area when positioned absolutely. */
    private void place(HtmlLayout layout, Element element) {
        if (position == 3 || position == 1) {
            element.x = left != null ? left.resolve(layout.width) : 0;
            element.y = layout.top - (top != null ? top.resolve(layout.top) : 0);
            layout.elements.add(element);
        } else {
            layout.add(element);
        }
    }

    /** Releases the actors built for this tree. */
    public void finish() {
        for (int i = 0; i < children.size; i++) {
            children.get(i).finish();
        }
        if (actor != null) {
            actor.remove();
            if (actor instanceof Disposable) {
                ((Disposable) actor).dispose();
            }
            actor = null;
        }
    }
}
