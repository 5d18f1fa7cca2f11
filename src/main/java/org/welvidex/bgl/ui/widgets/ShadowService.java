/*
 * Computes and shows move previews for board pieces. After restart, act works in time-sliced steps
 * of about 5 ms: it saves the world, replays each move from the view's target list, and records
 * one pooled entry for each part a move displaces, holding its start and end positions. If a
 * rebuild is pending, a second pass then marks entries of different moves whose target shapes
 * overlap. updateShadows turns the entries into fading, clickable copies of the pieces, each
 * playing its move when tapped. The scan state, updateIndex, the entries and pendingDelay are
 * shared by all of these, so a rebuild requested mid-scan waits for the scan to finish.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ReflectionPool;
import com.badlogic.gdx.utils.TimeUtils;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.Lifecycle;
import app.game.ReadOnlyPawnView;
import app.game.SyncState;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public final class ShadowService implements Disposable, Lifecycle, WidgetListener {

    /**
     * Scan states advanced by act: idle, replaying moves to collect entries, then checking entries
     * for overlaps.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOOKING_FOR_MOVE = 1;
    private static final int STATE_CALC_OVERLAPS = 2;

    public DropValidator listener;
    /**
     * Saved world state; it is passed back as the buffer on the next save and reloaded into the
     * view after each replayed move.
     */
    public int[] moveIds;
    /**
     * Start positions, one per element of parts at the same index, grown and truncated to match
     * parts when each scan begins.
     */
    public final Array<PawnPosition> oldParts = new Array<>();
    /**
     * One pooled record per pair of move and displaced part; entries go back to entryPool when the
     * next scan starts.
     */
    public final Array<MoveShadowService$MovePartEntry> entries = new Array<>();
    /**
     * 0 disables shadows; 1 pulses between alpha 0.5 and 0; 2, 3 and 4 fade in to 0.25, 0.1 and
     * 0.4; 5 fades in to full alpha at scale 0.35; any other value throws once a shadow is built.
     */
    public int shadowMode = 1;
    public float delay = 0f;
    /**
     * Thresholds on the pending value: from base upward a select effect plays with index pending -
     * base, and from limit upward shadows are rebuilt.
     */
    public final int base;
    public final int limit;
    /**
     * When true, shadows show regardless of the "shadows" preference, and every pending change
     * rebuilds them.
     */
    public boolean forced;
    public final ReflectionPool<MoveShadowService$MovePartEntry> entryPool;
    /**
     * Position within the current pass, shared by both scan states and kept across frames so a
     * slice can resume where it stopped.
     */
    public int updateIndex;
    public int state;
    /**
     * Negative means no rebuild is waiting; otherwise it holds the delay to use, counted down in
     * act and consumed once the scan is idle.
     */
    public float pendingDelay;
    /**
     * Last seen value of the "shadows" preference; starting at false means the first act with the
     * preference on triggers a rebuild.
     */
    public boolean wasShadowsEnabled;
    public boolean enabled;
    public boolean forceUpdate;
    public final BoardWidget host;
    public final ViewPaneLimits model;
    public final ReadOnlyPawnView view;
    public final PawnPosition tempState;
    /**
     * parts and newParts are matched by index during replay, so parts must hold at least as many
     * elements as newParts.
     */
    public final Array<Cell2> parts;
    public final Array<Cell2> newParts;

    public ShadowService(BoardWidget board, ViewPaneLimits model) {
        base = 2;
        limit = 3;
        forced = false;
        entryPool = new ReflectionPool<>(MoveShadowService$MovePartEntry.class, 1024);
        updateIndex = 0;
        state = STATE_IDLE;
        pendingDelay = -1f;
        wasShadowsEnabled = false;
        enabled = true;
        forceUpdate = false;
        host = board;
        this.model = model;
        SyncState world = board.world;
        view = world.getView();
        tempState = new PawnPosition();
        parts = new Array<>();
        newParts = new Array<>();
        // dispose removes this service from the world's listeners and from the group's listeners
        // list.
        world.addListener(this);
        board.addListener2(this);
    }

    /**
     * A new scan starts and, if enabled, a rebuild is requested; because the scan is not idle,
     * updateShadows only stores the delay in pendingDelay, and act applies it when the scan ends.
     */
    @Override
    public final void stop() {
        restart();
        if (enabled) {
            updateShadows(delay);
        }
    }

    @Override
    public final void start() {}

    @Override
    public final void onSelected(int actionId, boolean selected) {}

    @Override
    public final void onPauseChanged() {}

    @Override
    public final void onPendingChanged(int pending) {
        clearShadows();
        // With base 2, a pending value of 4 plays effect index 2 on every displayed part that has
        // at least one entry.
        if (pending >= 0 && pending >= base) {
            int partIndex = pending - base;
            int size = parts.size;
            for (int i = 0; i < size; i++) {
                Object payload = parts.get(i).payload;
                if (payload instanceof PawnActor) {
                    Cell2 cell = parts.get(i);
                    for (int j = 0; j < entries.size; j++) {
                        if (entries.get(j).pawn == cell) {
                            ((PawnActor) payload).playSelectEffect(partIndex);
                            break;
                        }
                    }
                }
            }
        }
        // With limit 3, a pending value of 3 or more rebuilds shadows; lower values leave them
        // cleared unless forced is set.
        if (forced || pending >= 0 && pending >= limit) {
            updateShadows(delay);
        }
    }

    @Override
    public final void act(float delta) {
        if (state == STATE_LOOKING_FOR_MOVE) {
            long millis = TimeUtils.millis();
            if (updateIndex == 0) {
                // Snapshot the current state and the starting position of every part
                view.load(moveIds = ((AnimatedGroup) host).world.save(moveIds), false, true, true);
                // oldParts is padded with new positions and cut back so it lines up one-to-one
                // with parts.
                while (oldParts.size < parts.size) {
                    oldParts.add(new PawnPosition());
                }
                oldParts.truncate(parts.size);
                int size = parts.size;
                for (int i = 0; i < size; i++) {
                    model.bind(parts.get(i), oldParts.get(i));
                }
                // Entries go back to the pool before the list is cleared, so later obtain calls
                // reuse their objects.
                entryPool.freeAll(entries);
                entries.clear();
            }

            // Replay each move on the view and record the parts it displaces
            int size = view.target.getMoves().size;
            int startIndex = updateIndex;
            while (updateIndex < size) {
                int index = updateIndex;
                // A slice always replays its first move, checks the 5 ms budget only at indexes
                // whose bit 1 is clear (1, 4, 5, 8, 9...), and never stops while fewer than three
                // moves remain.
                if (index != startIndex && (index & 2) == 0) {
                    index += 2;
                    if (index < size && TimeUtils.timeSinceMillis(millis) > 5L) {
                        break;
                    }
                }
                int action = view.target.getMoves().get(updateIndex);
                view.applyMove(action);
                int partCount = newParts.size;
                for (int i = 0; i < partCount; i++) {
                    Cell2 newPart = newParts.get(i);
                    Cell2 part = parts.get(i);
                    // Only parts carrying a payload are compared. Unless forceUpdate is set, a
                    // part whose count and index match the view's part is skipped before its
                    // position is bound; both must be ChainNode for the casts to succeed.
                    if (part.payload != null) {
                        if (!forceUpdate) {
                            ChainNode node = (ChainNode) newPart;
                            if (part.count == node.count && ((ChainNode) part).index == node.index) {
                                continue;
                            }
                        }
                        model.bind(newPart, tempState);
                        PawnPosition partState = oldParts.get(i);
                        // An entry is recorded only when the part's position changed (or
                        // forceUpdate is set) and the listener, if any, accepts the drop.
                        if (forceUpdate || !partState.equals(tempState)) {
                            DropValidator listener = this.listener;
                            if (listener == null || listener.canDrop(action, newPart, partState, tempState)) {
                                MoveShadowService$MovePartEntry entry = entryPool.obtain();
                                entry.action = action;
                                entry.pawn = part;
                                // Positions are copied into the entry because tempState is reused
                                // for the next part and oldParts for the next scan.
                                entry.from.copyFrom(partState);
                                entry.to.copyFrom(tempState);
                                entry.overlaps = false;
                                entries.add(entry);
                            }
                        }
                    }
                }
                // Reloading after every move means each move is replayed from the same saved
                // position rather than on top of the previous one.
                view.load(moveIds, false, true, true);
                updateIndex++;
            }
            // The overlap pass runs only if a rebuild is pending; otherwise the scan ends idle,
            // with every new entry's overlaps left false.
            if (updateIndex == size) {
                state = pendingDelay < 0f ? STATE_IDLE : STATE_CALC_OVERLAPS;
                updateIndex = 0;
            }
            // Requested on every scan frame so another frame follows even when continuous
            // rendering is off.
            com.badlogic.gdx.Gdx.graphics.requestRendering();
        } else if (state == STATE_CALC_OVERLAPS) {
            long millis = TimeUtils.millis();
            int size = entries.size;
            // Mark shadows whose target shapes overlap those of another move
            while (true) {
                int index = updateIndex;
                if (index >= size) {
                    break;
                }
                // The same 5 ms slicing as the replay, checked at indexes whose bit 1 is clear and
                // only while at least three entries remain.
                if ((index & 2) == 0) {
                    index += 2;
                    if (index < size && TimeUtils.timeSinceMillis(millis) > 5L) {
                        break;
                    }
                }
                MoveShadowService$MovePartEntry part = entries.get(updateIndex);
                // Each entry is compared with every entry of a different move, so 40 entries mean
                // 1600 comparisons, spread over frames.
                for (int i = 0; i < size; i++) {
                    MoveShadowService$MovePartEntry other = entries.get(i);
                    if (other.action != part.action) {
                        PawnPosition partTo = part.to;
                        PawnPosition otherTo = other.to;
                        // Only targets under the same parent are compared; the hit polygons of two
                        // distinct actors are placed at their target positions, and a convex
                        // overlap marks both entries.
                        if (partTo.parent == otherTo.parent) {
                            PawnActor a = (PawnActor) part.pawn.payload;
                            PawnActor b = (PawnActor) other.pawn.payload;
                            if (a != null && b != null && a != b) {
                                Polygon poly1 = a.getHitPolygon();
                                Polygon poly2 = b.getHitPolygon();
                                partTo.applyToPolygon(poly1);
                                otherTo.applyToPolygon(poly2);
                                if (Intersector.overlapConvexPolygons(poly1, poly2)) {
                                    other.overlaps = true;
                                    part.overlaps = true;
                                }
                            }
                        }
                    }
                }
                updateIndex++;
            }
            if (updateIndex == size) {
                state = STATE_IDLE;
            } else {
                com.badlogic.gdx.Gdx.graphics.requestRendering();
            }
        }
        // The delay counts down but never below zero, so 0.3 with a delta of 0.5 becomes 0;
        // shadows are built with whatever remains as soon as the scan is idle.
        float pending = pendingDelay;
        if (pending >= 0f) {
            float remaining = pendingDelay = Math.max(0f, pending - delta);
            if (state == STATE_IDLE) {
                updateShadows(remaining);
            }
        }
        AnimatedGroup group = (AnimatedGroup) host;
        // A change of the preference in either direction rebuilds the shadows with no delay; when
        // switched off, the rebuild only clears them.
        if (wasShadowsEnabled != group.world.spec.game.getPreferences().getBoolean("shadows", true)) {
            wasShadowsEnabled = group.world.spec.game.getPreferences().getBoolean("shadows", true);
            updateShadows(0f);
        }
    }

    /**
     * Among the moves that displace this pawn, picks the one that displaces the fewest parts in
     * total, keeping the earliest on ties: if move 7 moves two parts and move 9 moves only this
     * pawn, 9 wins. The choice stands only if world.hasChanged accepts it, else -1 is returned.
     */
    public final int findShadowPart(Cell2 pawn) {
        int minVal = Integer.MAX_VALUE;
        int minAction = -1;
        for (int i = 0; i < entries.size; i++) {
            MoveShadowService$MovePartEntry part = entries.get(i);
            if (part.pawn == pawn) {
                int count = 0;
                for (int j = 0; j < entries.size; j++) {
                    if (entries.get(j).action == part.action) {
                        count++;
                    }
                }
                if (count < minVal) {
                    minAction = part.action;
                    minVal = count;
                }
            }
        }

        // Finish the pending move scan before answering
        if (minAction == -1 && state == STATE_LOOKING_FOR_MOVE) {
            com.badlogic.gdx.Gdx.app.log("ShadowService", "Flushing move update");
            // act(0f) runs slices until the state leaves the replay phase, so the recursive call
            // cannot flush again.
            while (state == STATE_LOOKING_FOR_MOVE) {
                act(0f);
            }
            return findShadowPart(pawn);
        }
        return ((AnimatedGroup) host).world.hasChanged(minAction) ? minAction : -1;
    }

    /**
     * Returns the move when all of the pawn's entries belong to one move, and -1 when it has none
     * or has entries from two different moves.
     */
    public final int findUniqueShadowId(Cell2 pawn) {
        int result = -1;
        for (int i = 0; i < entries.size; i++) {
            MoveShadowService$MovePartEntry part = entries.get(i);
            if (part.pawn == pawn) {
                if (result == -1) {
                    result = part.action;
                } else if (result != part.action) {
                    return -1;
                }
            }
        }
        return result;
    }

    @Override
    public final void dispose() {
        AnimatedGroup group = (AnimatedGroup) host;
        group.world.removeListener(this);
        group.listeners.removeValue(this, true);
    }

    /**
     * Also cancels any pending rebuild. Each shown actor loses touch focus and input at once, then
     * fades out over 0.5 s and removes itself; unlinking it lets addShadow attach a new actor
     * while the entry itself stays.
     */
    public final void clearShadows() {
        pendingDelay = -1f;
        for (int i = 0; i < entries.size; i++) {
            MoveShadowService$MovePartEntry part = entries.get(i);
            Actor actor = part.actor;
            if (actor != null) {
                Stage stage = actor.getStage();
                if (stage != null) {
                    stage.cancelTouchFocus(part.actor);
                }
                part.actor.setTouchable(Touchable.disabled);
                part.actor.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.5f, Interpolation.pow2Out),
                                Actions.removeActor()));
                part.actor = null;
            }
        }
    }

    /**
     * Entries from the previous scan stay readable until act frees them at index 0 of the new
     * scan.
     */
    public final void restart() {
        clearShadows();
        state = STATE_LOOKING_FOR_MOVE;
        updateIndex = 0;
        com.badlogic.gdx.Gdx.graphics.requestRendering();
    }

    /**
     * A new validator changes which entries qualify, so the scan is restarted.
     */
    public final void setListener(DropValidator listener) {
        this.listener = listener;
        restart();
    }

    @Override
    public final void release() {}

    /**
     * Builds a preview actor for each entry of the given move (all its parts when pawn is null,
     * otherwise only that pawn), placed at the entry's target position. Nothing is built when
     * shadowMode is 0, when no playable seat is active, or when the preference is off and neither
     * forced nor force is set; a payload whose createActor returns null is skipped.
     */
    public final void addShadow(int action, Cell2 pawn, boolean force, float delay) {
        if (shadowMode == 0) {
            return;
        }
        AnimatedGroup group = (AnimatedGroup) host;
        SyncState world = group.world;
        if (!world.spec.hasPlayableSeatIn(world.getActiveMask())) {
            return;
        }
        if (!forced && !force && !group.world.spec.game.getPreferences().getBoolean("shadows", true)) {
            return;
        }
        for (int i = 0; i < entries.size; i++) {
            MoveShadowService$MovePartEntry part = entries.get(i);
            if (part.action == action && (pawn == null || part.pawn == pawn)) {
                Actor actor = ((PawnActor) part.pawn.payload).createActor();
                if (actor != null) {
                    part.to.applyTo(actor, true);
                    int mode = shadowMode;
                    if (mode == 1) {
                        // After the delay, each cycle fades up to 0.5 over 0.5 s and back out over
                        // 0.5 s, one second per cycle, repeated forever.
                        actor.getColor().a = 0f;
                        actor.addAction(
                                Actions.delay(
                                        delay,
                                        Actions.forever(
                                                Actions.sequence(
                                                        Actions.alpha(0.5f, 0.5f, Interpolation.pow2Out),
                                                        Actions.fadeOut(0.5f, Interpolation.pow2Out)))));
                    } else if (mode == 5) {
                        actor.setScale(0.35f);
                        actor.getColor().a = 0f;
                        actor.addAction(
                                Actions.delay(
                                        delay,
                                        Actions.alpha(1f, 0.5f, Interpolation.fade)));
                    } else if (mode == 4) {
                        actor.getColor().a = 0f;
                        actor.addAction(
                                Actions.delay(
                                        delay,
                                        Actions.alpha(0.4f, 0.5f, Interpolation.fade)));
                    } else if (mode == 2) {
                        actor.getColor().a = 0f;
                        actor.addAction(
                                Actions.delay(
                                        delay,
                                        Actions.alpha(0.25f, 0.5f, Interpolation.fade)));
                    } else {
                        if (mode != 3) {
                            throw new RuntimeException("Unsupported shadow mode");
                        }
                        actor.getColor().a = 0f;
                        actor.addAction(
                                Actions.delay(
                                        delay,
                                        Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
                    }
                    actor.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // A tap on a shadow plays its move, only while a local human is to play.
                            if (world.spec.hasPlayableSeatIn(world.getActiveMask())) {
                                // Touch focus is cancelled across the whole stage and every shadow
                                // cleared before the board is handed the move.
                                event.getStage().cancelTouchFocusExcept(null, null);
                                clearShadows();
                                host.setZoomMode(action, true, false);
                            }
                        }
                    });
                    // An entry carries one actor at a time, so clearShadows, which unlinks actors,
                    // must run before shadows are added again.
                    if (part.actor != null) {
                        throw new GdxRuntimeException("Dispose shadows before creating new ones !");
                    }
                    part.actor = actor;
                }
            }
        }
    }

    /**
     * Shows every world move's shadow for one pawn with force set, which bypasses the preference,
     * and with no delay; shadowMode 0 and the active-seat check still block it.
     */
    public final void addShadowsFor(Cell2 pawn) {
        IntArray moves = ((AnimatedGroup) host).world.getMoves();
        int size = moves.size;
        for (int i = 0; i < size; i++) {
            addShadow(moves.get(i), pawn, true, 0f);
        }
    }

    /**
     * Always clears first. When shadows may show: if the scan is idle, builds shadows for every
     * world move; while a scan is running, stores the delay in pendingDelay so act rebuilds once
     * the scan finishes.
     */
    public final void updateShadows(float delayValue) {
        clearShadows();
        if (shadowMode != 0) {
            AnimatedGroup group = (AnimatedGroup) host;
            SyncState world = group.world;
            if (world.spec.hasPlayableSeatIn(world.getActiveMask())
                    && (forced || group.world.spec.game.getPreferences().getBoolean("shadows", true))) {
                if (state == STATE_IDLE) {
                    // Show nothing while any shadows overlap
                    for (int i = 0; i < entries.size; i++) {
                        if (entries.get(i).overlaps) {
                            return;
                        }
                    }
                    IntArray moves = group.world.getMoves();
                    int size = moves.size;
                    for (int i = 0; i < size; i++) {
                        addShadow(moves.get(i), null, false, delayValue);
                    }
                    return;
                }
                pendingDelay = delayValue;
            }
        }
    }
}
