/*
 * Runs scene2d drag and drop for pawn actors and previews the move that a drag would make. The
 * constructor sets up a DragAndDrop that may leave the stage and whose tap square scales with
 * screen density. When the hovered entry changes, applyPayload saves the world and applies the
 * entry's move. It then moves each dragged target's copies in the payload's valid and invalid drag
 * groups to the positions the transform source reports, relative to the first target, and loads
 * the saved state back. startDrag adds drop targets, clearListeners removes pawn drag sources, and
 * reset clears both.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ReflectionPool;
import filters.DefaultActorFilter;
import app.game.Cell2;
import paths.ChainActorCollector;

import java.util.Iterator;

/**
 * Drag 'n' Drop handling for pawn actors in scene2d.
 */
public final class DragNDropService
{

    /**
     * the host widget
     */
    public final ZoomControl host;

    /**
     * Holds the position of the first on-stage target in a preview, and every other target is
     * placed relative to it.
     */
    public final PawnPosition originTransform;
    /**
     * Scratch position that is rebound for each target in applyPayload, so it carries nothing from
     * one call to the next.
     */
    public final PawnPosition tempTransform;
    public final ViewPaneLimits transformSource;
    public ActorFilter dragNodeStrategy;
    public NodeCollector pathCollector;
    /** the drag and drop handler */
    public final com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop dragAndDrop;
    public ShadowService shadowService;
    public final Vector2 dragOffset = new Vector2();
    public DropValidator dropValidator;
    public IndexedFilter moveFilter;
    /** the state saved while a move is previewed */
    public int[] pawnIds = null;
    /**
     * Pool of MoveEntry objects, created with room for 16.
     */
    public final ReflectionPool dragActionPool = new ReflectionPool<>(MoveEntry.class,16);
    /**
     * Squared drag distances, as setDragDistance stores them.
     */
    public float dragDistanceXSq = 0;
    public float dragDistanceYSq = 1;
    /**
     * Delay added per target when a preview is restored: with 0.05, the targets start at 0, 0.05
     * and 0.1.
     */
    public float stagger = 0;

    /**
     * Initializes a new instance of the {@link DragNDropService} type
     *
     * @param host
     *     the host widget
     * @param transformSource
     *     the instance to resolve transforms
     */
    public DragNDropService(final BoardWidget host, final ViewPaneLimits transformSource)
    {
        this.host = host;
        this.transformSource = transformSource;
        this.originTransform = new PawnPosition();
        this.tempTransform = new PawnPosition();
        this.dragNodeStrategy = new DefaultActorFilter();
        this.pathCollector = new ChainActorCollector();

        dragAndDrop = new com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop();
        // With keepWithinStage off, the dragged actor can move past the stage edges.
        dragAndDrop.setKeepWithinStage(false);
        // The tap square is 10 times the screen density, so a density of 2 gives a 20-pixel square
        // that a touch must leave before it becomes a drag.
        dragAndDrop.setTapSquareSize(com.badlogic.gdx.Gdx.graphics.getDensity() * 10);

    }

    /**
     * Processes a 'move' payload event
     * @param entry
     *      the optional parcel
     */
    public static void applyPayload(
        final DragNDropService self,
        final com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop.Payload cp,
        final MoveEntry entry,
        final boolean restore
    )
    {
        final var s = (DragState) cp.getObject();
        // Returns when the hovered entry has not changed, or when restoring with no entry.
        if (entry == s.source || entry == null && restore)
            return;
        // The new entry is stored before the move is checked, so a later call with the same entry
        // returns at once.
        s.source = entry;
        //
        var moveAction = -1;

        if (entry != null)
            moveAction = entry.action;
        // With no entry, moveAction stays -1 and the actors are placed from the world as it
        // currently is.
        if (moveAction != -1) {
            if (!((AnimatedGroup) self.host).world.hasChanged(moveAction))
                return;
            // Saves the world into pawnIds, reusing that array, then applies the move inside a
            // batch so the transform source reports post-move positions. The saved state is loaded
            // and the batch ended only after the actors are placed.
            self.pawnIds = ((AnimatedGroup) self.host).world.save(self.pawnIds);
            ((AnimatedGroup) self.host).world.beginBatch();
            ((AnimatedGroup) self.host).world.applyMove(entry.action);
        }
        // cleanup active move actions
        {
            // Strips pending MoveByActions from the children of the earlier delay pair's drag
            // groups, from child index 1 onward, so old slides do not run against the new ones.
            // k-- rechecks the slot that a removal shifts into.
            final DragNDropService$DragDelayAction dl = s.dragDelay;
            if (dl != null)
                for (var i=0; i<2; i++) {
                    final var r = dl.pair;
                    final Group parent = (Group) (i == 0 ? r.getValidDragActor() : r.getInvalidDragActor());
                    for (var j = 1; j<parent.getChildren().size; j++) {
                        final var child = parent.getChildren().get(j);
                        for (var k = 0; k<child.getActions().size; k++)
                            if (child.getActions().get(k) instanceof MoveByAction)
                                child.getActions().removeIndex(k--);
                    }
                }
        }
        // apply new states
        float staggerOffset = 0;
        // The i-th child of each group stands for the i-th target.
        final var topParent = (Group) cp.getValidDragActor();
        final var bottomParent = (Group) cp.getInvalidDragActor();
        for (var i=0; i<s.targets.size; i++) {
            final var child = s.targets.get(i);
            // Off-stage targets are skipped, but i still advances, so the child indexes keep
            // matching the targets.
            if (child.getStage() == null)
                continue;
            final var c = child.card;
            self.transformSource.bind(c, self.tempTransform);
            // Converts the target's position to stage-root coordinates about its origin, then
            // subtracts the first target's position: targets at (100, 200) and (100, 230) give (0,
            // 0) and (0, 30).
            self.tempTransform.reparent(child.getOriginX(), child.getOriginY(), child.getStage().getRoot());
            if (i == 0)
                self.originTransform.copyFrom(self.tempTransform);
            self.tempTransform.x -= self.originTransform.x;
            self.tempTransform.y -= self.originTransform.y;
            if (!restore) {
                // reset both actors immediately
                self.tempTransform.parent = topParent;
                // Both copies first snap to the spot with zero duration, then slide to the same
                // spot raised by 2 in z.
                self.tempTransform.moveActorTo((PawnActor) topParent.getChildren().get(i), 0f, false, 0);
                self.tempTransform.parent = bottomParent;
                self.tempTransform.moveActorTo((PawnActor) bottomParent.getChildren().get(i), 0f, false, 0);
                // staggered effect
                staggerOffset = (s.targets.size - 1 - i) * 0.01f * .5f;
                self.tempTransform.z += 2;
                self.tempTransform.parent = topParent;
                self.tempTransform.moveActorTo((PawnActor) topParent.getChildren().get(i), 0.2f + staggerOffset, false, staggerOffset);
                self.tempTransform.parent = bottomParent;
                self.tempTransform.moveActorTo((PawnActor) bottomParent.getChildren().get(i), 0.2f + staggerOffset, false, staggerOffset);
            } else {
                // When restoring, the copies slide over .5 and the offset grows by stagger for
                // each placed target.
                self.tempTransform.z += 2;
                self.tempTransform.parent = topParent;
                self.tempTransform.moveActorTo((PawnActor) topParent.getChildren().get(i), .5f, false, staggerOffset);
                self.tempTransform.parent = bottomParent;
                self.tempTransform.moveActorTo((PawnActor) bottomParent.getChildren().get(i), .5f, false, staggerOffset);
                staggerOffset += self.stagger;
            }
        }
        //
        if (moveAction != -1) {
            ((AnimatedGroup) self.host).world.load(self.pawnIds, false, true, true);
            ((AnimatedGroup) self.host).world.endBatch();
        }
    }

    /**
     * Registers the given widget with the drag and drop handler.
     *
     * @param source
     *     the widget to drag
     */
    public void startDrag(final Group source)
    {
        // Registers the group as a drop target, through a SlotDropTarget bound to this service.
        dragAndDrop.addTarget(new SlotDropTarget(this, source));
    }

    /**
     * Removes the drag detectors of the given pawns.
     *
     * @param pawns
     *     the pawns to process
     */
    public void clearListeners(final Array<Cell2> pawns)
    {
        for (var i=0; i<pawns.size; i++)
        {
            // Each pawn's payload must be its PawnActor. A null payload throws after the earlier
            // pawns' sources have already been removed, and pawns with no dragListener are
            // skipped.
            final Object visual = pawns.get(i).payload;
            if (visual == null)
                throw new GdxRuntimeException("The pawn must have a visual to support drag'n drop");
            final var ev = ((PawnActor) visual).dragListener;
            if (ev != null) {
                dragAndDrop.removeSource(ev);
            }
        }
    }

    /**
     * Changes the cursor distance until a drag operation is initiated.
     *
     * @param x
     *     the horizontal distance
     * @param y
     *     the vertical distance
     */
    public void setDragDistance(final float x, final float y)
    {
        // Stores the squares of both distances, so x = 3 stores 9.
        dragDistanceXSq = x * x;
        dragDistanceYSq = y * y;
    }

    /**
     * Removes all registered drag listeners.
     */
    public void reset()
    {
        // Drops every target and source, detaching the sources' capture listeners.
        dragAndDrop.clear();
    }
}
