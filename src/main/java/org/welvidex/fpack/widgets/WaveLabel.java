/*
 * Title-style label whose glyphs are hidden to the right of waveOffset and faded over the 60 units
 * before it, with alternate glyph corners given a darker shade. draw rewrites the color of every
 * glyph vertex in the font cache, but only when the label's tint changes. computeWaveColor applies
 * the fade for each vertex x, and setStyle resizes the per-page counters and forces the next
 * rewrite.
 */
package org.welvidex.fpack.widgets;

import app.font.PixelSnapLabel;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;

public final class WaveLabel extends PixelSnapLabel {
    public final Color glyphColor;
    public final Color glyphTint;
    public final Color blendedColor = new Color();
    public final Color shadeColor = new Color();
    public final Color fadeColor = new Color();
    /**
     * One write cursor per font page, counting the glyphs already visited on that page.
     */
    public int[] glyphCounts;
    /**
     * Packed tint from the last vertex rewrite; setStyle clears it to 0 so the next draw rewrites.
     */
    public float lastWaveState;
    public float waveOffset;

    public WaveLabel(String str, Skin skin) {
        super(str, skin, "title");
        Color color = new Color();
        this.glyphColor = color;
        this.glyphTint = new Color();
        this.glyphCounts = new int[32];
        // Starts far past any glyph, so nothing is faded until it is lowered.
        this.waveOffset = 2.14748365E9f;
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Label, com.badlogic.gdx.scenes.scene2d.ui.Widget, com.badlogic.gdx.scenes.scene2d.Actor
    public final void draw(Batch batch, float f) {
        Label.LabelStyle style = getStyle();
        BitmapFontCache bitmapFontCache = getBitmapFontCache();
        validate();
        bitmapFontCache.setPosition(getX(), getY());
        Color color = getColor();
        Color color2 = this.blendedColor;
        color2.set(color);
        color2.a *= f;
        if (style.background != null) {
            batch.setColor(color2.r, color2.g, color2.b, color2.a);
            style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        Color color3 = style.fontColor;
        if (color3 != null) {
            color2.mul(color3);
        }
        // The packed tint is the only cache key, so changing waveOffset alone does not start a
        // rewrite.
        float floatBits = color2.toFloatBits();
        // Vertex colors are only rewritten when the resulting tint changes
        if (this.lastWaveState != floatBits) {
            this.lastWaveState = floatBits;
            Color color4 = this.shadeColor;
            color4.set(color2);
            // The shade keeps red and alpha and scales green and blue by 0.75.
            color4.mul(1.0f, 0.75f, 0.75f, 1.0f);
            int[] iArr = this.glyphCounts;
            for (int i = 0; i < iArr.length; i++) {
                iArr[i] = 0;
            }
            Array array = bitmapFontCache.getLayouts();
            int i2 = array.size;
            for (int i3 = 0; i3 < i2; i3++) {
                GlyphLayout glyphLayout = (GlyphLayout) array.get(i3);
                Array array2 = glyphLayout.runs;
                int i4 = array2.size;
                for (int i5 = 0; i5 < i4; i5++) {
                    Array array3 = ((GlyphLayout.GlyphRun) array2.get(i5)).glyphs;
                    Color color5 = this.glyphColor;
                    color5.set(color2);
                    Color color6 = this.glyphTint;
                    color6.set(color4);
                    int i6 = array3.size;
                    for (int i7 = 0; i7 < i6; i7++) {
                        BitmapFont.Glyph glyph = (BitmapFont.Glyph) array3.get(i7);
                        int i8 = glyph.page;
                        int i9 = iArr[i8];
                        // Each glyph takes 20 floats on its page, five per corner with the color
                        // at offset 2, so glyph n's first color sits at n*20+2; glyph 1 uses 22.
                        int i10 = (i9 * 20) + 2;
                        iArr[i8] = i9 + 1;
                        float[] fArr = bitmapFontCache.getVertices(i8);
                        // Each corner's color comes from that corner's x, found 2 floats before
                        // its color; corners 0 and 2 get the full tint and corners 1 and 3 the
                        // shade.
                        fArr[i10] = computeWaveColor(color5, fArr[i10 - 2]);
                        fArr[i10 + 5] = computeWaveColor(color6, fArr[i10 + 3]);
                        fArr[i10 + 10] = computeWaveColor(color5, fArr[i10 + 8]);
                        fArr[i10 + 15] = computeWaveColor(color6, fArr[i10 + 13]);
                    }
                }
            }
        }
        bitmapFontCache.draw(batch);
    }

    // Hides vertices beyond waveOffset and fades them out over the last 60 units before it
    public final float computeWaveColor(Color color, float x) {
        // Works in label-local x, so waveOffset is measured from the label's left edge.
        float localX = x - getX();
        float alpha = color.a;
        Color color2 = this.fadeColor;
        color2.set(color);
        if (this.waveOffset < localX) {
            color2.a = 0.0f;
        } else if (this.waveOffset < 60.0f + localX) {
            color2.a = ((this.waveOffset - localX) / 60.0f) * alpha;
        }
        return color2.toFloatBits();
    }

    @Override // com.badlogic.gdx.scenes.scene2d.ui.Label
    public final void setStyle(Label.LabelStyle labelStyle) {
        super.setStyle(labelStyle);
        // The counter array is sized to the font's region count, so every glyph.page index fits.
        this.glyphCounts = new int[labelStyle.font.getRegions().size];
        this.lastWaveState = 0.0f;
    }
}
