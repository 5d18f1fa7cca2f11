/*
 * Draws a draughts board inside a group rotated by seat 0's side, with one TrickCard actor per
 * slot-map item, an upright info panel and pulsing move-track shadows. Moves arrive through
 * onPawnEvent. It resets each actor's actions, visibility and reserve scale. If the piece ends the
 * track last chosen with setZoomMode, it moves along every point of that track; otherwise it moves
 * straight to its slot point. selectedIndex is set by setZoomMode and cleared at the end of each
 * act, so only events between a selection and the next frame see it. createShadow draws active
 * tracks as magenta line segments with a clone of the moving piece.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.games.AnchorLayout;
import app.games.DraughtsGame;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.PackedSlotMap;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.Vector2Path;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class RotatingBoardScreen extends ShadowBoardWidget implements PawnListener {
   public static final int ID = 0;

   public final Drawable lineDrawable;
   public final ItemWidget infoPanel;
   /**
    * Equals maxSteps squared minus maxSteps: 20 for variant 0 (5*5-5) and 12 otherwise (4*4-4).
    * Reserve items at or beyond this position within their slot stay visible.
    */
   public final int threshold2;
   /**
    * -1 means no track is selected.
    */
   public int selectedIndex = -1;
   public final AssetRequest moveSound;

   public RotatingBoardScreen(DraughtsGame game, SoundManager soundManager, WidgetConfig config, Drawable lineDrawable, AtlasRegion cardTexture, AtlasRegion backgroundTexture, AtlasRegion wallTexture, AtlasRegion backgroundDesign, Label.LabelStyle labelStyle, ShaderProgram shader, Drawable nextDrawable, Label.LabelStyle reserveStyle, AssetRequest moveSound, AssetRequest errorSound) {
      super(game, new BoardLayout3(game.variant), soundManager, errorSound);
      this.moveSound = moveSound;
      this.lineDrawable = lineDrawable;
      PackedSlotMap slotMap = ((DraughtsGame) this.game).slotMap;
      slotMap.addListener(this);
      DraughtsGame game1 = (DraughtsGame) this.game;
      int maxSteps = game1.variant == 0 ? 5 : 4;
      threshold2 = maxSteps * maxSteps - maxSteps;
      // When no seat sits on side 2, the whole layout is shrunk to 90%.
      if (game1.spec.countSeatsOnSide(2) == 0) {
         layout.userScale = 0.9f;
      }

      Group rotatingGroup = new Group();
      Actor boardActor = new BoardWidget2(config);
      rotatingGroup.addActor(boardActor);

      PaddedQuadActor quadActor = new PaddedQuadActor(0.0f);
      quadActor.setPadding(48.0f);
      rotatingGroup.addActor(quadActor);
      rotatingGroup.setSize(boardActor.getWidth(), boardActor.getHeight());
      rotatingGroup.setPosition(-48.0f, -16.0f);

      shadowRoot.addActor(rotatingGroup);
      // The rotation below turns the board about its middle.
      rotatingGroup.setOrigin(Align.center);
      // Each side step turns the board a quarter turn; for example, side 2 gives 180 degrees.
      rotatingGroup.setRotation(game.spec.sideOf(0) * 90.0f);
      // Transform is enabled only when the board is actually rotated, so an unrotated board draws
      // without a per-group matrix.
      rotatingGroup.setTransform(rotatingGroup.getRotation() != 0.0f);

      Group pieceGroup = new Group();
      rotatingGroup.addActor(pieceGroup);
      shadowTarget = rotatingGroup;

      // Iterates over every item in the map rather than a fixed count.
      int totalPieces = ((DraughtsGame) this.game).slotMap.items.size;
      for (int i = 0; i < totalPieces; i++) {
         ChainNode Cell = ((DraughtsGame) this.game).slotMap.getItem(i);

         org.welvidex.bgl.ui.games.TrickCard pieceActor =
                 new org.welvidex.bgl.ui.games.TrickCard(this, Cell, cardTexture, wallTexture, cardTexture, backgroundDesign, backgroundTexture);

         Cell.payload = pieceActor;
         pieceActor.addListener(new PieceClickListener(this, Cell));

         WidgetDragSource dragSource = new WidgetDragSource(this, Cell);
         pieceActor.dragListener = dragSource;
         pieceActor.effects = this.animation;
         dragAndDrop.addSource(dragSource);

         pieceGroup.addActor(pieceActor);
      }

      // Added to this widget rather than to the rotating group, so the panel is not rotated with
      // the board.
      infoPanel = new ItemWidget(this, new TextureRegionDrawable(backgroundTexture), new ShaderLabel(shader, "", labelStyle), nextDrawable, reserveStyle);
      infoPanel.listener = new AnchorLayout(layout);
      addActor(infoPanel);

      addListener(new PopupCloseListener2(this));
      invalidateLayout();
   }

   @Override
   public final void computeBounds(Rectangle rectangle) {
      DraughtsGame game1 = (DraughtsGame) world;
      int width = 8;
      if (game1.variant == 0) {
         width = 10;
      }
      // Cells are 64 pixels and the board is 10 or 8 cells wide. Variant 0 gives 672 by 736, and
      // the others give 544 by 608.
      rectangle.set(0.0F, 0.0F, (width + 0.5f) * 64.0f, (width + 1.5f) * 64.0f);
   }

   @Override
   public final boolean canDropPiece(ChainNode item) {
      // A node with a predecessor is judged by that predecessor; the walk goes back only one link.
      ChainNode realItem = item;
      if (item.prev != null) {
         realItem = item.prev;
      }
      return super.canDropPiece(realItem);
   }

   @Override
   public final void placePieceActor(ChainNode item) {
      super.placePieceActor(item);

      DraughtsGame draughts = (DraughtsGame) world;
      boolean pieceVisible = DraughtsGame.isPieceCode(draughts.slotMap.slotOf(item.index));
      Actor pieceActor = (PawnActor) item.payload;
      // Pieces in reserve slots are drawn at half size.
      pieceActor.setScale(pieceVisible ? 0.5f : 1.0f);
      // && binds tighter than ||, so a piece shows when it is a reserve item at position
      // threshold2 or beyond, or when it has no predecessor. For example, with threshold 12, a
      // reserve item at position 12 is shown even with a predecessor.
      pieceActor.setVisible(pieceVisible && (draughts.slotMap.elementMask & item.index) >= threshold2 || item.prev == null);
   }

   @Override
   public final void setZoomMode(int index, boolean zoomIn, boolean playSound) {
      // Stored before delegating, so any onPawnEvent raised during the base call can already see
      // the selection.
      selectedIndex = index;
      super.setZoomMode(index, zoomIn, playSound);
      soundManager.playSound(this.moveSound);
   }

   @Override
   public final void act(float deltaTime) {
      super.act(deltaTime);
      // Cleared after each frame so a stale selection cannot affect later moves.
      selectedIndex = -1;
   }

   @Override
   public final void dispose() {
      super.dispose();
      infoPanel.dispose();
      ((DraughtsGame) world).slotMap.removeListener(this);
   }

   @Override
   public final void onPawnEvent(ChainNode Cell, int moveIndex, int something, Object animateObj) {
      DraughtsGame draughts = (DraughtsGame) world;
      int fromSlot0 = draughts.slotMap.slotOf(Cell.index);
      int toSlot = draughts.slotMap.slotOf(moveIndex);
      boolean isReserveItem = DraughtsGame.isPieceCode(fromSlot0);
      float reserveScale = isReserveItem ? 0.5f : 1.0f;

      PawnActor actor = (PawnActor) Cell.payload;
      // Running animations are cancelled and the tint is reset before new actions are queued, so
      // they do not stack.
      actor.clearActions();
      actor.setColor(Color.WHITE);

      boolean visible;
      // Same visibility rule as placePieceActor.
      if (isReserveItem && (draughts.slotMap.elementMask & Cell.index) >= threshold2) {
         visible = true;
      } else {
         visible = Cell.prev == null;
      }
      actor.setVisible(visible);

      // Eases the piece to its reserve or board scale over half a second.
      actor.timeLine.add(0.0f, 8, Actions.scaleTo(reserveScale, reserveScale, 0.5f, Interpolation.pow2Out));

      // A piece ending the selected track follows the whole track instead of moving straight
      if (selectedIndex != -1 && draughts.moveStack.isActive(selectedIndex)) {
         IntArray trackSlots = draughts.moveStack.childrenOf(selectedIndex);
         // Matches when the track's last target is the slot the piece now occupies.
         if (draughts.slotView.getTarget(trackSlots.get(trackSlots.size - 1)) == fromSlot0) {
            actor.toFront();

            // Capacity is one point per track node plus the actor's current position as the start.
            Vector2Path path = new Vector2Path(trackSlots.size + 1);
            path.addPoint(new Vector2(actor.getX(), actor.getY()));

            for (int i = 0; i < trackSlots.size; i++) {
               hitTester.fetchPoint(draughts.slotView.getTarget(trackSlots.get(i)), 0, tempVector);
               path.addPoint(new Vector2(tempVector));
            }
            // The path move takes 0.6 seconds, and returning skips the straight move below.
            actor.moveAlongPath(0.0F, path, 0.6F);
            return;
         }
      }

      // tempVector is preloaded with the current position, then fetchPoint sets it to the point
      // for the piece's position within its slot.
      tempVector.set(actor.getX(), actor.getY());
      hitTester.fetchPoint(fromSlot0, Cell.index & draughts.slotMap.elementMask, tempVector);
      // Moves within the same slot jump unless animateObj is the ViewPaneAccess.lock sentinel.
      boolean animate = fromSlot0 != toSlot || animateObj == ViewPaneAccess.lock;
      actor.moveXY(0.0F, tempVector.x, tempVector.y, animate);
   }

   @Override
   public final Actor createShadow(float delay, int trackStartIndex, boolean eventDispatcher) {
      DraughtsGame draughts = (DraughtsGame) world;
      // Inactive tracks fall back to the base shadow.
      if (!draughts.moveStack.isActive(trackStartIndex)) {
         return super.createShadow(delay, trackStartIndex, eventDispatcher);
      }

      // One listener is shared by the clone and every segment, so clicking any part of the shadow
      // acts on the whole track.
      ShadowMoveClickListener listenerOb = new ShadowMoveClickListener(this, trackStartIndex, true);
      IntArray trackSlots = draughts.moveStack.childrenOf(trackStartIndex);

      Group shadowGroup = new Group();
      shadowGroup.setTouchable(Touchable.childrenOnly);

      // Clones the actor of the piece at the track's starting position.
      Actor sourceClone = ((PawnActor) draughts.slotMap.getPacked(draughts.slotView.getPosition(trackSlots.first())).payload).createActor();

      int lastTrackNode = draughts.slotView.getTarget(trackSlots.get(trackSlots.size - 1));
      int totalItems = draughts.slotMap.slotSize(lastTrackNode);
      // Passing the slot's current size as the index places the clone at the next free position in
      // the destination slot.
      hitTester.fetchPoint(lastTrackNode, totalItems, tempVector);

      sourceClone.setPosition(tempVector.x, tempVector.y);
      sourceClone.addListener(listenerOb);
      shadowGroup.addActor(sourceClone);

      // The first segment starts at the owner of the first track node.
      hitTester.fetchPoint(draughts.slotView.getOwner(trackSlots.first()), 0, tempVector);
      float x = tempVector.x;
      float y = tempVector.y;

      for (int i = 0; i < trackSlots.size; i++) {
         hitTester.fetchPoint(draughts.slotView.getTarget(trackSlots.get(i)), 0, tempVector);

         Actor lineImage = new Image(lineDrawable);
         // Halving green gives the line a magenta tint.
         lineImage.getColor().mul(1.0F, 0.5F, 1.0F, 1.0F);
         lineImage.addListener(listenerOb);
         // Each segment is as long as the distance between consecutive cell points and 5 pixels
         // thick.
         lineImage.setSize(Vector2.len(tempVector.x - x, tempVector.y - y), 5.0F);
         // Lines are anchored and rotated about their starting end.
         lineImage.setOrigin(Align.left);
         shadowGroup.addActor(lineImage);

         // The 32-pixel offset moves the anchor to the centre of a 64-pixel cell.
         lineImage.setPosition(x + 32.0F, y + 32.0F, Align.left);
         // 57.295776 converts the atan2 result from radians to degrees.
         lineImage.setRotation(MathUtils.atan2(tempVector.y - y, tempVector.x - x) * 57.295776F);

         x = tempVector.x;
         y = tempVector.y;
      }

      // Starts transparent, then after the delay pulses forever: up to 0.75 alpha in 0.5 seconds
      // and out in 0.5 seconds.
      shadowGroup.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      Interpolation.PowOut outPow2 = Interpolation.pow2Out;
      shadowGroup.addAction(Actions.delay(delay, Actions.forever(Actions.sequence(Actions.alpha(0.75F, 0.5F, outPow2), Actions.fadeOut(0.5F, outPow2)))));
      return shadowGroup;
   }
}
