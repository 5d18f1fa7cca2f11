/*
 * Checks that GlyphRenderer records the page a glyph was packed on, even when another renderer
 * packs onto the same PixmapPacker between the glyph's pack and the reading of the pages. The
 * packer override flags the first pack. On the next getPages call it runs a second thread that
 * packs a 56 by 56 image needing a new page, so the pages grow to two while the glyph stays on
 * page 0.
 */
package app.font;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlyphRendererTest {

    @Test
    public void aGlyphKeepsItsPageWhenAnotherRendererAddsOneRightAfter() throws Exception {
        GdxNativesLoader.load();
        final Thread[] other = new Thread[1];
        final boolean[] packed = new boolean[1];
        // Pages are 64 by 64, with 2 pixels of padding and no duplicated border.
        PixmapPacker packer = new PixmapPacker(64, 64, Pixmap.Format.RGBA8888, 2, false) {
            @Override
            public synchronized com.badlogic.gdx.math.Rectangle pack(String name, Pixmap image) {
                com.badlogic.gdx.math.Rectangle rect = super.pack(name, image);
                packed[0] = true;
                return rect;
            }

            @Override
            public Array<Page> getPages() {
                // Right after the glyph is packed, another renderer packs an image that needs a new page.
                if (packed[0] && other[0] == null) {
                    other[0] = new Thread(() -> {
                        // Taking the packer's monitor matches the synchronized pack. If the
                        // renderer holds that monitor, this thread waits and the join below gives
                        // up after 500 ms.
                        synchronized (this) {
                            pack(new Pixmap(56, 56, Pixmap.Format.RGBA8888));
                        }
                    });
                    other[0].start();
                    try {
                        other[0].join(500);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return super.getPages();
            }
        };
        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(20);
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        FontConfig config = new FontConfig("normal", null, 20, 1f, "a", 1, 1, 1);

        Glyph glyph = new GlyphRenderer(Typeface.DEFAULT)
                .renderGlyph(paint, new Canvas(bitmap), bitmap, paint.getFontMetrics(), 'a', config, packer);
        // Waits for the other pack to finish before the pages are counted.
        other[0].join(5000);

        assertEquals(2, packer.getPages().size);
        // Taking the page as the last index of getPages after the second pack would give 1 here.
        assertEquals(0, glyph.page);
    }
}
