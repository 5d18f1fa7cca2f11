/*
 * Draws its drawable twice per frame so it glows, first brightening whatever lies beneath, then
 * once more on top with the batch's own blending.
 */
package app.lobby;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class GlowImage extends Image {
   public GlowImage(Drawable drawable) {
      super(drawable);
   }

   @Override
   public final void draw(Batch batch, float parentAlpha) {
      Intrinsics.checkNotNullParameter(batch, "batch");
      // Both factors are read before the change so the second pass, and later draws on the shared
      // batch, get the caller's blending back.
      int blendDstFunc = batch.getBlendDstFunc();
      int blendSrcFunc = batch.getBlendSrcFunc();
      // Additive pass first (source alpha, one), then a normal pass with the previous blending
      batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
      super.draw(batch, parentAlpha);
      batch.setBlendFunction(blendSrcFunc, blendDstFunc);
      super.draw(batch, parentAlpha);
   }
}
