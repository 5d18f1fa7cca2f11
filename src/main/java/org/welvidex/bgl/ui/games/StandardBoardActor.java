/*
 * Board widget for a capture solitaire game. The constructor registers it as a listener on the
 * game's first layer. It builds a rotated board under the shadow root and creates one pawn actor
 * per piece, each with a click listener and a drag source. When a pawn moves, onPawnEvent animates
 * its scale and position. setZoomMode stores the chosen move in pressedIndex, and act resets it to
 * -1 before the next frame, so a multi-jump chain can be played along its path. createShadow draws
 * chain moves as line segments leading to a translucent copy of the pawn.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game.PawnListener;
import app.games.AnchorLayout;
import app.games.CaptureSolitaire;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.Vector2Path;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class StandardBoardActor extends ShadowBoardWidget implements PawnListener {

    public final ItemWidget infoLabel;

    public final Drawable tileDrawable;
    /**
     * The move last passed to setZoomMode, or -1. It is valid only until the next act.
     */
    public int pressedIndex;
    public final AssetRequest moveSound;

    public StandardBoardActor(
        CaptureSolitaire config,
        SoundManager sm,
        WidgetConfig board,
        AtlasRegion whitePieces,
        AtlasRegion blackPieces,
        Drawable solidLineRegion,
        Label.LabelStyle textStyle,
        ShaderProgram shader,
        Drawable fa_information,
        Label.LabelStyle textStyleHint,
        AssetRequest moveSound,
        AssetRequest errorSound
    ) {
        super(config, new BoardLayout(), sm, errorSound);
        this.moveSound = moveSound;
        this.tileDrawable = solidLineRegion;

        // 2. Initialize State and Board Animation
        ((CaptureSolitaire) world).firstLayer.addListener(this);
        shadowMode = 2;
        // Boards with no seat on side 2 are drawn at 0.9 scale.
        if (((CaptureSolitaire) world).spec.countSeatsOnSide(2) == 0) layout.userScale = 0.9f;

        // 3. Create Hierarchy
        Group shadowRoot = new Group();
        shadowRoot.setTransform(false);
        shadowRoot.setPosition(-48, 48);

        BoardWidget2 board2 = new BoardWidget2(board);
        shadowRoot.setSize(board2.getWidth(), board2.getHeight());
        shadowRoot.addActor(board2);
        PaddedQuadActor dial = new PaddedQuadActor(0f);
        dial.setPadding(8 * 7);
        shadowRoot.addActor(dial);
        this.shadowRoot.addActor(shadowRoot);
        shadowRoot.setOrigin(Align.center);
        // Turned in quarter turns by the side of seat 0. The transform is enabled only when the
        // board is actually rotated.
        shadowRoot.setRotation(90f * ((CaptureSolitaire) world).spec.sideOf(0));
        shadowRoot.setTransform(shadowRoot.getRotation() != 0);
        Group shadowTarget = new Group();
        shadowRoot.addActor(shadowTarget);
        // The shadowTarget field is assigned the rotated root group, not the local shadowTarget.
        this.shadowTarget = shadowRoot;

        // 4. Create Pawn Actors
        for (int n = 0; n < ((CaptureSolitaire) world).firstLayer.items.size; n++) {
            ChainNode pawn = ((CaptureSolitaire) world).firstLayer.getItem(n);
            // A value whose bits above the low 8 equal 1 uses the black set. All others use the
            // white set.
            AtlasRegion animSet = (pawn.value >> 8 == 1) ? blackPieces : whitePieces;
            PawnActor pawnActor = new GameSession(this, pawn, animSet);
            // The actor is stored on the node. onPawnEvent, placePieceActor and createShadow read
            // it back through payload.
            pawn.payload = pawnActor;
            shadowTarget.addActor(pawnActor);
            pawnActor.addListener(new PawnClickListener(this, pawn));
            // Starts at scale 2, the same scale placePieceActor uses for non-reserved slots.
            pawnActor.setScale(2f);
            pawnActor.effects = animation;
            WidgetDragSource dragSource = new WidgetDragSource(this, pawn);
            pawnActor.dragListener = dragSource;
            dragAndDrop.addSource(dragSource);
        }

        // 5. Initialize UI
        infoLabel = new ItemWidget(
            this,
            new TextureRegionDrawable(whitePieces),
            new ShaderLabel(
                shader,
                "",
                textStyle
            ),
            fa_information,
            textStyleHint
        );

        // 6. Configure Layouts and Listeners
        infoLabel.listener = new AnchorLayout(layout);

        // Root Listeners
        addActor(infoLabel);
        addListener(new DeselectOnClickListener(this));

        invalidateLayout();
    }

    @Override
    public final void setZoomMode(int n, boolean animated, boolean force) {
        // Set before super.setZoomMode so onPawnEvent can see which move was chosen.
        pressedIndex = n;
        super.setZoomMode(n, animated, force);
        soundManager.playSound(moveSound);
    }

    @Override
    public final void act(float delta) {
        // Cleared each frame, so pawn events after this frame take the straight-line branch.
        pressedIndex = -1;
        super.act(delta);

    }

    @Override
    public final void dispose() {
        super.dispose();
        infoLabel.dispose();
        ((CaptureSolitaire) world).firstLayer.removeListener(this);
    }

    // --- Actor placement and bounds ---

    @Override
    public final void onPawnEvent(ChainNode pawn, int oldIndex, int newIndex, Object effects) {
        CaptureSolitaire g = (CaptureSolitaire) world;
        // oldHomeSlot is the slot of the pawn's current index, and newHomeSlot is the slot of
        // oldIndex.
        final int oldHomeSlot = g.firstLayer.slotOf(pawn.index);
        final int newHomeSlot = g.firstLayer.slotOf(oldIndex);
        // Pawns in reserved slots shrink to scale 1. All others grow to 2.
        final float scaleTarget = CaptureSolitaire.isReserved(oldHomeSlot) ? 1f : 2f;
        final SpriteActor2 pawnActor = (SpriteActor2) pawn.payload;
        // Animate the scale of the dragged/moved pawn.
        pawnActor.clearActions();
        pawnActor.setColor(Color.WHITE);
        pawnActor.getTimeLine().add(0, 8, Actions.scaleTo(scaleTarget, scaleTarget, 0.5f, Interpolation.pow2Out));

        // Handle path animation if a legal jump was made.
        if ((pressedIndex != -1) && g.chainCache.isActive(pressedIndex)) {
            IntArray selectedJumpPath = g.chainCache.childrenOf(pressedIndex);
            // Only follow the path when it ends at the pawn's new slot.
            if (g.slotView.getTarget(selectedJumpPath.get(selectedJumpPath.size - 1)) == oldHomeSlot) {
                pawnActor.toFront();
                // Construct path: current pos -> each jump target.
                Vector2Path vectorPath = new Vector2Path(selectedJumpPath.size + 1);
                vectorPath.addPoint(new Vector2(pawnActor.getX(), pawnActor.getY()));
                for (int m = 0; m < selectedJumpPath.size; m++) {
                    hitTester.fetchPoint(g.slotView.getTarget(selectedJumpPath.get(m)), 0, tempVector);
                    vectorPath.addPoint(new Vector2(tempVector));
                }
                pawnActor.moveAlongPath(0, vectorPath, 0.6f);
                // Returns so the straight move below does not override the path animation.
                return;
            }
        }

        tempVector.set(pawnActor.getX(), pawnActor.getY());
        // tempVector is seeded with the current position before the slot and element lookup fills
        // in the destination.
        hitTester.fetchPoint(oldHomeSlot, pawn.index & g.firstLayer.elementMask, tempVector);
        // Start linear move animation.
        pawnActor.moveXY(0, tempVector.x, tempVector.y, (oldHomeSlot != newHomeSlot) || (effects == ViewPaneAccess.lock));
    }

    @Override
    public final void computeBounds(Rectangle out) {
        // Fixed bounds, independent of the board's contents.
        out.set(0, 32, 1312, 1440);
    }

    @Override
    public final void placePieceActor(ChainNode item) {
        super.placePieceActor(item);
        int screenSlot = ((CaptureSolitaire) world).firstLayer.slotOf(item.index);
        final boolean scaleTarget = CaptureSolitaire.isReserved(screenSlot);
        ((SpriteActor2) item.payload).setScale(scaleTarget ? 1f : 2f);
    }

    @Override
    public final Actor createShadow(float delay, int selectedPawn, boolean waitForMessage) {

        final CaptureSolitaire g = (CaptureSolitaire) world;
        if (!g.chainCache.isActive(selectedPawn)) {
            // Moves that are not active chains fall back to the default shadow.
            return super.createShadow(delay, selectedPawn, waitForMessage);
        }

        ShadowMoveClickListener moveListener = new ShadowMoveClickListener(this, selectedPawn, true);
        IntArray selectedJumpPath = g.chainCache.childrenOf(selectedPawn);

        // Holds the jump path segments and the target highlight.
        Group validMovePaths = new Group();
        // The group ignores touches itself, so only the line images and the target copy receive
        // them.
        validMovePaths.setTouchable(Touchable.childrenOnly);

        float lastToPositionX, lastToPositionY;

        // Start at the pawn's source slot.
        int fromSlot = g.slotView.getOwner(selectedJumpPath.first());
        hitTester.fetchPoint(fromSlot, 0, tempVector);
        lastToPositionX = tempVector.x;
        lastToPositionY = tempVector.y;
        // One line segment per jump.
        for (int index = 0; index < selectedJumpPath.size; index++) {
            final int nextSlot = g.slotView.getTarget(selectedJumpPath.get(index));
            hitTester.fetchPoint(nextSlot, 0, tempVector);
            // Draw line.
            Actor line = new Image(tileDrawable);
            // Halves the green and alpha channels of the segment.
            line.getColor().mul(1, 0.5f, 1, 0.5f);
            final float x = lastToPositionX, y = lastToPositionY;
            // The segment length is the distance between jump points. From (0,0) to (0,100) the
            // length is 100 and the angle 90 degrees.
            final float width = Vector2.len(tempVector.x - x, tempVector.y - y);
            line.setSize(width, 40);
            line.setOrigin(Align.left);
            validMovePaths.addActor(line);
            // Offsets of 128 on x and 160 on y are added to the point before it is placed by its
            // left edge.
            line.setPosition(x + 32f + 64f + 16f + 16f, 32f + y + 64f + 16f + 16f, Align.left);
            // atan2 returns radians, and 57.295776 converts them to degrees.
            line.setRotation(MathUtils.atan2(tempVector.y - y, tempVector.x - x) * 57.295776f);
            lastToPositionX = tempVector.x;
            lastToPositionY = tempVector.y;
        }
        // Highlight target group.
        SpriteActor2 sourceActor = (SpriteActor2) g.firstLayer.getPacked(g.slotView.getPosition(selectedJumpPath.first())).payload;
        Actor dragActor = sourceActor.createActor();
        final int toSlot = g.slotView.getTarget(selectedJumpPath.get(selectedJumpPath.size - 1));
        // The element index is the target slot's size, so the copy is placed after the pieces
        // already in that slot.
        hitTester.fetchPoint(toSlot, g.firstLayer.slotSize(toSlot), tempVector);
        dragActor.setPosition(tempVector.x, tempVector.y);
        dragActor.addListener(moveListener);
        dragActor.getColor().a = 0.25f;
        validMovePaths.addActor(dragActor);
        // The whole group starts fully transparent and fades in after the given delay.
        validMovePaths.setColor(1, 1, 1, 0);
        validMovePaths.addAction(Actions.delay(delay, Actions.fadeIn(0.5f, Interpolation.pow2Out)));
        return validMovePaths;
    }
}
