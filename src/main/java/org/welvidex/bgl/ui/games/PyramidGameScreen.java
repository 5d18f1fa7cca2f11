/*
 * Card board for a SolvablePuzzleGame with a two-click selection. A first click on a card selects
 * it and attaches a cyan overlay. A second click asks hintFinder for a destination in either order
 * and moves there through setZoomMode. act keeps the overlay on top of the selected card each
 * frame and picks one of four slot layouts from the interactive flag and the screen shape. stop
 * clears the selection and shows the finish label when no stage remains and slot 3 is empty.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game2.CardStyleClassic;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.Gdx;
import app.font.PixelSnapLabel;
import app.games.SolvablePuzzleGame;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.SyncState;
import app.game.Cell2;
import org.welvidex.bgl.ui.widgets.AbstractCardBoard;
import org.welvidex.bgl.ui.widgets.SelectableTransform;
import org.welvidex.bgl.ui.widgets.SlotLayout;
import org.welvidex.bgl.ui.widgets.SpriteWidget;
import org.welvidex.bgl.ui.widgets.ToggleListener;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

public final class PyramidGameScreen
        extends
          AbstractCardBoard
        implements
          ToggleListener {
  /**
   * selectWidget always changes these two fields together; act draws the overlay only while it is
   * non-null.
   */
  public SpriteWidget selectedWidget, selectionOverlay;
  public SpriteWidget firstSlot;
  public final PixelSnapLabel finishLabel;
  /**
   * Set by onToggled to the inverse of the toggle; act turns it into one bit of the layout choice.
   */
  public boolean interactive;

  public PyramidGameScreen (final SolvablePuzzleGame game, final SoundManager soundManager,
                            final CardStyleClassic cardStyle, final Label.LabelStyle labelStyle,
                            AssetRequest cardBackTexture, AssetRequest cardFrontTexture, AssetRequest cardHighlightTexture)
  {
    super(game, soundManager, cardStyle, cardBackTexture, cardFrontTexture, cardHighlightTexture);

    final I18NBundle bundle = I18NBundle.createBundle(
            Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");

    finishLabel = new PixelSnapLabel(bundle.get("pyramid.finish.stock"), labelStyle);
    finishLabel.setTouchable(Touchable.disabled);
    finishLabel.setAlignment(Align.center);
    finishLabel.setFillParent(true);
    finishLabel.setVisible(false);
    addActor(finishLabel);

    layout.userScale = 0.9f;

    selection.localListener = new MoveAnimator(this);

    // Two additional slots, the first one listens for clicks
    for (int i = 0; i < 2; i++) {
      // Each extra card's index packs slot i at position 0, so the two cards sit in slots 0 and 1;
      // only the first reacts to clicks.
      final SpriteWidget slot = addCardActor(new ChainNode(4194313, 1));
      slot.card.index = ((SolvablePuzzleGame) this.game).firstLayer.packIndex(i, 0);
      if (i == 0) firstSlot = slot;
      if (i == 0) slot.addListener(new MoveClickListener(this));
    }
  }

  @Override
  public final void stop ()
  {
    // The selection is dropped first so no overlay stays while stopped.
    selectWidget(null);
    final SyncState boardState = world;
    // The label shows only when the game has no stage left and slot 3 is empty.
    final boolean visible = !((SolvablePuzzleGame) boardState).hasStage()
            && ((SolvablePuzzleGame) boardState).firstLayer.isSlotEmpty(3);
    finishLabel.setVisible(visible);
    super.stop();
  }

  @Override
  public final void onToggled (final boolean checked)
  {
    interactive = !checked;
  }

  @Override
  public final void setZoomListener (final Cell2 cameraAdvancer)
  {
    super.setZoomListener(cameraAdvancer);
    // When pendingCount passes the shadow base and targetScore can be played, the head of slot 0 is raised by
    // the excess, or the empty first slot if slot 0 is empty. With pendingCount 5 and base 2 it is
    // raised by 3.
    if (pendingCount > shadowService.base) {
      final SyncState boardState = world;
      if (((SolvablePuzzleGame) boardState).hasChanged(((SolvablePuzzleGame) boardState).targetScore)) {
        ChainNode e = ((SolvablePuzzleGame) boardState).firstLayer.slots[0];
        if (e == null) {
          // Empty Slot
          final int delta = pendingCount - shadowService.base;
          firstSlot.playSelectEffect(delta);
        } else {
          final int delta = pendingCount - shadowService.base;
          final SpriteWidget sprite = (SpriteWidget) e.payload;
          sprite.playSelectEffect(delta);
        }
      }
    }
  }

  /**
   * Selecting the current widget again deselects it. Selecting a card whose group is complete
   * starts zoom on it, leaves nothing selected and returns false. Every other case returns true,
   * which selectPawn uses to decide whether to call setZoomListener.
   */
  public final boolean selectWidget (final SpriteWidget sprite)
  {
    // Remove selection overlay
    if (selectionOverlay != null) {
      selectionOverlay.remove();
      selectionOverlay = null;
    }

    // Remove UserObject of previously selected actor
    if (selectedWidget != null) {
      // Only the current selection may hold the overlay as its user object.
      selectedWidget.setUserObject(null);
    }

    // New selection
    if (sprite != selectedWidget) {
      selectedWidget = sprite;
      if (sprite != null) {
        if (((SolvablePuzzleGame) world).isGroupComplete(sprite.card)) {
          setZoomListener(selectedWidget.card);
          selectedWidget = null;
          return false;
        }
        // Create new selection overlay
        selectionOverlay = new SpriteWidget(cardSkin, new ChainNode(4194314));
        selectionOverlay.initializing = true;
        selectedWidget.setUserObject(selectionOverlay);
      }
    } else {
      selectedWidget = null;
    }
    return true;
  }

  /**
   * Steps are tried in order. A card found by findIndex whose field 1 is 12 is moved at once. With
   * nothing selected, the click selects. Otherwise the two cards are tried as a pair, then a
   * repeat click is handled, then the selection switches to the new card.
   */
  @Override
  public final void selectPawn (ChainNode sprite, final int directionIndex)
  {
    final SyncState state = world;
    final int idx = ((SolvablePuzzleGame) state).findIndex(sprite.index);
    if (idx != -1 && CellUtil.valueAt(sprite, 1) == 12) {
      setZoomMode(idx, true, false);
    } else if (selectedWidget == null) {
      selectWidget((SpriteWidget) sprite.payload);
    } else {

      // The selected card is tried against the clicked one first, then the reverse order; the
      // first destination whose slot hasChanged accepts is used.
      int destinationSlot = ((SolvablePuzzleGame) state).hintFinder.withValue(selectedWidget.card.value, sprite.value);

      if (((SolvablePuzzleGame) state).hasChanged(destinationSlot)) {
        setZoomMode(destinationSlot, true, false);
        return;
      }

      destinationSlot = ((SolvablePuzzleGame) state).hintFinder.withValue(sprite.value, selectedWidget.card.value);

      if (((SolvablePuzzleGame) state).hasChanged(destinationSlot)) {
        setZoomMode(destinationSlot, true, false);
        return;
      }

      final SpriteWidget actor = (SpriteWidget) sprite.payload;
      if (selectedWidget == actor) {
        final ChainNode card = selectedWidget.card;
        final int slot = ((SolvablePuzzleGame) state).firstLayer.slotOf(card.index);
        // A second click on a selected card in slot 0 sends it to targetScore when that slot
        // accepts; otherwise the click just deselects.
        if (slot == 0 && ((SolvablePuzzleGame) state).hasChanged(((SolvablePuzzleGame) state).targetScore)) {
          setZoomMode(((SolvablePuzzleGame) state).targetScore, true, false);
        } else {
          selectWidget(null);
        }
      } else {
        if (selectWidget((SpriteWidget) sprite.payload)) {
          setZoomListener(sprite);
        }
      }
    }
  }

  @Override
  public final ViewPaneLimits createBoardView ()
  {
    // Builds four layouts of the same slots; act picks among them with a value from 0 to 3.
    final SelectableTransform transform =
            new SelectableTransform();

    final int position = 0, orientation = 0;

    final SlotLayout dcwt = new SlotLayout(
            (PawnGroup) world, boardGroup, cardSkin);

    final SlotLayout dcblc = new SlotLayout(
            (PawnGroup) world, boardGroup, cardSkin);

    final SlotLayout dcbr = new SlotLayout(
            (PawnGroup) world, boardGroup, cardSkin);

    final SlotLayout dcbl = new SlotLayout(
            (PawnGroup) world, boardGroup, cardSkin);


    transform.addAlternative(dcbr);
    transform.addAlternative(dcbl);
    transform.addAlternative(dcwt);
    transform.addAlternative(dcblc);

    dcwt.setOrientation(2);
    dcblc.setOrientation(2);
    dcbr.setOrientation(2);
    dcbl.setOrientation(2);

    float zOffset = 0.01f;
    // Each layout places slots 0 and 1 at its own coordinates. The layouts differ only there and
    // in how group positions are scaled below.
    dcwt.addSlot(0, 0, 52, true, position, 4, -0.25f, 1, orientation);
    dcwt.addSlot(1, 0, 52, true, position, 4, -1.5f, 1, orientation);
    dcblc.addSlot(0, 0, 52, true, position, -4, -0.25f, 1, orientation);
    dcblc.addSlot(1, 0, 52, true, position, -4, -1.5f, 1, orientation);
    dcbr.addSlot(0, 0, 52, true, position, -0.75f, -4.5f, 1, orientation);
    dcbr.addSlot(1, 0, 52, true, position, 0.75f, -4.5f, 1, orientation);
    dcbl.addSlot(0, 0, 52, true, position, 0.75f, -4.5f, 1, orientation);
    dcbl.addSlot(1, 0, 52, true, position, -0.75f, -4.5f, 1, orientation);

    for (int i = 0; i < ((SolvablePuzzleGame) world).groups.length; i++) {
      // offset.z grows by 0.01 per group, so group 5 gets 0.05. Groups occupy slots from 3 onward.
      final float z = i * zOffset;
      dcwt.addSlot(i + 3, 0, 1, true, position,
              ((SolvablePuzzleGame) world).groups[i].minWeight * 0.5f,
              ((SolvablePuzzleGame) world).groups[i].maxWeight * 0.3f, 1, orientation).offset.z =
              z;
      dcblc.addSlot(i + 3, 0, 1, true, position,
              ((SolvablePuzzleGame) world).groups[i].minWeight * 0.5f,
              ((SolvablePuzzleGame) world).groups[i].maxWeight * 0.3f, 1, orientation).offset.z =
              z;
      dcbr.addSlot(i + 3, 0, 1, true, position,
              ((SolvablePuzzleGame) world).groups[i].minWeight * 0.5f,
              ((SolvablePuzzleGame) world).groups[i].maxWeight * 0.5f, 1, orientation).offset.z =
              z;
      dcbl.addSlot(i + 3, 0, 1, true, position,
              ((SolvablePuzzleGame) world).groups[i].minWeight * 0.5f,
              ((SolvablePuzzleGame) world).groups[i].maxWeight * 0.5f, 1, orientation).offset.z =
              z;
    }

    return transform;
  }

  @Override
  public final void act (float delta)
  {
    if (selectionOverlay != null) {
      // Apply last position
      selectionOverlay.setColor(Color.CYAN);
      scratchPosition.captureFrom(selectedWidget);
      scratchPosition.z += 0.01f;  // Bump on top
      scratchPosition.moveActorTo(selectionOverlay, 0, false, 0);
      selectionOverlay.setTouchable(Touchable.disabled);
    }
    final int landscape = ((SolvablePuzzleGame) world).spec.game.ensureState()
            .getBoolean("auto.landscape", true) && getWidth() > getHeight() ? 2 : 0;
    // The layout is invalidated only when select reports a change.
    if (((SelectableTransform) boardView).select((!interactive ? 1 : 0) | landscape)) invalidateLayout();
    super.act(delta);
  }
}
