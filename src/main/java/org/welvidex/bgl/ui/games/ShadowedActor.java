/*
 * Draws and hit-tests a card sprite in one of two modes set at construction. Mode 0 draws the
 * sprite twice: a black silhouette at full scale, then the tinted sprite at 80% scale on top, so a
 * dark rim shows around it. Mode 1 draws normally but accepts hits in a margin of 32 units around
 * the sprite, and its visual copies are partly transparent. Copies made through the copy
 * constructor are always mode 1.
 */
package org.welvidex.bgl.ui.games;

import app.game.ChainNode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import org.welvidex.bgl.ui.widgets.SpriteActor2;

public final class ShadowedActor extends SpriteActor2 {
     // 0: drawn over a dark shadow; 1: enlarged touch area, copies are semi-transparent
     public final int mode;

     public ShadowedActor(ChainNode node, AtlasRegion animation, int size) {
          super(node, animation);
          mode = size;
     }

     @Override
     public void draw(Batch batch, float parentAlpha) {
          if (mode == 0) {
               Color heightOffset = getColor();
               // The shadow pass keeps the actor's alpha but zeroes the colour; the second pass
               // uses 90% of that alpha.
               batch.setColor(0f, 0f, 0f, heightOffset.a * parentAlpha);
               AtlasRegion animation = sprite;
               float x = getX() + sprite.offsetX;
               float y = getY() + sprite.offsetY;
               AtlasRegion heightOffset2 = sprite;
               batch.draw(animation, x, y, sprite.originalWidth * 0.5f - sprite.offsetX, sprite.originalHeight * 0.5f - sprite.offsetY,
                          heightOffset2.getRegionWidth(), heightOffset2.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
               batch.setColor(heightOffset.r, heightOffset.g, heightOffset.b, heightOffset.a * 0.9f * parentAlpha);
               AtlasRegion animation2 = sprite;
               float x2 = getX() + sprite.offsetX;
               float y2 = getY() + sprite.offsetY;
               AtlasRegion heightOffset3 = sprite;
               batch.draw(animation2, x2, y2, sprite.originalWidth * 0.5f - sprite.offsetX, sprite.originalHeight * 0.5f - sprite.offsetY,
                          heightOffset3.getRegionWidth(), heightOffset3.getRegionHeight(), getScaleX() * 0.8f, getScaleY() * 0.8f, getRotation());
          } else {
               super.draw(batch, parentAlpha);
          }

     }

     @Override
     public Actor hit(float stageX, float stageY, boolean touchable) {
          Actor result = null;
          if (mode == 1) {
               // With touchable false the check is bypassed, otherwise only an enabled actor can
               // be hit.
               if (!touchable || getTouchable() == Touchable.enabled) {
                    // Shifting by 32 and testing against size plus 64 widens the box by 32 on
                    // every side: for a 100-wide card, x from -32 up to but not including 132
                    // hits.
                    stageX += 32.0f;
                    stageY += 32.0f;
                    if (stageX >= 0.0f
                        && stageX < getWidth() + 64.0f
                        && stageY >= 0.0f && stageY < getHeight() + 64.0f) {
                         result = this;
                    }
               }
          } else {
               result = super.hit(stageX, stageY, touchable);
          }

          return result;
     }

     @Override
     public Actor createVisual() {
          if (mode == 1) {
               ShadowedActor copy = new ShadowedActor(this);
               Color color = copy.getColor();
               // The copy is drawn at 0.8 alpha; a mode-0 actor uses the base class copy instead.
               color.a = 0.8F;
               return copy;
          }

          return super.createVisual();
     }

     public ShadowedActor(ShadowedActor source) {
          super(source);
          mode = 1;
     }
}
