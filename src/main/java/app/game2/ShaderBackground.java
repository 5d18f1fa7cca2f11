/*
 * Fills the stage with the loading panel's atlas through a custom shader, tinted by the panel's
 * progress, and restores the batch's previous shader afterwards.
 */
package app.game2;

import app.boot.LoadingScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public final class ShaderBackground extends Widget {
   public final ShaderProgram shader;
   public final LoadingScreen panel;

   public ShaderBackground(ShaderProgram shader, ShaderOverlay panel) {
      this.shader = shader;
      this.panel = panel;
   }

   @Override
   public final void draw(Batch batch, float parentAlpha) {
      ShaderProgram oldShader = batch.getShader();
      batch.setShader(shader);
      float f = (panel.progress - 0.75f);
      // cf peaks at 1 when progress is 0.75 and falls to 0 at progress 0; at progress 1 it is
      // about 0.89.
      float cf = 1 - (f * f / (0.75f * 0.75f));
      batch.setColor(0.0f, 0.05f * cf, 0.3f * parentAlpha * cf, 1f);
      batch.draw(panel.atlas, 0, 0, getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldHeight());
      batch.setShader(oldShader);
   }
}
