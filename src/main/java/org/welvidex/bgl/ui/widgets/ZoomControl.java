/*
 * Contract for querying zoom state and level, switching zoom mode, and registering a listener.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;

public interface ZoomControl {

    boolean isZoomed();

    float getZoomLevel();

    void setZoomMode(int zoomMode, boolean animated, boolean unzoomed);

    void setZoomListener(Cell2 zoomListener);

}
