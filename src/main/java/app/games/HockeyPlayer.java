/*
 * Drives one seat's striker as a computer player. Each compute call reads the puck, its own mallet
 * and timer slot 0, picks a target point and speed through a chain of cases, then hands both to
 * the striker and returns -1. Side 0 from setup.sideOf uses index 0 and direction +1; any other
 * side uses index 1 and direction -1, so goalY is -4.5 or +4.5.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;

import ai.Computation;
import app.game.GameSetup;
import app.physics.PhysicsActor;
import kotlin.jvm.internal.Intrinsics;

public final class HockeyPlayer extends Computation {
   public final HockeyTable game;
   public final int direction; // +1 or -1.
   public final Striker paddle;
   public final PhysicsActor mallet;
   public final float goalY;
   public final float speed = 2;
   /**
    * 1234 marks the wait angle as unset; it is reset while timer slot 0 is below 2100 and replaced
    * by one random value on the first waiting call.
    */
   public float waitAngle = 1234;
   public String message = "";

   public HockeyPlayer(HockeyTable logic, int seat) {
      super(seat);
      game = logic;
      GameSetup setup = game.setup;
      mallet = setup.sideOf(seat) == 0 ? game.mallets[0] : game.mallets[1];
      paddle = setup.sideOf(seat) == 0 ? game.malletAgents[0] : game.malletAgents[1];
      direction = (setup.sideOf(seat) != 0 ? -1 : +1);
      goalY = -direction * 4.5f;
   }

   @Override public final int compute(int budget) {
      // Click if possible.
      if (paddle.pointerId < 0) {
         // Presses the striker at the mallet's centre only while it holds no pointer id.
         paddle.touchDown(mallet.center.x, mallet.center.y, 100);
      }
      float myTargetX = game.puck.center.x, myTargetY = game.puck.center.y;
      // Signed so that positive means the puck lies on the half opposite goalY; for example,
      // direction -1 and y -2 give 2.
      float puckSideDistance = direction * game.puck.getPosition().y;
      // Half a mallet in from the table edge, on the x side opposite the puck.
      float dx = game.puck.center.x < 0 ? game.halfWidth - 0.5f * game.mallets[0].size : -game.halfWidth + 0.5f * game.mallets[0].size;
      float dy = game.puck.center.y - mallet.center.y;
      // With speed 2 this base is 8; the cases below give 0.8 while waiting, 4 when falling back
      // and 16 for shots.
      float myTargetSpeed = 4 * speed;

      if (game.timer2.values[0] < 2100) { // At starting offset.
         this.waitAngle = 1234;

      } else if (game.timer2.values[0] < 4100 && game.puck.center.y*direction < 0 && game.puck.getPosition().len2() < 0.1f) {
         setMessage("Waiting a bit for human to prepare");
         if (this.waitAngle == 1234) this.waitAngle = MathUtils.random(-2f, 2f);
         myTargetX = this.waitAngle;
         myTargetY = -this.direction * 5.5f;
         myTargetSpeed *= 0.1f;

      } else if (puckSideDistance > 0.25f) {
         myTargetSpeed = 2 * speed;
         if (direction*dy > 0) {
            dx = game.puck.center.x;
            setMessage("Leaving in front");
         } else {
            setMessage("Leaving from our back");
         }
         myTargetY = goalY;
         myTargetX = dx;

      } else if (puckSideDistance < -0.25f) {
         if (dy*direction > 0) {
            myTargetX = game.puck.center.x;
            // Sits just behind the puck, and the gap grows by 0.1 for each unit the puck is into
            // this half.
            myTargetY = game.puck.center.y - (game.puck.size * 0.4f + game.mallets[0].size * 0.5f - puckSideDistance * 0.1f) * direction;
            setMessage("Stopping in front");
         } else {
            myTargetY = game.puck.center.y - (game.halfHeight - game.mallets[0].size * 0.5f) * direction;
            setMessage("Need to get back to stop");
            myTargetX = dx;
         }
      } else {
         myTargetY = game.puck.center.y;
         if (-myTargetY * direction < 0) {
            myTargetX = game.puck.center.x;
            setMessage("Opponent prepare to shoot");
            myTargetY = goalY;
         } else if (dy*direction > 0) {
            myTargetSpeed = 8 * speed;
            myTargetX = game.puck.center.x;
            setMessage("Ready to shoot");
         } else if (Math.abs(puckSideDistance) < 0.1f) {
            myTargetSpeed = 8 * speed;
            myTargetX = game.puck.center.x;
            myTargetY = game.puck.center.y;
            setMessage("Puck has stopped => hit him");
         } else {
            myTargetY = game.puck.center.y - (game.halfHeight - game.mallets[0].size * 0.5f) * direction;
            myTargetX = dx;
         }
      }

      paddle.pixelsPerUnit = myTargetSpeed;
      paddle.setTarget(myTargetX, myTargetY);
      return -1;
   }

   public final void setMessage(String message) {
      // Kotlin's areEqual is null-safe, so a repeated message leaves the field untouched.
      if (Intrinsics.areEqual(this.message, message)) return;
      this.message = message;
   }
}
