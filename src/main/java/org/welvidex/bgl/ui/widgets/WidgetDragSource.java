/*
 * dragStart builds a DragAndDrop payload and its drag visuals for the mode the constructor chose,
 * and dragStop undoes them. For a pawn chain it stores grab and slot offsets in a DragOffsets. It
 * fills valid and invalid drag groups with copies of every piece in the chain and hides the
 * originals until dragStop shows them again. A player icon drags a spinning star badge with no
 * payload object. An avatar slot drags a framed image, and dragStop moves the slot to the drop
 * point.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.PawnGroup;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import org.welvidex.fpack.widgets.AnimatedTile;
import org.welvidex.fpack.widgets.AvatarSlot;
import org.welvidex.fpack.widgets.CrossFadeImage;
import org.welvidex.fpack.widgets.PlayerLayout;
import app.game2.AbstractCardGroup;

/**
 * Drag source shared by three widgets: board pawns (mode 0), player icons (mode 1)
 * and avatar slots (mode 2).
 */
public final class WidgetDragSource extends DragAndDrop.Source {
    /**
     * Set by the constructor to 0, 1 or 2; dragStart handles 2 in its default branch.
     */
    public final int mode;
    /**
     * Owning widget, which is the board, the player layout or the avatar slot itself; getActor()
     * is the actor being dragged.
     */
    public final Actor actor;

    /**
     * Returns null when the dragged actor isn't on a stage or the board refuses the chain, and
     * DragAndDrop then starts no drag.
     */
    @Override
    public final DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
        Actor sourceActor = this.actor;
        Actor actor = getActor();
        DragAndDrop.Payload payload = null;

        switch (mode) {
            case 0: {
                if (actor.getStage() == null) break;
                PawnActor pawn = (PawnActor) actor;
                ChainNode payloadNode = pawn.card;
                ShadowBoardWidget source = (ShadowBoardWidget) sourceActor;
                if (source.canDropPiece(payloadNode)) {
                    source.clearShadowActors();
                    DragOffsets offsets = new DragOffsets();
                    // Slot of the chain's first piece; the check below treats -1 as having no
                    // slot.
                    int fromSlot = ((PawnGroup) source.world).firstLayer.slotOf(payloadNode.index);
                    Vector2 vector = source.tempVector;
                    pawn.localToAscendantCoordinates(source, vector.set(x, y));
                    // The slot under the grab point, in board coordinates, is where the drag is
                    // aiming.
                    int toSlot = source.pickShadowIndex(vector.x, vector.y);
                    // delta is the target slot's point minus the source slot's point, both in
                    // board space, e.g. (100, 10) − (40, 10) = (60, 0). It stays zero when either
                    // slot is -1 or they match.
                    if (toSlot != fromSlot && toSlot != -1 && fromSlot != -1) {
                        ViewPaneAccess layout = source.hitTester;
                        layout.fetchPoint(toSlot, 0, vector);
                        pawn.getParent().localToAscendantCoordinates(source, vector);
                        offsets.deltaX = vector.x;
                        offsets.deltaY = vector.y;
                        layout.fetchPoint(fromSlot, 0, vector);
                        pawn.getParent().localToAscendantCoordinates(source, vector);
                        offsets.deltaX -= vector.x;
                        offsets.deltaY -= vector.y;
                    }
                    // Grab point relative to the pawn's bottom-left corner, in its parent's space.
                    vector.set(x, y);
                    pawn.localToParentCoordinates(vector);
                    float grabX = vector.x - pawn.getX();
                    float grabY = vector.y - pawn.getY();
                    offsets.grabX = grabX;
                    offsets.grabY = grabY;
                    payload = new DragAndDrop.Payload();
                    payload.setObject(offsets);
                    // Drag groups take the scale of the board's shadowRoot so they match the pawns
                    // shown.
                    float scale = source.shadowRoot.getScaleX();
                    // Scaling about the origin moves the grab point to origin + (grab −
                    // origin)·scale, and this offset keeps it under the pointer. E.g. originX 20,
                    // grabX 10 and scale 2 give gx = -20 + 20 = 0.
                    float gx = -pawn.getOriginX() + (pawn.getOriginX() - grabX) * scale;
                    float gy = -pawn.getOriginY() + (pawn.getOriginY() - grabY) * scale;
                    var dragBoard = source.dragAndDrop;
                    dragBoard.setDragActorPosition(pawn.getWidth() + gx, gy);

                    // SpriteWidget and CardFaceActor pawns take their drag group from their own
                    // item source; other pawns get an empty Group.
                    boolean styled = pawn instanceof SpriteWidget;
                    Group front;
                    if (styled) {
                        front = ((AbstractCardGroup) ((SpriteWidget) pawn).source).getItem(26);
                    } else if (pawn instanceof CardFaceActor) {
                        front = ((CardFaceActor) pawn).skinLoader.getItem(1);
                    } else {
                        front = new Group();
                    }
                    front.setOrigin(pawn.getOriginX(), pawn.getOriginY());
                    front.setSize(pawn.getWidth(), pawn.getHeight());
                    front.setScale(scale);
                    payload.setValidDragActor(front);

                    // The second group gets tinted copies. It is both the invalid-target actor and
                    // the initial drag actor, so the drag starts with it.
                    Group back;
                    if (styled) {
                        back = ((AbstractCardGroup) ((SpriteWidget) pawn).source).getItem(26);
                    } else if (pawn instanceof CardFaceActor) {
                        back = ((CardFaceActor) pawn).skinLoader.getItem(1);
                    } else {
                        back = new Group();
                    }
                    back.setOrigin(pawn.getOriginX(), pawn.getOriginY());
                    back.setSize(pawn.getWidth(), pawn.getHeight());
                    back.setScale(scale);
                    payload.setInvalidDragActor(back);
                    payload.setDragActor(back);

                    // prevX holds a sentinel until the first piece of the chain has been placed
                    float prevX = 1.2345679E08F;
                    float prevY = 0.0F;
                    float offX = 0.0F;
                    float offY = 0.0F;
                    for (; payloadNode != null; payloadNode = payloadNode.next) {
                        PawnActor piece = (PawnActor) payloadNode.payload;
                        vector.set(piece.getX(), piece.getY());
                        float dy;
                        float dx;
                        // The first piece sits at (0, 0), and each later one is placed by its
                        // summed offset from the previous piece. E.g. pieces at (50, 50), (50, 70)
                        // and (60, 90) land at (0, 0), (0, 20) and (10, 40).
                        if (prevX == 1.2345679E08F) {
                            dy = 0.0F;
                            dx = 0.0F;
                        } else {
                            dx = vector.x - prevX;
                            dy = vector.y - prevY;
                        }
                        offX += dx;
                        offY += dy;
                        Actor frontCopy = piece.createActor();
                        frontCopy.setPosition(offX, offY);
                        front.addActor(frontCopy);
                        // Links each copy back to the piece it shows.
                        frontCopy.setUserObject(piece);
                        Actor backCopy = piece.createTintedActor();
                        backCopy.setPosition(offX, offY);
                        back.addActor(backCopy);
                        // Originals stay hidden while their copies are dragged.
                        piece.setVisible(false);
                        prevX = vector.x;
                        prevY = vector.y;
                    }
                }
                break;
            }
            case 1: {
                if (actor.getStage() == null) break;
                // No payload object is set here; targets get only the drag actor.
                payload = new DragAndDrop.Payload();
                // The tile must hold the player's index as an Integer user object, or the cast
                // fails.
                int player = (Integer) event.getListenerActor().getUserObject();
                Group wg = new Group();
                wg.setTransform(false);
                float span = 88f;
                PlayerLayout pl = (PlayerLayout) sourceActor;
                Drawable td = pl.layoutState.game.getPlayer(player).playerIcon();
                Actor img = new Image(td, Scaling.fit);
                img.setSize(span - 4f, span - 4f);
                img.setPosition(span / 2f, span / 2f, Align.center);
                // Star i turns once every 16/(i+1) seconds, with scale 1 + 0.2i and alpha
                // 0.8/(i+1). E.g. i = 3 turns every 4 s at scale 1.6 and alpha 0.2, and each star
                // starts at a random angle.
                for (int i = 0; i < 4; i++) {
                    td = pl.skin.getDrawable("star");
                    Actor star = new Image(td);
                    star.addAction(Actions.forever(Actions.rotateBy(360f, (16 / ((float) i + 1)), Interpolation.linear)));
                    star.setRotation(MathUtils.random(360f));
                    star.getColor().a = 0.8f / (i + 1);
                    star.setSize(148f, 148f);
                    star.setPosition(span / 2f, span / 2f, Align.center);
                    star.setOrigin(Align.center);
                    star.setScale(1 + .2f * i);
                    wg.addActor(star);
                }
                // The icon is added last so it draws above the stars.
                wg.addActor(img);
                wg.setSize(span, span);
                wg.setOrigin(Align.center);
                payload.setDragActor(wg);
                // With scale 1 the offsets reduce to -x and -y.
                float gx = -wg.getOriginX() + (wg.getOriginX() - x) * 1.0f;
                float gy = -wg.getOriginY() + (wg.getOriginY() - y) * 1.0f;
                var dragBoard = pl.dragAndDrop;
                dragBoard.setDragActorPosition(wg.getWidth() + gx, gy);
                break;
            }

            default: {
                if (actor.getStage() == null) {
                    break;
                }

                // In this mode getActor() and actor are the same slot.
                var payloadActor = (AvatarSlot) actor;
                var avatarSelectorFrom = (AvatarSlot) sourceActor;

                var skinManager = avatarSelectorFrom.selector.context.skin;
                Drawable frameTexture = skinManager.getDrawable("ui-frame");
                var profile = payloadActor.card.player;
                var selector = avatarSelectorFrom.selector;
                Drawable iconTexture = profile.resolveIcon(selector.context.skin);

                // The drag image is built from the skin's frame drawable and the player's icon,
                // tinted, sized and centred like the slot.
                Actor gd = new CrossFadeImage(frameTexture, iconTexture);
                payload = new DragAndDrop.Payload();
                gd.setColor(payloadActor.getColor());
                gd.setSize(payloadActor.getWidth(), payloadActor.getHeight());
                gd.setOrigin(payloadActor.getWidth() * 0.5f, payloadActor.getHeight() * 0.5f);
                payload.setDragActor(gd);

                float gx = -payloadActor.getOriginX() + (payloadActor.getOriginX() - x) * 1.0f;
                float gy = -payloadActor.getOriginY() + (payloadActor.getOriginY() - y) * 1.0f;
                var dragBoard = selector.dragAndDrop;
                dragBoard.setDragActorPosition(payloadActor.getWidth() + gx, gy);
                // The slot hides during the drag and is itself the payload object for targets.
                payloadActor.setVisible(false);
                payload.setObject(payloadActor);
                break;
            }
        }
        return payload;
    }

    /**
     * Mode 0: the dragged actor is the node's pawn, and the board owns the drag.
     */
    public WidgetDragSource(ShadowBoardWidget board, ChainNode node) {
        super((Actor) node.payload);
        this.actor = board;
        this.mode = 0;
    }

    public WidgetDragSource(PlayerLayout playerLayout, AnimatedTile target) {
        super(target);
        this.mode = 1;
        this.actor = playerLayout;
    }

    public WidgetDragSource(AvatarSlot actor) {
        super(actor);
        this.mode = 2;
        this.actor = actor;
    }

    /**
     * Releases the drag visuals and restores what dragStart hid, whether or not there was a
     * target.
     */
    @Override
    public final void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
        Actor sourceActor = this.actor;
        var actor = getActor();
        switch (mode) {
            case 0: {
                ChainNode payloadNode;
                var p = (PawnActor) actor;
                payloadNode = p.card;
                // The current drag actor is removed, and the valid and invalid groups are disposed
                // when they implement Disposable.
                var dd = payload.getDragActor();
                if (dd != null)
                    dd.remove();
                dd = payload.getValidDragActor();
                if (dd instanceof Disposable) {
                    ((Disposable) dd).dispose();
                }
                dd = payload.getInvalidDragActor();
                if (dd instanceof Disposable) {
                    ((Disposable) dd).dispose();
                }
                // With no target, the board refreshes the chain's shadows and relocates the chain
                // to the slot it already holds, under ViewPaneAccess.lock.
                if (target == null) {
                    var source = (ShadowBoardWidget) sourceActor;
                    source.updateShadowsFor(payloadNode);
                    PackedSlotMap plane = ((PawnGroup) source.world).firstLayer;
                    int slot = plane.slotOf(payloadNode.index);
                    plane.relocate(payloadNode, slot, ViewPaneAccess.lock);
                }
                // Every piece in the chain is shown again, dropped or not.
                while (payloadNode != null) {
                    p = (PawnActor) payloadNode.payload;
                    p.setVisible(true);
                    payloadNode = payloadNode.next;
                }
                break;
            }
            case 1: {
                break;
            }

            case 2: {
                // On a drop, the slot takes the drag actor's stage position, converted in place
                // into its parent's space through the slot's position vector.
                if (target != null && payload != null) {
                    var dropSource = (AvatarSlot) sourceActor;
                    dropSource.position.set(payload.getDragActor().getX(), payload.getDragActor().getY());
                    var dragSource = actor.getParent();
                    var sourceLocal = dropSource.position;
                    dragSource.stageToLocalCoordinates(sourceLocal);
                    actor.setPosition(sourceLocal.x, sourceLocal.y);
                }
                // The slot is shown and refreshed whether it was dropped or not.
                actor.setVisible(true);
                ((AvatarSlot) actor).refresh();
                break;
            }
        }
    }
}
