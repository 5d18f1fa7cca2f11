/*
 * Places board points on a 1312 by 1312 area. Indices 0–24 form a 5 by 5 grid spaced 256 pixels
 * apart, and indices 25 and 26 are runs of points 48 pixels apart along the right edge when
 * vertical is set, or along the bottom edge otherwise.
 */
package org.welvidex.bgl.ui.games;

import app.games.YahtzeeState;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import org.welvidex.bgl.ui.widgets.AbstractHitTester;

public final class BoardLayout2 extends AbstractHitTester {
  public final YahtzeeState model;
  public boolean vertical;

  public BoardLayout2(YahtzeeState m) {model = m;}

  @Override
  public final Vector2 getCenter() {return new Vector2(1312, 1312);}

  @Override
  public final int findIndex(float x, float y) {
    return hitTest(x, y, 25, 256, 256);
  }

  @Override
  public final void fetchPoint(int index, int pointIndex, Vector2 p) {
    // Indices 25 and 26 lie outside the 5x5 grid
    if (index == 26 || index == 25) {
      // Index 26 counts from the far end: pointIndex 0 becomes 20 and lands at 128 + 48 * 20 =
      // 1088.
      if (index == 26) pointIndex = 20 - pointIndex;
      if (vertical)
        p.set(1328, 128 + 48 * pointIndex);
      else
        p.set(128 + 48 * pointIndex, 1328);
      return;
    }

    p.set(
        96 + 256 * (index % 5), // X
        96 + 256 * (index / 5)//Y
    );
  }

  @Override
  public final Rectangle getBoundsRect() {
    return new Rectangle(0, 0, 1312, 1312);
  }

  @Override
  public final int getPointCount(int i) {
    return 1;
  }
}
