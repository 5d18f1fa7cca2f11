/*
 * Builds the four animated choice buttons for network play: host, join, nearby and online. Each
 * builder draws a clipped gray Table and places phone and status images at fixed positions. It
 * adds two trails of dot images whose looping fade actions are staggered so the dots light up in
 * turn. An empty cell then sets the table's size, and the table goes to newButton. The small flag
 * halves the scale factor s and makes newButton return an untitled wrapper.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;

import unnamed.gr0;
import unnamed.hf1;
import unnamed.mm;
import unnamed.n9;
import unnamed.p9;
import unnamed.r2;
import unnamed.rb0;

public final class OnlinePlayerSelectorKt {

   /**
    * With small set, the drawing is wrapped as it is. Otherwise it is framed with the skin's
    * burn-thin-frame drawable under a title label padded by 5, and pack sizes the frame to title
    * plus content before wrapping.
    */
   private static final mm newButton(n9 ctx, r2 content, String title, boolean small) {
      if (small) {
         return new mm(ctx, content);
      } else {
         var skin = (Skin)p9.a.a(ctx);
         var table = new Table();
         table.setBackground(skin.getDrawable("burn-thin-frame"));
         table.add(new hf1(title, skin)).pad(5.0F).expandX().row();
         table.add(content);
         table.pack();
         return new mm(ctx, table);
      }
   }

   /**
    * Three tilted phones with a plus between them. Two dot trails climb from the lower corners,
    * and the right trail starts 0.75 s after the left.
    */
   static final mm newHostIcon(final n9 ctx, I18NBundle i18n, boolean small) {
      final Skin skin = (Skin)p9.a.a(ctx);
      var stack = new Table();
      float s = small ? 0.5F : 1.0F;
      stack.setBackground(skin.getDrawable("gray"));
      // Clipping keeps dots and images that lie outside the 256 by 128 area (128 by 64 when small)
      // from spilling over the frame.
      stack.setClip(true);
      r2 instance = new Image(skin.getDrawable("icon-phone"));
      // Origin 1 is libGDX Align.center, so scale and rotation pivot on the image centre. The 2 in
      // setPosition is Align.top, so x and y place the image's top centre.
      instance.setOrigin(1);
      instance.setPosition(128.0F * s, 0.0F * s + 144.0F, 2);
      instance.setScale(0.5F * s);
      r2 phone = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition(48.0F * s, 0.0F * s + 96.0F, 2);
      instance.setScale(0.5F * s);
      instance.setRotation(10.0F);
      r2 phoneA = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition(208.0F * s, 0.0F * s + 96.0F, 2);
      instance.setScale(0.5F * s);
      instance.setRotation(-10.0F);
      r2 phoneB = instance;
      instance = new Image(skin.getDrawable("icon-plus"));
      instance.setOrigin(1);
      instance.setPosition(138.0F * s, 0.0F * s + 120.0F, 2);
      instance.setScale(1.0F * s);
      r2 newPlayer = instance;
      rb0 dotDrawable = skin.getDrawable("dot");

      // Two dotted trails from the side phones towards the center one
      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 6; ++j) {
            final var dot = new Image(dotDrawable);
            dot.setOrigin(1);
            dot.setScale(0.5F * s);
            // Trail 0 climbs right from (64,16) to (104,56) and trail 1 climbs left from (192,16)
            // to (152,56), 8 units per dot, both multiplied by s.
            if (i == 0) {
               dot.setPosition(
                  (float)(j * 8 + 64) * s,
                  (float)(j * 8 + 16) * s,
                  1
               );
            } else {
               dot.setPosition(
                  (float)(192 - j * 8) * s,
                  (float)(j * 8 + 16) * s,
                  1
               );
            }

            // Each dot starts hidden with colour field d at zero, so nothing shows until its delay
            // ends.
            dot.getColor().d = 0.0F;
            dot.setVisible(false);
            // The start delay i*0.75 + j*0.05 staggers dots by 0.05 s within a trail; for example,
            // dot j=3 of trail 1 waits 0.9 s. Each loop lasts 0.05+0.1+0.15+1.5 = 1.8 s, since
            // show and hide are instant, so every dot keeps the same offset forever.
            dot.addAction(
               Actions.delay(
                  (float)i * 0.75F + (float)j * 0.05F,
                  Actions.forever(
                     Actions.sequence(Actions.show(), Actions.fadeIn(0.05F), Actions.delay(0.1F), Actions.fadeOut(0.15F), Actions.hide(), Actions.delay(1.5F))
                  )
               )
            );
            stack.addActor(dot);
         }
      }

      // Children added with addActor are not laid out by the Table, so this empty cell alone sets
      // the preferred size that pack applies: 256 by 128, or 128 by 64 when small.
      stack.add().size(256.0F * s, 128.0F * s);
      // Actors added later draw on top, so the phones and plus cover the dots.
      stack.addActor(phone);
      stack.addActor(newPlayer);
      stack.addActor(phoneA);
      stack.addActor(phoneB);
      stack.pack();
      return newButton(ctx, stack, i18n.get("online.select.host.title"), small);
   }

   /**
    * A centre phone stays fixed while two side phones repeatedly slide in from 50 units outside,
    * hold and fade out, with dots running between the phones.
    */
   static final mm newJoinIcon(final n9 ctx, I18NBundle i18n, boolean small) {
      final Skin skin = (Skin)p9.a.a(ctx);
      Table stack = new Table();
      float s = small ? 0.5F : 1.0F;
      stack.setBackground(skin.getDrawable("gray"));
      stack.setClip(true);
      r2 instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition(128.0F * s, 0.0F * s + 160.0F, 2);
      instance.setScale(0.5F * s);
      r2 phone = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition(48.0F * s, 0.0F * s + 96.0F, 2);
      instance.setScale(0.5F * s);
      instance.setRotation(10.0F);
      // The side phones start with colour field d at zero. Actions.alpha(1) in their loop makes
      // them appear just as each slide begins.
      instance.getColor().d = 0.0F;
      r2 phoneA = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition(208.0F * s, 0.0F * s + 96.0F, 2);
      instance.setScale(0.5F * s);
      instance.setRotation(-10.0F);
      instance.getColor().d = 0.0F;
      r2 phoneB = instance;
      // The instant moveBy jumps the phone 50 units down-left, and the timed one brings it back
      // over 0.3 s. The net shift per loop is therefore zero, and the phone ends where setPosition
      // put it. B mirrors this from the right.
      MoveByAction actionToCenterA = Actions.moveBy(-50.0F, -50.0F);
      MoveByAction actionMoveA = Actions.moveBy(50.0F, 50.0F, 0.3F, Interpolation.pow2Out);
      MoveByAction actionToCenterB = Actions.moveBy(50.0F, -50.0F);
      MoveByAction actionMoveB = Actions.moveBy(-50.0F, 50.0F, 0.3F, Interpolation.pow2Out);
      rb0 dotDrawable = skin.getDrawable("dot");
      // Side phones slide in from outside, stay, then fade out
      phoneA.addAction(
         Actions.delay(
            0.0F,
            Actions.forever(
               Actions.sequence(
                  actionToCenterA, Actions.alpha(1.0F), actionMoveA, Actions.delay(1.7F), Actions.fadeOut(0.2F), Actions.delay(0.8F)
               )
            )
         )
      );
      // Phone A's loop totals 0.3+1.7+0.2+0.8 = 3.0 s and phone B's totals 0.3+1.5+0.2+1.0 = 3.0
      // s, so B keeps trailing A by its 0.5 s start delay.
      phoneB.addAction(
         Actions.delay(
            0.5F,
            Actions.forever(
               Actions.sequence(
                  actionToCenterB, Actions.alpha(1.0F), actionMoveB, Actions.delay(1.5F), Actions.fadeOut(0.2F), Actions.delay(1.0F)
               )
            )
         )
      );

      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 6; ++j) {
            final var dot = new Image(dotDrawable);
            dot.setOrigin(1);
            dot.setScale(0.5F * s);
            // These are the host icon's diagonal trails, starting 8 units higher at y=24.
            if (i == 0) {
               dot.setPosition(
                  (float)(j * 8 + 64) * s,
                  (float)(j * 8 + 24) * s,
                  1
               );
            } else {
               dot.setPosition(
                  (float)(192 - j * 8) * s,
                  (float)(j * 8 + 24) * s,
                  1
               );
            }

            dot.getColor().d = 0.0F;
            dot.setVisible(false);
            // Each dot loop is 0.3 s of showing plus a 2.7 s wait, 3.0 s in all, which matches the
            // phone cycle. The start delay comes from gr0.r with the trail index, 0.5, the 0.05
            // per-dot step and 0.9.
            dot.addAction(
               Actions.delay(
                  gr0.r((float)i, 0.5F, (float)j * 0.05F, 0.9F),
                  Actions.forever(
                     Actions.sequence(Actions.show(), Actions.fadeIn(0.05F), Actions.delay(0.1F), Actions.fadeOut(0.15F), Actions.hide(), Actions.delay(2.7F))
                  )
               )
            );
            stack.addActor(dot);
         }
      }

      stack.add().size(256.0F * s, 128.0F * s);
      stack.addActor(phone);
      stack.addActor(phoneA);
      stack.addActor(phoneB);
      stack.pack();
      return newButton(ctx, stack, i18n.get("online.select.join.title"), small);
   }

   /**
    * Two phones tilt toward each other, and a row of dots crosses between them in one direction
    * and then the other.
    */
   static final mm newNearbyIcon(final n9 ctx, I18NBundle i18n, boolean small) {
      final Skin skin = (Skin)p9.a.a(ctx);
      final Table stack = new Table(skin);
      // Here s is 1 or 2, and the base coordinates are half those of the host and join icons, so
      // the sizes match theirs: 128 by 64 when small, 256 by 128 at full size.
      int s = small ? 1 : 2;
      stack.setBackground(skin.getDrawable("gray"));
      stack.setClip(true);
      r2 instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition((float)s * 16.0F, (float)s * 0.0F + 96.0F, 2);
      instance.setScale((float)s * 0.5F);
      instance.setRotation(-10.0F);
      r2 phoneA = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      instance.setPosition((float)s * 112.0F, (float)s * 0.0F + 96.0F, 2);
      instance.setScale((float)s * 0.5F);
      instance.setRotation(10.0F);
      r2 phoneB = instance;
      rb0 dotDrawable = skin.getDrawable("dot");

      // Dots running back and forth between the two phones
      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 6; ++j) {
            final var dot = new Image(dotDrawable);
            dot.setOrigin(1);
            dot.setScale((float)s * 0.5F);
            // Trail 0 places dot j at x=(46+8j)*s, lighting 46 to 86 left to right. Trail 1 uses
            // 5-j, so the same spots light right to left, and its dots are rotated 180 degrees
            // from trail 0's.
            dot.setPosition((float)((i == 0 ? j : 5 - j) * 8 + 46) * (float)s, (float)s * 24.0F, 1);
            int rotation = i == 0 ? -90 : 90;
            dot.setRotation(rotation);
            dot.getColor().d = 0.0F;
            dot.setVisible(false);
            // Trail 1 starts 1.0 s after trail 0, and each loop lasts 0.3+2.0 = 2.3 s.
            dot.addAction(
               Actions.delay(
                  (float)i * 1.0F + (float)j * 0.05F,
                  Actions.forever(
                     Actions.sequence(Actions.show(), Actions.fadeIn(0.05F), Actions.delay(0.1F), Actions.fadeOut(0.15F), Actions.hide(), Actions.delay(2.0F))
                  )
               )
            );
            stack.addActor(dot);
         }
      }

      stack.add().size((float)s * 64.0F * 2.0F, (float)s * 32.0F * 2.0F);
      stack.addActor(phoneA);
      stack.addActor(phoneB);
      stack.pack();
      return newButton(ctx, stack, i18n.get("online.select.nearby.title"), small);
   }

   /**
    * Two phones tilted 30 degrees outward flank the player-online image. In each of two passes,
    * one trail runs between the left phone and the image and another between the image and the
    * right phone, and the second pass runs both trails backwards.
    */
   static final mm newOnlineIcon(final n9 ctx, I18NBundle i18n, boolean small) {
      final Skin skin = (Skin)p9.a.a(ctx);
      Table stack = new Table();
      int s = small ? 1 : 2;
      stack.setBackground(skin.getDrawable("gray"));
      stack.setClip(true);
      r2 instance = new Image(skin.getDrawable("icon-phone"));
      instance.setOrigin(1);
      // The phones are drawn at 0.7 of the half scale the other icons use.
      instance.setScale(0.7F * (float)s * 0.5F);
      instance.setPosition((float)s * 8.0F, (float)s * 0.0F + 80.0F, 2);
      instance.setRotation(-30.0F);
      r2 phoneA = instance;
      instance = new Image(skin.getDrawable("player-online"));
      instance.setOrigin(1);
      instance.setScale(0.6F * (float)s);
      instance.setPosition((float)s * 62.0F, (float)s * 48.0F, 1);
      r2 player = instance;
      instance = new Image(skin.getDrawable("icon-phone"));
      instance.setScale(0.7F * (float)s * 0.5F);
      instance.setOrigin(1);
      instance.setPosition((float)s * 120.0F, (float)s * 0.0F + 80.0F, 2);
      instance.setRotation(30.0F);
      r2 phoneB = instance;
      rb0 dotDrawable = skin.getDrawable("dot");

      int i;
      for(i = 0; i < 2; ++i) {
         // Trail between the left phone and the online icon
         for(int j = 0; j < 5; ++j) {
            final var dot = new Image(dotDrawable);
            dot.setOrigin(1);
            int step;
            // step is j in pass 0 and 4-j in pass 1. Dots at (24+5*step, 20+5*step)*s therefore
            // run up the diagonal from (24,20) to (44,40) and then back down, with rotations -45
            // and 135 that differ by 180 degrees.
            if (i == 0) {
               step = j;
            } else {
               step = 4 - j;
            }

            dot.setPosition((float)(step * 5 + 24) * (float)s, (float)(step * 5 + 20) * (float)s, 1);
            dot.setScale((float)s * 0.5F);
            int rotation;
            if (i == 0) {
               rotation = -45;
            } else {
               rotation = 135;
            }

            dot.setRotation(rotation);
            dot.getColor().d = 0.0F;
            dot.setVisible(false);
            // The loop lasts 0.3 s visible plus 3.0 s, 3.3 s in all. The start delay comes from
            // gr0.e with the pass index, 2.0, 1.0 and the 0.05 per-dot step.
            dot.addAction(
               Actions.delay(
                  gr0.e((float)i, 2.0F, 1.0F, (float)j * 0.05F),
                  Actions.forever(
                     Actions.sequence(Actions.show(), Actions.fadeIn(0.05F), Actions.delay(0.1F), Actions.fadeOut(0.15F), Actions.hide(), Actions.delay(3.0F))
                  )
               )
            );
            stack.addActor(dot);
         }

         // Trail between the online icon and the right phone
         for(int j = 0; j < 5; ++j) {
            final var dot = new Image(dotDrawable);
            dot.setOrigin(1);
            int stepX;
            // Pass 0 steps x forward and y back, going from (80,44) to (100,24). Pass 1 reverses
            // both, going from (100,24) to (80,44).
            if (i == 0) {
               stepX = j;
            } else {
               stepX = 4 - j;
            }

            int stepY;
            if (i == 1) {
               stepY = j;
            } else {
               stepY = 4 - j;
            }

            dot.setPosition((float)(stepX * 5 + 80) * (float)s, (float)(stepY * 5 + 24) * (float)s, 1);
            dot.setScale((float)s * 0.5F);
            int rotation;
            if (i == 0) {
               rotation = -135;
            } else {
               rotation = 45;
            }

            dot.setRotation(rotation);
            dot.getColor().d = 0.0F;
            dot.setVisible(false);
            // The delay is pass*1.0 + j*0.05 + 0.5; for example, pass 1 dot j=2 waits 1.0+0.1+0.5
            // = 1.6 s.
            dot.addAction(
               Actions.delay(
                  (float)i * 1.0F + ((float)j * 0.05F + 0.5F),
                  Actions.forever(
                     Actions.sequence(Actions.show(), Actions.fadeIn(0.05F), Actions.delay(0.1F), Actions.fadeOut(0.15F), Actions.hide(), Actions.delay(3.0F))
                  )
               )
            );
            stack.addActor(dot);
         }
      }

      // This is the same size cell as in the nearby icon: 128 by 64 or 256 by 128.
      stack.add().size((float)s * 64.0F * 2.0F, (float)s * 32.0F * 2.0F);
      stack.addActor(phoneA);
      stack.addActor(player);
      stack.addActor(phoneB);
      stack.pack();
      return newButton(ctx, stack, i18n.get("online.select.online.title"), small);
   }
}
