/*
 * Finds the first selected option, by lowest index, whose points contain a world position, and
 * returns its index or -1 if none does. `getPointCount` says how many points an option has, and
 * `fetchPoint` writes each point into the shared `tmpVertex`. An option with more than two points
 * is treated as one box spanned by its first and last point. An option with fewer points tests a
 * w×h box at each point.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Vector2;

import app.game.ChainNode;

/**
 * A delegate that does bounds picking
 */


public abstract class AbstractHitTester implements ViewPaneAccess {

    public final Vector2 tmpVertex = new Vector2();

    /**
     * `w` and `h` extend each box past its corner point. Options are scanned in index order, so
     * when boxes overlap the lower index wins.
     */
    public final int hitTest(float worldX, float worldY, int maxTarget, float w, float h) {
        float mx, Mx, my, My;
        for (int option = 0; option < maxTarget; option++) {
            if (!isSelected(option)) {
                continue;
            }
            final int bounds = getPointCount(option);
            final Vector2 v = tmpVertex;
            // For more than two points only the first and last are read, and the points between
            // them never affect the hit.
            if (bounds > 2) {
                // 1. Fetch bounds
                fetchPoint(option, 0, v);
                mx = v.x;
                my = v.y;
                fetchPoint(option, bounds - 1, v);
                Mx = v.x;
                My = v.y;
                // The first and last points may come in either order, so x and y are swapped into
                // min/max. For example, first (10,20) and last (4,30) give x in 4..10+w and y in
                // 20..30+h.
                if (mx > Mx) {
                    float t = mx;
                    mx = Mx;
                    Mx = t;
                }
                if (my > My) {
                    float t = my;
                    my = My;
                    My = t;
                }
                // 2. Test (assumes axis-aligned bounding-box)
                if (mx <= worldX && worldX <= Mx + w &&
                        my <= worldY && worldY <= My + h) {
                    return option;
                }
            } else {
                // 1. Test each option
                for (int candidate = 0; candidate < bounds; candidate++) {
                    fetchPoint(option, candidate, v);
                    if (v.x <= worldX && worldX <= v.x + w &&
                            v.y <= worldY && worldY <= v.y + h) {
                        return option;
                    }
                }
            }
        }
        // Also returned when `maxTarget` is zero or negative.
        return -1;
    }

    /**
     * Override if this policy works with bounds
     */
    public int getPointCount(int slot) {
        // With the default count of one, each option is tested as a single w×h box at its point 0.
        return 1;
    }

    @Override
    public boolean isSelected(int idx) {
        return true;
    }

    @Override
    public void setItem(ChainNode token, int slot, Vector2 v, boolean reset) {
        // do nothing
    }

}
