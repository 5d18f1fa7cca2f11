/*
 * Handles the lobby's two footer buttons, chosen by kind. Kind 0, wired to the discard button,
 * plays a click and opens a DiscardDialog on the owner's stage, handing it hideWithFade as the
 * callback. Any other kind plays a click and fades the lobby out right away.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class DiscardButtonListener extends ClickListener {
   public static final int STABILITY;
   public final int kind;
   public final LobbyContent owner;

   static {
      STABILITY = 0;
   }

   public DiscardButtonListener(LobbyContent owner, int kind) {
      this.kind = kind;
      this.owner = owner;
      super();
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      switch (this.kind) {
         case 0:
            this.owner.context.sounds.playClick();
            // The null check throws if the owner is not on a stage when the click arrives.
            Stage stage = this.owner.getStage();
            Intrinsics.checkNotNullExpressionValue(stage, "getStage(...)");
            Runnable callback = this.owner::hideWithFade;
            DiscardDialog.show(this.owner.context, stage, callback);
            return;
         default:
            this.owner.context.sounds.playClick();
            this.owner.hideWithFade();
            return;
      }
   }
}
