/*
 * A loading screen that also owns the shader program; dispose releases it along with the inherited
 * stage and atlas.
 */
package app.game2;

import app.boot.LoadingScreen;
import app.boot.ScaledViewport;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class ShaderOverlay extends LoadingScreen {
   public final ShaderProgram shader;

   public ShaderOverlay(ScaledViewport viewport, BaseGame game, ShaderProgram shader) {
      super(viewport, game);
      this.shader = shader;
   }

   @Override
   public final void dispose() {
      stage.dispose();
      atlas.dispose();
      shader.dispose();
   }
}
