/*
 * Builds a board view in which each of 512 slot-map items gets a piece actor. The actor is either
 * tinted from a palette or, in colour-blind mode, drawn with a per-slot alternate texture. act
 * re-reads the "color.blind" option every frame to keep that choice current. Each item's payload
 * holds its actor. onPawnEvent and placePieceActor read that payload back to show, hide or snap
 * pieces according to the positioner's policy. The screen adds itself as a slot-map listener in
 * the constructor and removes itself in dispose, so the two calls must stay paired.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.games.SpiderGame3;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.LayeredSprite;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

public final class ColorBlindBoardScreen extends ShadowBoardWidget implements PawnListener {
   public static final int ID = 0;

   public final BoardWidget2 secretImage;
   /**
    * Indexed by an item's slot whenever the normal textures are used, so those slots must stay
    * within 0..9; entries 8 and 9 repeat red and white.
    */
   public final Color[] palette;
   public final AssetRequest moveSound;
   public final ActorPositioner positioner;
   public final AtlasRegion altTexture;
   public final AtlasRegion normalTexture;
   private final AtlasRegion highlightTexture;
   public final Group boardGroup;
   /**
    * Indexed by slot for slots below 8 and cast to AtlasRegion; act tolerates a null entry by
    * skipping the resize.
    */
   public final Array altTextures;
   /**
    * Reused by onPawnEvent to carry a position through fetchPoint without allocating per event.
    */
   public final Vector2 scratchVector = new Vector2();

   /**
    * Last option value applied to the actors; act compares against it to detect a change.
    */
   public boolean colorBlind;

   public ColorBlindBoardScreen(SpiderGame3 game,
                               SoundManager soundManager,
                               WidgetConfig fonts,
                               AtlasRegion normalTextures,
                               AtlasRegion altNormalTextures,
                               Array altTextures,
                               AtlasRegion highlight,
                               AssetRequest moveSound,
                               AssetRequest errorSound) {
      super(game, new GameBoardLayout(game, 3), soundManager, errorSound);
      palette = new Color[]{
              Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE,
              new Color(1.0f, 0.5f, 0.0f, 1.0f), Color.WHITE,
              new Color(0.5f, 0.0f, 1.0f, 1.0f), new Color(1.0f, 0.0f, 1.0f, 1.0f),
              Color.RED, Color.WHITE
      };

      this.moveSound = moveSound;
      ((SpiderGame3) this.game).slotMap.addListener(this);
      positioner = new ActorPositioner(game.slotMap, hitTester);

      normalTexture = normalTextures;
      altTexture = altNormalTextures;
      this.altTextures = altTextures;
      highlightTexture = highlight;

      boardGroup = new Group();
      // With transform off the group draws its children without its own matrix, which also means
      // its rotation and scale are not applied.
      boardGroup.setTransform(false);

      Actor overlayActor = new BoardWidget2(new MeshCardSprite(fonts, "Overlay-2"));

      // Three fixed quads: a 352x800 area, a 352x96 strip above it at y 880, and a 96x928 column
      // to its right at x 432.
      PaddedQuadActor quadActor = new PaddedQuadActor(0.0f);
      quadActor.parentRelative = false;
      quadActor.setPosition(48.0f, 48.0f);
      quadActor.setSize(352.0f, 800.0f);
      boardGroup.addActor(quadActor);

      PaddedQuadActor actor = new PaddedQuadActor(0.0f);
      actor.parentRelative = false;
      actor.setPosition(48.0f, 880.0f);
      actor.setSize(352.0f, 96.0f);
      boardGroup.addActor(actor);

      PaddedQuadActor actor2 = new PaddedQuadActor(0.0f);
      actor2.parentRelative = false;
      actor2.setPosition(432.0f, 48.0f);
      actor2.setSize(96.0f, 928.0f);
      boardGroup.addActor(actor2);
      // Group size comes from the overlay, and computeBounds later trims 64 from each dimension.
      boardGroup.setSize(overlayActor.getWidth(), overlayActor.getHeight());
      boardGroup.addActor(overlayActor);
      secretImage = new BoardWidget2(new MeshCardSprite(fonts, "Secret"));
      secretImage.setTouchable(Touchable.disabled);
      // Dark tint and disabled touch keep the secret image visible but let clicks and drags reach
      // the pieces.
      secretImage.setColor(0.15f, 0.05f, 0.0f, 1.0f);
      boardGroup.addActor(secretImage);
      // The 32-pixel shift on each axis matches the 64 that computeBounds removes from width and
      // height.
      boardGroup.setPosition(-32.0f, -32.0f);
      shadowRoot.addActor(boardGroup);
      shadowTarget = boardGroup;

      Group pieceGroup = new Group();
      // Read once here for the initial textures; act re-reads it each frame.
      colorBlind = ((SpiderGame3) this.game).spec.options.getBoolean("color.blind", false);
      for (int i = 0; i < 512; i++) {
         ChainNode Cell = ((SpiderGame3) this.game).slotMap.getItem(i);
         LayeredSprite pieceActor;
         // Same branch as in act. For example, slot 3 normally gets the BLUE tint, but in
         // colour-blind mode it gets altTextures entry 3 with no secondary texture.
         if (colorBlind && Cell.slot < 8) {
            pieceActor = new LayeredSprite(Cell, (AtlasRegion) altTextures.get(Cell.slot), null, highlight);
         } else {
            pieceActor = new LayeredSprite(Cell, normalTextures, altNormalTextures, highlight);
            pieceActor.setBaseColor(palette[Cell.slot]);
         }

         pieceActor.trimToSprite = false;
         // Slots 8 and above are drawn at half size in both modes.
         if (Cell.slot >= 8) pieceActor.setScale(0.5f);

         // The payload links the model node to its actor; every later lookup casts it back.
         Cell.payload = pieceActor;
         pieceActor.dragListener = new WidgetDragSource(this, Cell);
         pieceActor.effects = this.animation;
         pieceActor.addListener(new ClickAndKeyListener(0, this, Cell));
         dragAndDrop.addSource(pieceActor.dragListener);
         // In scene2d, addActor moves an actor out of its previous parent, so each piece ends up
         // owned by pieceGroup only.
         boardGroup.addActor(pieceActor);
         pieceGroup.addActor(pieceActor);
      }

      // Inserting pieceGroup before secretImage draws all pieces above the overlay but beneath the
      // dimmed secret image.
      boardGroup.addActorBefore(secretImage, pieceGroup);
      boardGroup.setTouchable(Touchable.childrenOnly);
      invalidateLayout();
   }

   @Override
   public final void stop() {
      super.stop();
      // After the base stop, the secret image stays shown only while hasStage() is false.
      secretImage.setVisible(!((SpiderGame3) world).hasStage());
   }

   @Override
   public final void setZoomMode(int index, boolean zoomIn, boolean playSound) {
      super.setZoomMode(index, zoomIn, playSound);
      // moveSound plays on every zoom change, independently of the playSound argument passed to
      // the base.
      soundManager.playSound(moveSound);
   }

   @Override
   public final void act(float deltaTime) {
      super.act(deltaTime);
      SpiderGame3 p = (SpiderGame3) world;
      // Work happens only on frames where the option differs from the applied value, so toggling
      // costs one pass over all 512 items.
      if (colorBlind != p.spec.options.getBoolean("color.blind", false)) {
         colorBlind = p.spec.options.getBoolean("color.blind", false);
         for (int i = 0; i < 512; i++) {
            ChainNode Cell = p.slotMap.getItem(i);
            LayeredSprite activeActor = (LayeredSprite) Cell.payload;
            if (colorBlind && Cell.slot < 8) {
               AtlasRegion texture = (AtlasRegion) altTextures.get(Cell.slot);
               activeActor.primary = texture;
               activeActor.secondary = null;
               // Size and centred origin are reset because the two texture sets can differ in
               // size, and the half scale of higher slots must stay centred.
               activeActor.sprite = texture;
               if (texture != null) {
                  activeActor.setSize(texture.getRegionWidth(), texture.getRegionHeight());
                  activeActor.setOrigin(Align.center);
               }

               activeActor.highlight = highlightTexture;
               // White leaves the alternate texture untinted; the normal branch restores the
               // palette tint.
               activeActor.setBaseColor(Color.WHITE);
            } else {
               activeActor.primary = normalTexture;
               activeActor.secondary = altTexture;
               activeActor.sprite = normalTexture;
               if (normalTexture != null) {
                  activeActor.setSize(normalTexture.getRegionWidth(), normalTexture.getRegionHeight());
                  activeActor.setOrigin(Align.center);
               }

               activeActor.highlight = highlightTexture;
               activeActor.setBaseColor(palette[Cell.slot]);
            }
         }
      }
   }

   @Override
   public final void dispose() {
      super.dispose();
      ((SpiderGame3) world).slotMap.removeListener(this);
      positioner.dispose();
   }

   @Override
   public final void onPawnEvent(ChainNode Cell, int first, int last, Object animateObj) {
      Actor pieceActor = (PawnActor) Cell.payload;
      SpiderGame3 g = (SpiderGame3) world;
      // oldSlot is where the node now sits, and newSlot is the slot of the first index reported by
      // the event.
      int oldSlot = g.slotMap.slotOf(Cell.index);
      int newSlot = g.slotMap.slotOf(first);

      boolean current = pieceActor.isVisible();
      // Visibility follows only the policy's selection of the node's slot.
      boolean selected = positioner.policy.isSelected(oldSlot);
      pieceActor.setVisible(selected);

      // A piece that was hidden and is now shown snaps straight to the policy's point for its
      // position within the slot (index & elementMask), without animating.
      if (!current && selected) {
         float x = pieceActor.getX();
         float y = pieceActor.getY();
         scratchVector.set(x, y);
         positioner.policy.fetchPoint(oldSlot, Cell.index & g.slotMap.elementMask, scratchVector);
         pieceActor.setPosition(scratchVector.x, scratchVector.y);
      } else if (SpiderGame3.isTableauCard(oldSlot)) {
         if (selected) pieceActor.setVisible(Cell.next == null);
         for (ChainNode c = Cell.prev; c != null; c = c.prev) {
            ((Actor) c.payload).setVisible(false);
         }
      }

      // The node stored at slots[newSlot] of a selected tableau destination is made visible again.
      if (SpiderGame3.isTableauCard(newSlot) && selected) {
         ChainNode t = g.slotMap.slots[newSlot];
         if (t != null) ((Actor) t.payload).setVisible(true);
      }
   }

   @Override
   public final void computeBounds(Rectangle rectangle) {
      rectangle.set(0.0f, 0.0F, boardGroup.getWidth() - 64.0f, boardGroup.getHeight() - 64.0f);
   }

   @Override
   public final void placePieceActor(ChainNode item) {
      super.placePieceActor(item);

      // Applies the same tableau visibility rule as onPawnEvent when a piece is first placed.
      boolean selected = positioner.policy.isSelected(((SpiderGame3) world).slotMap.slotOf(item.index));
      ((Actor) item.payload).setVisible(selected);
      if (selected && SpiderGame3.isTableauCard(((SpiderGame3) world).slotMap.slotOf(item.index))) {
         ((Actor) item.payload).setVisible(item.next == null);
      }
   }
}
