package app.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FontConfigTest {
    /** GameScreen.rescaleFonts rebuilds the fonts only when a config reports new pixel sizes. */
    @Test
    public void pixelSizesFollowTheDisplayScale() {
        FontConfig normal = new FontConfig("normal", null, 17, 1f, "abc", 1, 1, 1);

        assertTrue(normal.updateScale(1f));
        assertEquals(17, normal.size);
        assertFalse(normal.updateScale(1f));

        // half a virtual unit per pixel: glyphs twice as large in pixels
        assertTrue(normal.updateScale(0.5f));
        assertEquals(34, normal.size);
        assertEquals(2f, normal.borderWidth, 0f);
        assertEquals(2, normal.shadowOffsetX);
        assertEquals(17, normal.baseSize);
    }
}
