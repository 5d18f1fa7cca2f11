/*
 * Serves as two lobby widgets, chosen by the constructor and recorded in kind. Kind 0 stacks an
 * icon image and a glowing image that spins endlessly while hopping along three short arcs over
 * the icon, and the group takes the icon's size. Kind 1 shows a label turned by 90 degrees over a
 * gray background, so the size getters swap width and height and layout resizes and shifts the
 * turned group to fit.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.font.PixelSnapLabel;

public final class LoadingSpinner extends WidgetGroup {
   /**
    * The casts of icon to Image or Label in the getters hold only because kind matches the
    * constructor that built icon.
    */
   public final int kind;
   public final Widget icon;
   public final Actor spinner;

   public LoadingSpinner(Drawable iconDrawable, Drawable glowDrawable) {
      this.kind = 0;
      super();
      this.icon = new Image(iconDrawable);
      this.addActor(this.icon);
      this.spinner = new GlowImage(glowDrawable);
      // A centered origin makes the rotation and scaling below act around the glow's middle rather
      // than its corner.
      this.spinner.setOrigin(Align.center);
      this.addActor(this.spinner);
      this.pack();
      this.spinner.addAction(Actions.forever(Actions.rotateBy(360.0F, 2.5F)));
      // Each 2.8-second cycle waits 0.1 s, then jumps the glow's center to (7, 13) at scale 0.1
      // and, over 0.8 s, glides via (19, 42) to (52, 52) while growing to 0.5 and shrinking to 0.
      // After 0.2 s the same runs from (2, 39) to (54, 12), and after 0.1 s from (2, 42) to (59,
      // 30). Scale 0 at each end hides the jumps.
      this.spinner.addAction(Actions.forever(Actions.sequence(Actions.delay(0.1F),
            Actions.parallel(Actions.sequence(Actions.moveToAligned(7.0F, 13.0F, Align.center),
            Actions.moveToAligned(19.0F, 42.0F, Align.center, 0.4F), Actions.moveToAligned(52.0F, 52.0F, Align.center, 0.4F)),
            Actions.sequence(Actions.scaleTo(0.1F, 0.1F), Actions.scaleTo(0.5F, 0.5F, 0.4F),
            Actions.scaleTo(0.0F, 0.0F, 0.4F))), Actions.delay(0.2F),
            Actions.parallel(Actions.sequence(Actions.moveToAligned(2.0F, 39.0F, Align.center),
            Actions.moveToAligned(24.0F, 14.0F, Align.center, 0.4F), Actions.moveToAligned(54.0F, 12.0F, Align.center, 0.4F)),
            Actions.sequence(Actions.scaleTo(0.1F, 0.1F), Actions.scaleTo(0.5F, 0.5F, 0.4F),
            Actions.scaleTo(0.0F, 0.0F, 0.4F))), Actions.delay(0.1F),
            Actions.parallel(Actions.sequence(Actions.moveToAligned(2.0F, 42.0F, Align.center),
            Actions.moveToAligned(41.0F, 48.0F, Align.center, 0.4F), Actions.moveToAligned(59.0F, 30.0F, Align.center, 0.4F)),
            Actions.sequence(Actions.scaleTo(0.1F, 0.1F), Actions.scaleTo(0.5F, 0.5F, 0.4F),
            Actions.scaleTo(0.0F, 0.0F, 0.4F))))));
   }

   // Vertical label: the label sits in a group rotated by 90 degrees, so width and height swap
   public LoadingSpinner(String text, Skin skin) {
      this.kind = 1;
      super();
      this.spinner = new Group();
      this.icon = new PixelSnapLabel(text, skin);
      ((Label) this.icon).setAlignment(Align.center);
      this.icon.setFillParent(true);
      Widget background = new Image(skin.getDrawable("gray"));
      background.setFillParent(true);
      this.addActor(background);
      this.addActor(this.spinner);
      ((Group) this.spinner).addActor(this.icon);
      // Positive degrees turn counterclockwise about the group's default bottom-left origin, so
      // the label reads upward and the group sweeps to the left of its position.
      this.spinner.setRotation(90.0F);
   }

   /**
    * For kind 1 each size getter reads the label's other axis because of the turn; for min and max
    * sizes, kind 0 keeps WidgetGroup's defaults.
    */
   @Override
   public final float getMaxHeight() {
      float result;
      switch (this.kind) {
         case 1:
            result = ((Label) this.icon).getMaxWidth();
            break;
         default:
            result = super.getMaxHeight();
      }

      return result;
   }

   @Override
   public final float getMaxWidth() {
      float result;
      switch (this.kind) {
         case 1:
            result = ((Label) this.icon).getMaxHeight();
            break;
         default:
            result = super.getMaxWidth();
      }

      return result;
   }

   @Override
   public final float getMinHeight() {
      float result;
      switch (this.kind) {
         case 1:
            result = ((Label) this.icon).getMinWidth();
            break;
         default:
            result = super.getMinHeight();
      }

      return result;
   }

   @Override
   public final float getMinWidth() {
      float result;
      switch (this.kind) {
         case 1:
            result = ((Label) this.icon).getMinHeight();
            break;
         default:
            result = super.getMinWidth();
      }

      return result;
   }

   /**
    * Kind 0 reports the icon's size, which pack applied. Otherwise a label preferring 120 by 20
    * makes the widget prefer 20 wide and 120 tall.
    */
   @Override
   public final float getPrefHeight() {
      float result;
      switch (this.kind) {
         case 0:
            result = ((Image) this.icon).getPrefHeight();
            break;
         default:
            result = ((Label) this.icon).getPrefWidth();
      }

      return result;
   }

   @Override
   public final float getPrefWidth() {
      float result;
      switch (this.kind) {
         case 0:
            result = ((Image) this.icon).getPrefWidth();
            break;
         default:
            result = ((Label) this.icon).getPrefHeight();
      }

      return result;
   }

   /**
    * For kind 1 the group gets the widget's height and width swapped, then moves right by the
    * widget's width to undo the leftward sweep. For example, a widget 40 wide and 200 tall gets a
    * 200 by 40 group at x 40, covering x 0 to 40.
    */
   @Override
   public final void layout() {
      switch (this.kind) {
         case 1:
            super.layout();
            Actor rotated = (Group) this.spinner;
            rotated.setSize(this.getHeight(), this.getWidth());
            rotated.setPosition(this.getWidth(), 0.0F);
            break;
         default:
            super.layout();
      }

   }
}
