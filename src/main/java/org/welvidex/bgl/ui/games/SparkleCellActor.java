/*
 * act advances a per-instance phase and requests a render each frame, so the pattern keeps moving
 * even when continuous rendering is off. draw derives every position, size and angle from that
 * phase and the actor's bounds, using three drawables taken from the board.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.g2d.Batch;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.PawnActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * ChainNode actor that draws a framed cell with eight additive sparkles circling inside it.
 */
public final class SparkleCellActor extends PawnActor {
   public final BoardWidget2 board;
   public float phase;

   public SparkleCellActor(BoardWidget2 board, ChainNode Cell) {
      super(Cell);
      this.board = board;
      this.setSize(256.0f, 256.0f);
      // A random start phase keeps separate instances out of step with one another.
      phase = MathUtils.random(12345);
   }

   @Override
   public final void act(float deltaTime) {
      super.act(deltaTime);
      phase += deltaTime;
      Gdx.graphics.requestRendering();
   }

   @Override
   public final void draw(Batch batch, float parentAlpha) {
      // Insetting 64 on each side turns the 256-pixel actor into a 128-pixel framed area.
      float x = getX() + 64.0f;
      float y = getY() + 64.0f;
      float w = getWidth() - 128.0f;
      float h = getHeight() - 128.0f;
      float a = getColor().a * parentAlpha;
      batch.setColor(1.0f, 1.0f, 1.0f, a);
      batch.draw(board.tintDrawable.getRegion(), x, y + 1.0f, w - 1.0f, h - 1.0f);
      x += 12.0f;
      y += 12.0f;
      w -= 24.0f;
      h -= 24.0f;
      batch.setColor(0.1f, 0.8f, 1.0f, a);
      board.selectedDrawable.draw(batch, x, y, w, h);
      batch.setColor(1.0f, 1.0f, 1.0f, a);
      board.selectedDrawable.draw(batch, x + 32.0f, y + 32.0f, w - 64.0f, h - 64.0f);
      int blendSrc = batch.getBlendSrcFunc();
      int blendDst = batch.getBlendDstFunc();
      // Additive blending. The previous functions are restored after the loop.
      batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
      a *= 0.25f;
      batch.setColor(1.0f, 1.0f, 1.0f, a);
      float cx = x + w * 0.5f;
      float cy = y + h * 0.5f;

      // Each sparkle rotates the ellipse point (cos angle1, 0.5 sin angle1) by angle0. Size peaks
      // where the squared radius is near 0.65. At angle1 0 the squared radius is 1, d is 0.35 and
      // the factor is 0.8-0.49=0.31; at angle1 90 it is 0.25, d is -0.4 and the factor is 0.16.
      for (int i = 0; i < 8; i++) {
         float angle0 = i * 123 + phase * 20.0f;
         float angle1 = i * 456 + phase * 80.0f;
         float x1 = MathUtils.cosDeg(angle0);
         float y1 = MathUtils.sinDeg(angle0);
         float x2 = MathUtils.cosDeg(angle1);
         float y2 = MathUtils.sinDeg(angle1) * 0.5f;
         float dx = x1 * x2 - y1 * y2;
         float dy = y1 * x2 + x1 * y2;
         float d = dx * dx + dy * dy - 0.65f;
         float size = w * 0.5f * Math.max(0.0f, 0.8f - 4.0f * d * d);
         float distance = w * 0.5f * 0.8f;
         batch.setColor(1.0f, 1.0f, 1.0f, a);
         board.selectedDrawable.draw(batch, cx + dx * distance - size / 4.0f, cy + dy * distance - size / 4.0f, size / 2.0f, size / 2.0f);
         // The rotated glow uses three times the quartered alpha, so it is drawn at 0.75 of the
         // actor's alpha.
         batch.setColor(1.0f, 1.0f, 1.0f, a * 3.0f);
         board.idleDrawable.draw(batch, cx + dx * distance - size / 2.0f, cy + dy * distance - size / 2.0f, size / 2.0f, size / 2.0f, size, size, 1.0f, 1.0f, angle1);
      }

      batch.setBlendFunction(blendSrc, blendDst);
   }

   @Override
   public final Actor createVisual() {
      // The clone wraps a new node built from the inherited card and shares the same board.
      ChainNode Cell = new ChainNode(card);
      return new SparkleCellActor(board, Cell);
   }
}
