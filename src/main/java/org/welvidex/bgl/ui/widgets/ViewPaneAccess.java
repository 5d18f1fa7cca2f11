/*
 * Contract for a pane that exposes its center, its bounds, an index lookup by coordinates, a point
 * lookup by index and grid id, a selection test and item placement. It also shares one static lock
 * object.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.ChainNode;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public interface ViewPaneAccess {

    Object lock = new Object();

    Vector2 getCenter();

    int findIndex(float x, float y);

    void fetchPoint(int index, int gridID, Vector2 out);

    Rectangle getBoundsRect();

    boolean isSelected(int gridID);

    void setItem(ChainNode entry, int slot, Vector2 point, boolean active);
}
