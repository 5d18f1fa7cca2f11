/*
 * A marker that sweeps across its parent from left to right in 2.5 seconds, level with the
 * vertical middle of the given table. A particle trail circles the marker. On each frame, act
 * moves the marker, moves and updates the trail, and reveals the table's content up to the current
 * x through fadeInChildren. Once the sweep is finished and the trail has completed, the widget
 * removes itself. draw paints the widget and then the trail over it.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Array;

public final class SpinningIndicator extends Widget {
  public final Table table;
  public final ParticleEffect trail;
  public float elapsed;

  public SpinningIndicator(Table table, ParticleEffect trail) {
    this.table = table;
    this.trail = trail;
  }

  /**
   * The offset is shifted into each child's coordinates by subtracting the enclosing group's x. A
   * WaveLabel gets the new offset and has its wave state reset only when the offset changes. Any
   * other actor starts a 0.5 second fade only while its alpha is exactly 0 and its x is at or
   * before the offset, so an actor that is already visible is left alone.
   */
  public static void fadeInChildren(Actor actor, float waveOffset) {
    if (actor instanceof Group) {
      Array<Actor> children = ((Group) actor).getChildren();
      for (int i = 0, n = children.size; i < n; i++) {
        Actor child = children.get(i);
        fadeInChildren(child, waveOffset - actor.getX());
      }
    } else
        if (actor instanceof WaveLabel) {
              final WaveLabel label = (WaveLabel) actor;
              if (waveOffset != label.waveOffset ) {
                label.waveOffset = waveOffset;
                label.lastWaveState = 0.0f;
              }
    } else  {
      if (actor.getColor().a == 0.0f &&
              actor.getX() <= waveOffset) {
        actor.addAction(Actions.fadeIn(0.5f, Interpolation.fade));
      }
    }
  }

  @Override
  public final void act(float delta) {
    super.act(delta);
    if (getStage() == null) return;
    final float speed = 2.5f;
    elapsed += delta;
    // The progress value runs from 0 to 1. For example, at 1.25 seconds it is 0.5, giving x = -10
    // + 0.5 * (parentWidth + 60). The sweep therefore starts at -10 and ends 50 units past the
    // parent's right edge.
    float spinFactor = MathUtils.clamp(elapsed / speed, 0.0f, 1.0f);
    float x = -10f + spinFactor * (getParent().getWidth() + 60f);

    float y = table.getY() + table.getHeight() * 0.5f;
    setPosition(x, y);

    validate();
    if (y == 0.0f) return;
    final float deg = 360.0f;
    // The angle advances 3600 degrees per second, which is ten turns a second, and the trail
    // circles the marker at a radius of 25.
    float rot = elapsed * deg * 10f * MathUtils.degreesToRadians;
    float targetX = getX() + MathUtils.cos(rot) * 25.0f;
    float targetY = getY() + MathUtils.sin(rot) * 25.0f;
    ParticleEffect trail = this.trail;
    trail.setPosition(targetX, targetY);
    trail.update(delta);
    fadeInChildren(table, x);
    // Both conditions are needed, so the trail's last particles can finish after the sweep has
    // reached the end.
    if (spinFactor >= 1.0f && trail.isComplete()) {
      remove();
    }
  }

  @Override
  public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
    // Draw self (base).
    super.draw(batch, parentAlpha);
    // Draw trail.
    trail.draw(batch);
  }
}
