/*
 * Rebuilds, on each update, a polyline from (-goalX, level) to (goalX, level) through the pucks
 * lying past level on this side. It sorts the inner points by x and drops those that bend the
 * wrong way, then pushes each undragged puck along the bisector of its corner and rounds the
 * corners with arc points. xs, ys and indices are parallel lists, with indices holding a puck
 * index or -1 for the end points; quickSortParallel keeps them aligned.
 */
package app.games;

import app.physics.GoalPanel;
import util.Vector3Pool;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

public final class PathPlanner implements GoalPanel {
  public final HockeyGame state;
  public final FloatArray xs;
  public final FloatArray ys;
  public final IntArray indices;
  public final Vector2 dir1 = new Vector2();
  public final Vector2 dir2 = new Vector2();
  public final float level;
  public final int side;
  public final Vector3 force = new Vector3();
  public final Vector3 target = new Vector3();

  public PathPlanner(final HockeyGame state, final float level, final int side) {
    this.state = state;
    this.side = side;
    this.level = level;
    xs = new FloatArray();
    ys = new FloatArray();
    indices = new IntArray();
  }

  /**
   * Hoare-style quicksort on xs, ascending, over the inclusive range left to right with a middle
   * pivot; ys and indices are swapped in step so each triple stays together. Null or empty indices
   * leave all three arrays untouched.
   */
  public static void quickSortParallel(
      final float[] xs,
      final float[] ys,
      final int[] indices,
      final int left,
      final int right) {
    if ((indices == null) || (indices.length == 0)) {
      return;
    }
    if (left < right) {
      final var pivotIndex = (right + left) / 2;
      final var pivotValue = xs[pivotIndex];
      var i = left;
      var j = right;
      while (i <= j) {
        while (xs[i] < pivotValue) {
          i++;
        }
        while (xs[j] > pivotValue) {
          j--;
        }
        if (i <= j) {
          final float tX = xs[i];
          xs[i] = xs[j];
          xs[j] = tX;
          final float tY = ys[i];
          ys[i] = ys[j];
          ys[j] = tY;
          final var tI = indices[i];
          indices[i] = indices[j];
          indices[j] = tI;
          i++;
          j--;
        }
      }
      if (left < j) {
        quickSortParallel(xs, ys, indices, left, j);
      }
      if (i < right) {
        quickSortParallel(xs, ys, indices, i, right);
      }
    }
  }

  @Override
  public void update(final float deltaTime) {
    xs.clear();
    ys.clear();
    indices.clear();
    xs.add(-state.goalX);
    ys.add(level);
    indices.add(-1);
    // Reads the first ten pucks, so state.pucks must hold at least ten.
    for (int i = 0; i < 10; i++) {
      final var puck = state.pucks[i];
      final var pos = puck.center;
      // Shifts the center half a unit toward the side; with side 1, a puck at y 2 becomes 1.5 and
      // is kept only if that is below level.
      final var effLevel = pos.y - side * 1.0f / 2.0f;
      if (((side == 1) && (effLevel < level)) || ((side == -1) && (effLevel > level))) {
        xs.add(pos.x);
        ys.add(effLevel);
        indices.add(i);
      }
    }
    xs.add(state.goalX);
    ys.add(level);
    indices.add(-1);
    // Sorting only positions 1 to size - 2 keeps the two goal-edge points first and last.
    quickSortParallel(xs.items, ys.items, indices.items, 1, xs.size - 2);
    // Drop inner points that would make the path bend the wrong way.
    for (int i = 1; i < xs.size - 1; i++) {
      final var prevX = xs.get(i - 1);
      final var prevY = ys.get(i - 1);
      final var midX = xs.get(i);
      final var midY = ys.get(i);
      final var nextX = xs.get(i + 1);
      final var nextY = ys.get(i + 1);
      final var vX = nextX - midX;
      final var vY = nextY - midY;
      final var uX = prevX - midX;
      final var uY = prevY - midY;
      // This is the cross product of the vectors to the previous and next points. When side *
      // cross >= 0, collinear points included, the middle point is removed and i steps back so the
      // new triple at the same index is checked.
      final var cross = uX * vY - vX * uY;
      if (side * cross >= 0.0f) {
        xs.removeIndex(i);
        ys.removeIndex(i);
        indices.removeIndex(i);
        i--;
      }
    }
    final var puckSize = 1.0f;
    final var radius = puckSize / 2.0f;
    var dragNormalizer = -1.0f;
    // Push every puck that is not being dragged along the bisector of its corner.
    for (int i = 1; i < xs.size - 1; i++) {
      final var puck = state.pucks[indices.get(i)];
      final var view = state.views[indices.get(i)];
      if (view.pointerId >= 0) {
        continue;
      }
      // Computed once, and only if some puck gets pushed: path length minus the straight width 2 *
      // goalX, times 512. For goalX 3 and points (-3,0), (0,4), (3,0) this gives (5 + 5 - 6) * 512
      // = 2048.
      if (dragNormalizer < 0.0f) {
        var len = 0.0f;
        for (int p = 1; p < xs.size; p++) {
          final var x1 = xs.get(p - 1);
          final var y1 = ys.get(p - 1);
          final var x2 = xs.get(p);
          final var y2 = ys.get(p);
          len += Vector2.len(x1 - x2, y1 - y2);
        }
        len -= (state.goalX * 2);
        dragNormalizer = len * 512.0f;
      }
      final var prevX = xs.get(i - 1);
      final var prevY = ys.get(i - 1);
      final var midX = xs.get(i);
      final var midY = ys.get(i);
      final var nextX = xs.get(i + 1);
      final var nextY = ys.get(i + 1);
      final var dir1 = this.dir1.set(prevX - midX, prevY - midY).nor();
      final var dir2 = this.dir2.set(nextX - midX, nextY - midY).nor();
      // The sum of the two unit directions points along the corner's bisector, and dividing by
      // deltaTime makes the force grow as the frame time shrinks.
      dir1.add(dir2).nor().scl(dragNormalizer / deltaTime);
      force.set(dir1.x, dir1.y, 0.0f);
      target.set(view.offset.x, view.offset.y, 0.0f);
      final var body = puck.body;
      body.clearForces();
      final var pool = Vector3Pool.instance();
      body.applyCentralForce(force);
      // Torque is the view offset crossed with the force scaled by linearFactor, then scaled per
      // axis by angularFactor and added to totalTorque; the pooled vectors go back through
      // release.
      final var angular = pool.obtain().set(target).crs(pool.obtain().set(force).scl(body.linearFactor));
      angular.x *= body.angularFactor.x;
      angular.y *= body.angularFactor.y;
      angular.z *= body.angularFactor.z;
      body.totalTorque.add(angular);
      pool.release();
    }
    // Round each remaining corner with points on an arc around it.
    for (int i = 1; i < xs.size - 1; i++) {
      final var searchR = 0.5f;
      final var step = 10;
      final var startX = xs.get(i);
      final var startY = ys.get(i);
      final var prevX = xs.get(i - 1);
      final var prevY = ys.get(i - 1);
      for (int angle = 80; angle > 0; angle -= step) {
        final var x = startX - MathUtils.sinDeg(angle) * searchR;
        // Arc points lie on a circle of radius 0.5 centered at startY + side * 0.5, which is the
        // puck's own center, so the path follows the puck's outline from 80 down to 10 degrees
        // before the corner.
        final var y = startY + side * radius - MathUtils.cosDeg(angle) * (searchR * side * puckSize);
        // A point is kept only if it lies on this side's side of the line to the previous point;
        // i++ keeps i on the corner after each insertion before it.
        if ((side * ((y - startY) * (prevX - startX) - (x - startX) * (prevY - startY))) > 0.0f) {
          xs.insert(i, x);
          ys.insert(i, y);
          // Inserted points store their list position, not a puck index.
          indices.insert(i, i);
          i++;
        }
      }
      final var nextX = xs.get(i + 1);
      final var nextY = ys.get(i + 1);
      // The second sweep mirrors the first for 10 to 80 degrees after the corner and tests against
      // the line to the next point. Each i++ places later insertions after the previous one, and
      // the outer loop then steps past them.
      for (int angle = step; angle < 90; angle += step) {
        final var x = startX + MathUtils.sinDeg(angle) * searchR;
        final var y =
            startY + side * radius - MathUtils.cosDeg(angle) * (searchR * side * puckSize);
        if (side * ((y - startY) * (nextX - startX) - (x - startX) * (nextY - startY)) < 0.0f) {
          xs.insert(i + 1, x);
          ys.insert(i + 1, y);
          indices.insert(i + 1, i);
          i++;
        }
      }
    }
  }
}
