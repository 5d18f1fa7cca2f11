/*
 * Rolls dice through a physics world and orbits the board camera around them, as a scene2d widget
 * group that owns a list of PawnPlacement dice. throwDice and throwDiceWith place each die waiting
 * to be thrown at a start point with a random orientation and a velocity. act then steps the
 * world, reads each settled die's face from its transform, re-throws dice that fall off or never
 * settle, and notifies the BoardCallbacks listeners. saveState and loadState share one byte
 * layout: a 20-byte header, then 97 bytes per die. The result overlay fades in through
 * scheduleFadeIn and out through hideResult.
 */
package org.welvidex.bgl.ui.widgets;

import static com.badlogic.gdx.math.MathUtils.clamp;
import static com.badlogic.gdx.math.MathUtils.cosDeg;
import static com.badlogic.gdx.math.MathUtils.sinDeg;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.action;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.show;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.core4.SoundManager;
import app.core4.AssetRequest;
import app.physics.PhysicsWorld;
import app.physics.SwitchableBody;
import app.font.PixelSnapLabel;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import coroutines.util.CoroutineUtilsKt;
import com.badlogic.gdx.Gdx;
import app.math.CapacityMath;
import dynamics.RigidBody;
import util.Vector3Pool;

/**
 * Widget rolling physics driven dice on a board and moving the camera around it.
 */
public final class DiceRollerWidget extends WidgetGroup implements Disposable
{
   /**
    * Shared scratch objects: throwDice, throwDiceWith and loadState overwrite them on every call,
    * so no caller may keep their contents across calls.
    */
   public final static Vector3 tempVector = new Vector3(), tempVectorB = new Vector3();
   public final static Matrix4 tempMatrix = new Matrix4();

   /** Array of {@link PawnPlacement} */
   public final Array<PawnPlacement> dice;

   /**
    * The constructor sets unusedSound to null; rollSound is played by loadState when a throw
    * starts.
    */
   public final AssetRequest unusedSound, rollSound;

   public final ShadowModelWidget boardView;
   public final SoundManager soundBank;
   /**
    * Created with gravity along -Y, which act and setDiceFace treat as down; dispose sets it to
    * null.
    */
   public PhysicsWorld world;

   /** Camera angle around the board: the wanted one and the current one */
   public float targetAngle = 0f, currentAngle = 0f;
   /** Show/hide progress of the dice roller widget as rendered in the background (-0.1..1.1) */
   public float showProgress;
   /** If true, the result overlay is kept hidden. */
   public boolean disabled = false;
   /**
    * Sets which way act moves showProgress: toward 1.1 when true, toward -0.1 when false.
    */
   public boolean shown;

   /**
    * Listeners get moveTo for each result, setEnabled once every die has a result, clearSelection
    * on each throw and reset after loadState.
    */
   public final Array<BoardCallbacks> rollListeners = new Array<>();
   /**
    * Its state is written by saveState and restored by loadState, so random draws after a load
    * repeat those made after the save.
    */
   public final RandomXS128 random = new RandomXS128();

   /**
    * Runs inside the result background's endless loop right after the moveTo jump, taking 2 s with
    * pow2In easing.
    */
   public final MoveToAction moveAction;
   /**
    * Rebuilt by throwDiceWith whenever it is null or its length differs from dice.size; entry i is
    * the start point of die i.
    */
   public Vector3[] restPositions;
   public final SpinnerGroup resultOverlay;

   /**
    * Builds the physics world, adds the board view filling the widget, adds the result overlay
    * hidden, and registers a gesture listener on the board model.
    */
   public DiceRollerWidget(SoundManager soundBank, ShadowModelWidget model, AssetRequest rollSound,
                           String spinningText, Drawable resultBackgroundDraw, Label.LabelStyle greyButtonStyle)
   {
      this.soundBank = soundBank;
      this.unusedSound = null;
      this.rollSound = rollSound;
      setName("DiceRoller");

      world = new PhysicsWorld(new Vector3(0, -10, 0));

      boardView = model;
      boardView.setFillParent(true);
      addActor(boardView);

      dice = new Array<>();

      PhysicsWorld world = this.world;

      boardView.shadowEffect.placeShadow(world);

      final PixelSnapLabel spinningLabel = new PixelSnapLabel(spinningText, greyButtonStyle);
      spinningLabel.setAlignment(Align.center);
      spinningLabel.setFillParent(true);

      moveAction = new MoveToAction();
      moveAction.setDuration(2f);
      moveAction.setInterpolation(Interpolation.pow2In);

      Image resultBackground = new Image(resultBackgroundDraw);
      resultBackground.setScale(1.5f);
      resultBackground.pack();
      // Both loop branches last 3 s, so they restart together: alpha waits 1 s, jumps to opaque,
      // holds 1.5 s and fades for 0.5 s, while position waits 1 s, jumps to (10, 10 minus half the
      // height) and then runs moveAction for 2 s.
      resultBackground.addAction(forever(parallel(
            sequence(delay(1f), alpha(1f), delay(1.5f), fadeOut(0.5f, Interpolation.pow2Out)), // alpha
            sequence(delay(1f), moveTo(10f, 10f - resultBackground.getHeight() * 0.5f), moveAction) // position
      )));

      // Transform is enabled so the group and its background can be scaled as one; the overlay
      // stays hidden until scheduleFadeIn shows it.
      resultOverlay = new SpinnerGroup(this, resultBackground);
      resultOverlay.setTransform(true);
      addActor(resultOverlay);
      resultOverlay.addActor(resultBackground);
      resultOverlay.setVisible(false);

      addListener(new ModelGestureListener(this, model));
   }

   /**
    * Forces die diceIndex to show face stage by turning its model so that
    * SwitchableBody.directions[stage - 1] points down, keeping its position; stage must be at
    * least 1 because of that index.
    */
   public void setDiceFace(int diceIndex, int stage)
   {
      // transform result aligned to the -Y (down) vector
      PawnPlacement dice = this.dice.get(diceIndex);
      dice.stage = stage;
      SwitchableBody body = dice.instance;
      Vector3 stageDirection = SwitchableBody.directions[stage - 1];
      final Vector3 targetVector = new Vector3(0f, -1f, 0f);
      float rotation = 0;
      // The dot product is the cosine between the face direction and down: above 0.99 the face
      // already points down, so the rotation is 0; below -0.99 it points up, so it turns 180
      // degrees about X.
      float asin = stageDirection.dot(targetVector);

      if (Math.abs(asin) > 0.99f) {
         targetVector.set(1, 0, 0);
         if (asin > 0) rotation = 0;
         else rotation = 180;
      } else {
         // Otherwise the die turns 90 degrees about a perpendicular axis: for direction (1,0,0)
         // the flipped start (0,1,0) crossed with it gives (0,0,-1), which turns (1,0,0) into
         // (0,-1,0).
         if (stageDirection.x != 0f) targetVector.scl(-1);
         targetVector.crs(stageDirection);
         rotation = 90;
      }

      final Matrix4 transform = body.modelInstance.transform;
      transform.getTranslation(body.tmpVector);
      // Keeping only the translation drops the old rotation, so the result does not depend on how
      // the die lay before.
      transform.setToTranslation(body.tmpVector);
      transform.rotate(targetVector, rotation);

      // The active body's motion state and the body's own both get the same transform so they stay in sync.
      body.activeBody.motionState.setWorldTransform(SwitchableBody.toTransform(transform));
      body.motionState.setWorldTransform(SwitchableBody.toTransform(transform));

      // Being kinematic stops the physics from rolling the die away from the forced face.
      this.dice.get(diceIndex).instance.setKinematic(true);
   }

   /**
    * When clean is false, showProgress jumps to 1.0 when shown and to 0.0 when hidden.
    */
   public void setShown(boolean show, boolean clean)
   {
      shown = show;
      if (!clean) showProgress = show ? 1.0f : 0.0f;
   }

   /**
    * The value is in degrees around Y; when clean is true act eases currentAngle toward it,
    * otherwise the camera jumps straight there.
    */
   public void setTargetAngle(int value, boolean clean)
   {
      targetAngle = value;
      if (!clean) currentAngle = value;
   }

   /**
    * throwDiceWith calls this for parked dice before throwing them.
    */
   public void settleDice(int i)
   {
      PawnPlacement placement = dice.get(i);
      placement.place();
   }

   /**
    * The overlay is hidden with alpha 0 at once, then after 5 s shown, raised to the front and
    * faded in over 0.5 s; clearing first cancels a pending hideResult fade.
    */
   public void scheduleFadeIn()
   {
      resultOverlay.clearActions();
      resultOverlay.setVisible(false);
      resultOverlay.getColor().a = 0f;
      resultOverlay.addAction(sequence(delay(5f), show(), run(resultOverlay::toFront),
            fadeIn(0.5f, Interpolation.pow2Out)));
   }

   /**
    * Marks every die as waiting to be thrown and unflagged, so act skips them until throwDiceWith
    * throws them.
    */
   public void resetAllDice()
   {
      int i = 0;
      for (int n = dice.size; i < n; ++i) {
         dice.get(i).moving = true;
         dice.get(i).flagged = false;
      }

      scheduleFadeIn();
   }

   /**
    * @param i index of the dice
    */
   public void resetDice(int i)
   {
      dice.get(i).moving = true;
      dice.get(i).flagged = false;

      scheduleFadeIn();
   }

   /** Steps the physics, detects roll results and moves the camera */
   @Override
   public void act(float delta)
   {
      // Child actions such as the overlay fades run first; in portrait the field of view then
      // scales with height over width, e.g. 400 by 800 gives 61 * 800 / 400 = 122 degrees,
      // otherwise it is 67.
      super.act(delta);

      // Camera field of view depends on ratio
      if (getWidth() < getHeight() && getWidth() > 0.0f)
         boardView.camera.fieldOfView = 61 * getHeight() / getWidth();
      else
         boardView.camera.fieldOfView = 67;

      // Physics runs 1.8 times faster than real time, so a 1/60 s frame advances the world by 0.03
      // s.
      world.step(delta * 1.8f);

      for (int i = 0, n = dice.size; i < n; ++i) {
         final PawnPlacement pawn = dice.get(i);
         final SwitchableBody instance = pawn.instance;
         // Only thrown dice still without a result are checked: dice that are parked, already have
         // a stage or are still waiting to be thrown are skipped.
         if (pawn.parked || pawn.stage != -1 || pawn.moving) continue;

         // Seconds since the throw, checked against the 3 s and 7 s limits below.
         pawn.progress += delta;
         final Vector3 linVel = instance.activeBody.linearVelocity, tmpVector = instance.tmpVector.set(linVel);
         // Squared speeds are compared with 0.001, which is a speed of about 0.032.
         final float linearLen2 = tmpVector.len2();
         tmpVector.set(instance.activeBody.angularVelocity);
         final float angularLen2 = tmpVector.len2();

         // 1/ fix when a dice go too far and disappears of the view
         final ModelInstance modelInstance = instance.modelInstance;
         final Matrix4 transform = modelInstance.transform;
         // M13 is the Y translation. Falling below -5, or isIdle still holding after 7 s, goes on
         // to the re-throw at the end of the loop; a body in activation state 1 that is not nearly
         // still is left rolling; anything else is checked for a face.
         if (transform.getValues()[Matrix4.M13] < -5f) {
            Gdx.app.log("DiceRoller", "Out of world drop of dice #" + i + " warped back to the world.");
         } else if (pawn.isIdle() && pawn.progress > 7f) {
            Gdx.app.log("DiceRoller", "Dice #" + i + " rolled more than 7s without a result => warped to a new roll.");
         } else if (instance.activeBody.activationState == 1 && !(linearLen2 < 0.001f && angularLen2 < 0.001f))
            continue;
         else {
            // 2/ detects dice ending its roll with a result (the third axis stands for face 4)
            int result = -1;
            // An axis turned into world space that is within about 5.7 degrees of vertical decides
            // the face: pointing down gives its own face and pointing up gives the opposite one, 7
            // minus it, e.g. axis 0 up gives 6.
            for (int j = 0; j < 3; ++j) {
               tmpVector.set(SwitchableBody.directions[j]);
               tmpVector.rot(transform);
               if (tmpVector.y > 0.995f) {
                  result = 7 - (j == 2 ? 4 : j + 1);
                  break;
               } else if (-tmpVector.y > 0.995f) {
                  result = j == 2 ? 4 : j + 1;
                  break;
               }
            }
            // With no axis vertical, the die is re-thrown once 3 s have passed and otherwise left
            // to settle.
            if (result > 0) {
               // An assignment other than -1 replaces the physical result.
               pawn.stage = pawn.assignment == -1 ? result : pawn.assignment;
               Gdx.app.log("DiceRoller", "Dice #" + i + " ended with result : " + result);
               dice.get(i).instance.setKinematic(true);
               for (BoardCallbacks cb : rollListeners) {
                  cb.moveTo(i, dice.get(i).stage);
               }

               // The round ends only when no die is idle and none is waiting to be thrown; until
               // then the loop moves on to the next die.
               boolean end = true;
               for (int j = 0, m = dice.size; j < m; ++j) {
                  if (dice.get(j).isIdle() || dice.get(j).moving) {
                     end = false;
                     break;
                  }
               }

               if (!end) continue;

               // True only if every die was flagged by throwDiceWith and not cleared by a reset
               // since.
               boolean flagged = true;
               for (int j = 0, m = dice.size; j < m; ++j)
                  flagged &= dice.get(j).flagged;

               // Yes ! All dices are ending their roll with a result

               for (BoardCallbacks cb : rollListeners) {
                  cb.setEnabled(flagged);
               }
               // Skips the re-throw below, since this die has its result.
               continue;
            } else if (pawn.progress > 3f) Gdx.app.log("DiceRoller", "Dice #" + i + " has ended roll but without any result => warped to a new roll.");
            else continue;
         }
         // The re-throw starts the die at a random X and Z at height 6, with random sideways speed
         // and -2.5 along Z, zeroes force and motion, and restarts its timer.
         final Vector3 linearVelocity = new Vector3(randomRange(-2.5f, 2.5f), randomRange(-2.5f, 2.5f), -2.5f);
         final Matrix4 tr = modelInstance.transform;
         tr.setTranslation(randomRange(-2.5f, 2.5f), 6f, randomRange(-2.5f, 2.5f));
         instance.setBodyTransform(tr);
         instance.applyForce(Vector3.Zero);
         instance.moveBody(Vector3.Zero);
         instance.activeBody.setLinearVelocity(linearVelocity);
         pawn.progress = 0;
      }

      if (isVisible()) {
         // Clamping to -0.1..1.1 lets showProgress pass the 0..1 eased range by 0.1, so it rests
         // 0.1 s at each end before the camera moves on reversal.
         if (shown) showProgress = clamp(showProgress + delta, -0.1f, 1.1f);
         else showProgress = clamp(showProgress - delta, -0.1f, 1.1f);

         // Show/hide animation
         final float progress = shown ? Interpolation.pow2Out.apply(clamp(showProgress, 0f, 1f)) :
               Interpolation.pow2In.apply(clamp(showProgress, 0f, 1f));
         // The elevation goes from 30 to 90 degrees and the distance factor from 2.3 to 1.15:
         // hidden gives about 9.96 out and 9.2 up, while shown gives 0 out and 9.2 up, which is
         // straight overhead.
         float tProgress = 30 + 60 * progress;
         float scl = 1.15f * (2 - progress);
         float cosV = cosDeg(tProgress) * scl * 5;
         float y = sinDeg(tProgress) * scl * 8;

         // Moving camera
         if (currentAngle != targetAngle) currentAngle += ((targetAngle - currentAngle) * Math.min(delta * 2, 1.0f));
         // currentAngle has just closed min(2 * delta, 1) of its gap to targetAngle, a thirtieth
         // at 60 fps; the camera then orbits the Y axis at radius cosV.
         boardView.camera.position.x = sinDeg(currentAngle) * cosV;
         boardView.camera.position.z = cosDeg(currentAngle) * cosV;
         boardView.camera.position.y = 4 + y;
         // The -Z part keeps up from being parallel to the straight-down view when cosV is 0.
         boardView.camera.up.x = 0;
         boardView.camera.up.y = cosDeg(currentAngle) * 0.70710678f;
         boardView.camera.up.z = -0.70710678f;
         boardView.camera.up.nor();
         boardView.camera.lookAt(0, 0, 0);
      }

   }

   /**
    * world is null afterwards and the dice list is empty.
    */
   @Override
   public void dispose()
   {
      for (PawnPlacement placement : dice)
         placement.dispose();

      world.dispose();
      world = null;
      dice.clear();
   }

   /**
    * Nothing is added to dice here, yet loadState's loop expects each call to grow dice.size by
    * one.
    */
   public void addDice(SkinSpec model)
   {
      new PawnPlacement(this, model);
   }

   public void addRollListener(BoardCallbacks cb)
   {
      rollListeners.add(cb);
   }

   public PawnPlacement getDice(int index)
   {
      return dice.get(index);
   }

   /**
    * Counts the dice for which isIdle holds, the same test hasActiveDice uses.
    */
   public int countFinishedDice()
   {
      int i = 0;
      for (int j = 0, n = dice.size; j < n; j++) {
         if (dice.get(j).isIdle()) i++;
      }
      return i;
   }

   /**
    * The stage is -1 from a throw until act finds that die's result.
    */
   public int getDiceValue(int index)
   {
      return dice.get(index).stage;
   }

   public void rerollAll()
   {
      for (int i = 0, n = dice.size; i < n; ++i)
         rerollDice(i);
   }

   /**
    * Only parks the die; throwDiceWith places it back through settleDice when it next throws it.
    */
   public void rerollDice(int i)
   {
      dice.get(i).park();
   }

   public void hideResult()
   {
      resultOverlay.clearActions();
      // Fades over 0.5 s, then hides; clearing first cancels a pending scheduleFadeIn.
      resultOverlay.addAction(sequence(fadeOut(0.5f, Interpolation.pow2Out), hide()));
   }

   /** True while a die is still rolling (thrown, no result yet: PawnPlacement.isIdle). */
   public boolean hasActiveDice()
   {
      for (int i = 0; i < dice.size; i++) {
         if (dice.get(i).isIdle()) return true;
      }
      return false;
   }

   /**
    * Does nothing when the value is unchanged; enabling reschedules the overlay only if some die
    * is waiting to be thrown.
    */
   public void setDisabled(boolean disabled)
   {
      if (this.disabled == disabled) return;
      this.disabled = disabled;

      if (disabled) hideResult();
      else {
         for (int i = 0, n = dice.size; i < n; ++i) {
            if (dice.get(i).moving) {
               scheduleFadeIn();
               break;
            }
         }
      }

   }

   /**
    * Reads the saveState layout: the count at 0, the random state at 4 and 12, then 97 bytes per
    * die from 20, e.g. die 2 at 214. The die count is matched first, so spec is used only for
    * added dice.
    */
   public void loadState(byte[] data, SkinSpec spec)
   {
      // This is taken before restoring, so the sound plays only when dice go from none rolling to
      // some rolling.
      boolean wasThrowedBefore = hasActiveDice();
      int nDice = CoroutineUtilsKt.readInt(0, data);
      long randomState0 = CoroutineUtilsKt.readLong(4, data);
      long randomState1 = CoroutineUtilsKt.readLong(12, data);
      random.setState(randomState0, randomState1);

      while(dice.size > nDice) {
         removeLastDice();
      }

      while(dice.size < nDice) {
         addDice(spec);
      }

      for(int i = 0, offset = 20; i < nDice; i++, offset += 97) {
         PawnPlacement dice = getDice(i);
         // Bit 1 sets kinematic, bit 2 sets moving, and bit 4 places rather than parks the die.
         int diceState = data[offset];
         dice.instance.setKinematic((diceState & 1) != 0);
         dice.moving = (diceState & 2) != 0;
         if ((diceState & 4) != 0) dice.place();
         else dice.park();
         dice.stage = CoroutineUtilsKt.readInt(offset + 1, data);
         dice.progress = Float.intBitsToFloat(CoroutineUtilsKt.readInt(offset + 5, data));
         Matrix4 transform = tempMatrix;
         // The 16 transform floats take bytes +9 to +72.
         int idx = offset + 9;
         for(int j = 0; j < 16; j++) {
            transform.val[j] = Float.intBitsToFloat(CoroutineUtilsKt.readInt(idx, data));
            idx += 4;
         }
         dice.instance.setBodyTransform(transform);

         Vector3 linAngVel = tempVectorB;
         // The vector at +73 goes to applyForce and the one at +85 to moveBody.
         CoroutineUtilsKt.copyFromFloatArray(offset + 73, linAngVel, data);
         dice.instance.applyForce(linAngVel);
         CoroutineUtilsKt.copyFromFloatArray(offset + 85, linAngVel, data);
         dice.instance.moveBody(linAngVel);
      }

      if(!wasThrowedBefore && hasActiveDice()) {
         // Play roll dice sound if throw occurred, but delay to emphasize on the motion
         addAction(Actions.delay(0.47222224f, soundBank.createSoundAction(rollSound)));
      }

      for (BoardCallbacks cb : rollListeners) {
         cb.reset();
      }
   }

   public float randomRange(float min, float max)
   {
      // Each call draws one float from random and so advances the state that saveState records.
      return CapacityMath.interpolate(max, min, random.nextFloat(), min);
   }

   public void removeLastDice()
   {
      // dice must not be empty, since index -1 fails; the die is parked before it is removed by
      // identity and disposed.
      PawnPlacement dice = getDice(this.dice.size - 1);
      dice.park();
      Array<PawnPlacement> dicePlacements = dice.board.dice;
      dicePlacements.removeValue(dice, true);
      dice.dispose();
   }

   /**
    * Stops all dice from waiting to be thrown, parks those still idle and hides the result.
    */
   public void restartRoll()
   {
      Array<PawnPlacement> diceArray = dice;
      for (int i = 0, n = diceArray.size; i < n; i++) {
         PawnPlacement dice = diceArray.get(i);
         dice.moving = false;
         if (dice.isIdle()) rerollDice(i);
      }

      hideResult();
   }

   public void throwDice()
   {
      // Every component of the copy is overwritten; each one gets a random sign from nextBoolean.
      final Vector3 random = new Vector3(tempVector);
      random.x = (this.random.nextBoolean() ? -1 : 1) * randomRange(0.5f, 3.0f);
      random.y = (this.random.nextBoolean() ? -1 : 1) * randomRange(0.5f, 3.0f);
      random.z = (this.random.nextBoolean() ? -1 : 1) * randomRange(0.0f, 0.1f);
      throwDiceWith(random);
   }

   public void throwDiceWith(Vector3 rollStrength)
   {
      final float f = rollStrength.len();
      // A length over 12 is scaled down to 12, e.g. 24 is scaled by 0.5; below 0.5, x and y are
      // replaced by small random values and z is kept.
      if (f > 12) { rollStrength.scl(12 / f); }
      else if (f < 0.5f) {
         rollStrength.x = (random.nextBoolean() ? -1 : 1) * randomRange(0.5f, 1.0f);
         rollStrength.y = (random.nextBoolean() ? -1 : 1) * randomRange(0.5f, 1.0f);
      }

      final Vector3 angularRollVec = new Vector3(rollStrength).scl(0.75f);
      // Each die starts 0.9 times the strength behind its rest point and moves with the strength
      // as velocity, so it travels toward that point.
      final Vector3 rePosVec = new Vector3(rollStrength).scl(0.9f);

      // Board about to roll, remove animation and hide result
      hideResult();

      // create cube resting positions
      if (restPositions == null || restPositions.length != dice.size) {
         // Die 0 sits at the center and dice 1 to 4 at 90 to 360 degrees on radius 2, e.g. die 2
         // at (-2, 6, 0); the rest get a random angle on radius 4.
         restPositions = new Vector3[dice.size];
         for (int j = 0, n = restPositions.length; j < n; ++j) {
            float angle, power;
            if (j == 0) {
               power = 0;
               angle = 0;
            } else if (j < 5) {
               angle = j * 90;
               power = 2;
            } else {
               angle = random.nextFloat() * 360;
               power = 4;
            }
            restPositions[j] = new Vector3(cosDeg(angle) * power, 6f, sinDeg(angle) * power);
         }
      }

      for (int i = 0, n = dice.size; i < n; ++i) {
         final PawnPlacement placement = dice.get(i);
         // Every die is flagged, but only dice waiting to be thrown are thrown.
         placement.flagged = true;
         if (!placement.moving) continue;

         // roll a cube if enabled
         placement.instance.setKinematic(false);
         if (placement.parked) settleDice(i);
         // centerOfMass shares tempVector, so it is valid only until tempVector's next use.
         final Vector3 centerOfMass = tempVector.set(restPositions[i]).sub(rePosVec);
         centerOfMass.y += randomRange(-1f, 1f); // y

         // A random Euler orientation plus the start point give the new body transform.
         final Matrix4 reposition = tempMatrix.setFromEulerAngles(random.nextFloat() * 360, random.nextFloat() * 360, random.nextFloat() * 360).trn(centerOfMass);

         // Clearing moving lets act examine the die; stage and assignment -1 mean no result and no
         // preset face.
         placement.moving = false;
         placement.stage = -1;
         placement.assignment = -1;
         placement.progress = 0;
         placement.instance.applyForce(Vector3.Zero);
         placement.instance.moveBody(Vector3.Zero);
         placement.instance.setBodyTransform(reposition);
         placement.instance.activeBody.setLinearVelocity(rollStrength);

         // torque impulse: angular velocity += inverse world inertia * impulse
         final RigidBody body = placement.instance.activeBody;
         final Vector3Pool pool = Vector3Pool.instance();
         final Vector3 torque = pool.copyOf(angularRollVec);
         body.applyInvInertia(torque, torque);
         body.angularVelocity.add(torque);
         // Every copyOf is paired with a release once the torque has been added.
         pool.release();
      }

      for (BoardCallbacks rollListener : rollListeners) {
         rollListener.clearSelection();
      }
   }

   /**
    * data needs at least 20 + 97 * dice.size bytes, e.g. 214 for two dice.
    */
   public void saveState(byte[] data)
   {
      int nDice = this.dice.size;
      CoroutineUtilsKt.writeInt(data, nDice, 0);
      CoroutineUtilsKt.writeLong(data, random.getState(0), 4);
      CoroutineUtilsKt.writeLong(data, random.getState(1), 12);

    for (int i = 0, offset = 20; i < nDice; i++, offset += 97) {
      PawnPlacement dice = getDice(i);
      int diceState = 0;
      // Bit 1 records whether the active body is the kinematic one.
      if(dice.instance.activeBody == dice.instance.kinematicBody) diceState |= 1;
      if(dice.moving) diceState |= 2;
      if (!dice.parked) diceState |= 4;
      data[offset] = (byte) diceState;
      CoroutineUtilsKt.writeInt(data, dice.stage, offset + 1);
      CoroutineUtilsKt.writeInt(data, Float.floatToIntBits(dice.progress), offset + 5);
      Matrix4 matrix = dice.instance.modelInstance.transform;
      int idx = offset + 9;
      for(int j = 0; j < 16; j++) {
        CoroutineUtilsKt.writeInt(data, Float.floatToIntBits(matrix.val[j]), idx);
        idx += 4;
      }

      // The angular velocity is written at +73 and the linear velocity at +85, through the die's
      // scratch vector.
      dice.instance.tmpVector.set(dice.instance.activeBody.angularVelocity);
      CoroutineUtilsKt.writeVector3(offset + 73, dice.instance.tmpVector, data);
      dice.instance.tmpVector.set(dice.instance.activeBody.linearVelocity);
      CoroutineUtilsKt.writeVector3(offset + 85, dice.instance.tmpVector, data);
    }
   }
}
