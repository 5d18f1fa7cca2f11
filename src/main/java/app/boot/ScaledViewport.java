/*
 * Viewport whose world size is the screen size times one scale. The scale is chosen so that the
 * screen, measured in density-independent units, fits between minimum and maximum sides. The
 * limits are stored as short and long sides and are mapped to width and height by the screen's
 * orientation on every update.
 */
package app.boot;

import com.badlogic.gdx.utils.viewport.Viewport;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;

public final class ScaledViewport extends Viewport {
    public final float baseScale, minShortSide, minLongSide, maxShortSide, maxLongSide;

    /**
     * Each pair is sorted, so its two arguments may come in either order.
     */
    public ScaledViewport(float minA, float minB, float maxA, float maxB) {
        baseScale = 1;
        if (minA > minB) {
            minShortSide = minB;
            minLongSide = minA;
        } else {
            minShortSide = minA;
            minLongSide = minB;
        }
        if (maxA > maxB) {
            maxShortSide = maxB;
            maxLongSide = maxA;
        } else {
            maxShortSide = maxA;
            maxLongSide = maxB;
        }
        setCamera(new OrthographicCamera());
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        //Orient the limits to the screen
        float minW, maxW, minH, maxH;
        // Landscape gives the long limits to the width; a square screen counts as portrait.
        if (screenWidth > screenHeight) {
            minH = minShortSide;
            minW = minLongSide;
            maxH = maxShortSide;
            maxW = maxLongSide;
        } else {
            minW = minShortSide;
            minH = minLongSide;
            maxW = maxShortSide;
            maxH = maxLongSide;
        }

        //Choose HDScale setting
        float _HDScale = baseScale / Gdx.graphics.getDensity();

        // Screen pixels are converted to density-independent units; Gdx density is 1 at 160 dpi.
        float w = _HDScale * screenWidth;
        float h = _HDScale * screenHeight;
        float scaleFactor;

        // Limits apply in this order: minimum width sets the factor, minimum height multiplies it,
        // maximum width replaces it, and maximum height multiplies it last. Example: 1080x1920 at
        // density 2 with short/long sides 320/480 minimum and 480/800 maximum gives w 540 and a
        // factor of 480/540. Height 853 is then cut by 800/853, giving a scale near 0.417 and a
        // 450x800 world.
        if (w < minW) {
            scaleFactor = minW / w;
        } else {
            scaleFactor = 1;
        }
        float scaledH = scaleFactor * h;
        if (scaledH < minH) {
            scaleFactor *= minH / scaledH;
        }
        if (w > maxW) {
            scaleFactor = maxW / w;
        }
        scaledH = h * scaleFactor;
        float scale = (scaledH > maxH ? scaleFactor * (maxH / scaledH) : scaleFactor) * _HDScale;

        // Logs only when the size differs from the last call, which works because setScreenSize
        // runs after this check.
        if (screenWidth != getScreenWidth() || screenHeight != getScreenHeight()) {
            if (scale > 1)
                Gdx.app.log("ScreenViewport", "Scaling down : " + scale +
                        " / W:" + screenWidth +
                        " / H:" + screenHeight +
                        " / HDScale:" + _HDScale +
                        " / MinW:" + minShortSide +
                        " / MinH:" + minLongSide +
                        " / MaxW:" + maxShortSide +
                        " / MaxH:" + maxLongSide);
            if (scale < 1)
                Gdx.app.log("ScreenViewport", "Scaling up : " + scale +
                        " / W:" + screenWidth +
                        " / H:" + screenHeight +
                        " / HDScale:" + _HDScale +
                        " / MinW:" + minShortSide +
                        " / MinH:" + minLongSide +
                        " / MaxW:" + maxShortSide +
                        " / MaxH:" + maxLongSide);
        }

        setWorldSize(scale * screenWidth, scale * screenHeight);
        setScreenSize(screenWidth, screenHeight);
        super.update(screenWidth, screenHeight, centerCamera);
    }
}
