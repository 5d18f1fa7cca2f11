/*
 * Hosts a game board as a scene2d group that, each frame, eases its visible content bounds toward
 * the bounds a subclass computes, hands them to a ViewFitter, and advances the shared SyncState by
 * wall-clock time. When no animation runs and at least threshold seconds have passed since the
 * last selection, act applies the move the MoveScheduler chose through setZoomMode, which notifies
 * listeners before calling world.applyMove. Registered WidgetListeners get selection,
 * pending-count and pause notifications plus a per-frame act, and are released in dispose, which
 * also disposes the world and scheduler. collectReadyFlags and hasAnyInMask read per-seat dirty
 * flags from the world's setup.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;
import app.game.GameSetup;
import app.game.Lifecycle;
import app.game.PlayerProfile;
import app.game.SyncState;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.Gdx;
import ai.MoveScheduler;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public abstract class AnimatedGroup extends WidgetGroup implements ZoomControl, Lifecycle, Animatable, Disposable {

    /**
     * Iterated through begin/end, so listeners added during a notification don't disturb the loop
     * in progress; created with the element class so begin() returns a real WidgetListener[],
     * which act and dispose cast to.
     */
    public final SnapshotArray<WidgetListener> listeners = new SnapshotArray(WidgetListener.class);
    public final SoundManager soundManager;
    public final AssetRequest request;
    public final BoundsState lerpState;
    public final ViewFitter layout;
    public final MoveScheduler moveScheduler;
    public final SyncState world;
    /** The same logic as world, under the names the boards read it by. */
    public final SyncState game, state;
    public final Rectangle bounds = new Rectangle();
    public AnimationCounter animation = new AnimationCounter();
    /**
     * pendingCount counts setZoomListener calls since the last stop(), which zeroes it;
     * renderCount is zeroed at the start of each act.
     */
    public int pendingCount, renderCount;
    public boolean paused;
    /**
     * Wall-clock millis of the last world update; act and setPaused measure world time from it
     * rather than from the frame delta.
     */
    public long lastTime;

    /**
     * Minimum time after the last selection before the group counts as idle.
     */
    public float threshold = 0.7f, elapsed;

    public AnimatedGroup(SyncState world, SoundManager soundManager, AssetRequest request) {
        setFillParent(true);
        this.soundManager = soundManager;
        this.request = request;
        this.world = world;
        this.game = this.state = world;
        // The group registers itself with the world here and removes itself in dispose.
        world.addListener(this);
        // Initialize state management and fitting utilities
        lerpState = new BoundsState();
        layout = new ViewFitter();
        moveScheduler = new MoveScheduler(world);
        lastTime = TimeUtils.millis();
    }

    /**
     * Fills in the logical content bounds (unscaled); implemented by subclasses.
     */
    public abstract void computeBounds(Rectangle rect);

    @Override
    public void stop() {
        pendingCount = 0;
        Gdx.graphics.requestRendering();
    }

    @Override
    public void setZoomMode(int index, boolean enabled, boolean flag) {
        // Zeroing elapsed restarts the debounce that act and collectReadyFlags check, so the next
        // automatic move waits at least threshold seconds; listeners see the selection before
        // world.applyMove changes the state.
        elapsed = 0;
        final SnapshotArray<WidgetListener> listeners = this.listeners;
        Object[] itemsArray = listeners.begin();
        for (int i = 0, len = listeners.size; i < len; i++) {
            var item = (WidgetListener) itemsArray[i];
            item.onSelected(index, enabled);
        }
        listeners.end();
        world.applyMove(index);
    }

    @Override
    public float getZoomLevel() {
        return 0f;
    }

    @Override
    public void setZoomListener(Cell2 cell) {
        AssetRequest request;
        // Pre-increment, so the first call reports 1. With cell null the sound plays only from the
        // third call on, otherwise from the second; a null request means no sound at all.
        final int variableValue = ++pendingCount;
        if ((request = this.request) != null && variableValue > (cell == null ? 2 : 1)) {
            soundManager.playSound(request);
        }
        final SnapshotArray<WidgetListener> listeners = this.listeners;
        Object[] itemsArray = listeners.begin();
        for (int i = 0, len = listeners.size; i < len; i++) {
            var item = (WidgetListener) itemsArray[i];
            item.onPendingChanged(variableValue);
        }
        listeners.end();
        // Only a cell whose payload is a PawnActor gets a pulse.
        if (cell != null && (cell.payload instanceof PawnActor pawnActor)) {
            pawnActor.playPulse();
        }
    }

    /**
     * Returns the bitmask of active seats that are ready, or 0 when anything blocks. AI seats
     * count as ready; a non-AI seat needs its dirty flag, and one unready non-AI seat makes the
     * whole result 0. Example: active mask 0b0110 with seat 1 AI and seat 2 human and dirty gives
     * 0b0110; if seat 2 is not dirty it gives 0. An empty active mask gives 0.
     */
    public final int collectReadyFlags() {
        if (paused || animation.isAnimating() || world.hasStage() || elapsed < threshold) {
            return 0;
        }
        int result = 0, rem = world.getActiveMask();
        while (rem != 0) {
            int seatBit = rem & -rem; // isolate lowest set bit
            rem &= rem - 1;           // clear lowest set bit
            int seatIndex = Integer.numberOfTrailingZeros(seatBit);
            PlayerProfile seat = world.spec.getSeat(seatIndex);
            if (!seat.isAi()) {
                if (!seat.dirty) {
                    return 0;
                }// if any non-AI seat is not flagged -> nothing is ready
            }
            result |= seatBit;
        }

        return result;
    }

    /**
     * True if any seat in mask has its dirty flag set, AI or not; mask 0 returns false. The lowest
     * set bit's position is the seat index, and it is cleared after each check.
     */
    public final boolean hasAnyInMask(int mask) {
        GameSetup setup = world.spec;
        int rem = mask;
        while (rem != 0) {
            int seatIndex = Integer.numberOfTrailingZeros(rem);
            if (setup.getSeat(seatIndex).dirty) {
                return true;
            }
            rem &= rem - 1;
        }
        return false;
    }

    public final boolean hasFlag(int mask) {
        return world.spec.hasPlayableSeatIn(mask);
    }

    public void invalidateLayout() {
        // Setting visible makes the next act snap the current bounds straight to the target
        // instead of easing.
        lerpState.visible = true;
        stop();
        Gdx.graphics.requestRendering();
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        invalidateLayout();
    }

    @Override
    public void act(float delta) {
        elapsed += delta;
        renderCount = 0;
        super.act(delta);

        // Compute current logical content bounds (unscaled coordinates)
        final var rect = bounds;
        computeBounds(rect);
        // A non-positive size is raised to 1 so the target bounds handed on are never empty.
        if (rect.width <= 0) {
            rect.width = 1.0f;
        }
        if (rect.height <= 0) {
            rect.height = 1.0f;
        }
        // Ease the current bounds towards the target bounds
        Rectangle target = lerpState.targetBounds;
        target.set(rect.x, rect.y, rect.width, rect.height);
        Rectangle current = lerpState.currentBounds;
        if (lerpState.visible) {
            lerpState.visible = false;
            current.set(target);
            lerpState.dragging = false;
        }
        Rectangle start = lerpState.startBounds;
        Rectangle end = lerpState.endBounds;
        if (lerpState.dragging) {
            if (!end.equals(target)) {
                // Target changed mid-transition: rebase the start so the curve continues from the current bounds
                float progress = lerpState.time * 0.75f / lerpState.duration;
                float eased = Interpolation.pow2Out.apply(progress);
                float remaining = 1.0f - eased;
                float startWeight = 1.0f / remaining;
                float endWeight = -eased / remaining;
                end.set(target);
                start.x = current.x * startWeight + end.x * endWeight;
                start.y = current.y * startWeight + end.y * endWeight;
                start.width = current.width * startWeight + end.width * endWeight;
                start.height = current.height * startWeight + end.height * endWeight;
                // Each retarget extends the transition to one second beyond the time already
                // spent.
                lerpState.duration = lerpState.time + 1.0f;
                lerpState.time = progress * lerpState.duration;
            }
            float time = lerpState.time + delta;
            lerpState.time = time;
            float duration = lerpState.duration;
            // On completion start and current snap exactly to end, so rounding can't leave current
            // unequal to target and start a new transition next frame.
            if (time >= duration) {
                start.set(end);
                current.set(end);
                lerpState.dragging = false;
            } else {
                float eased = Interpolation.pow2Out.apply(time / duration);
                float remaining = 1.0f - eased;
                current.x = start.x * remaining + end.x * eased;
                current.y = start.y * remaining + end.y * eased;
                current.width = start.width * remaining + end.width * eased;
                current.height = start.height * remaining + end.height * eased;
            }
        } else if (!current.equals(target)) {
            // A new transition runs one second of act time, eased with pow2Out from the current
            // bounds.
            lerpState.dragging = true;
            lerpState.time = 0.0f;
            lerpState.duration = 1.0f;
            start.set(current);
            end.set(target);
        }
        // Rendering is requested every frame while a transition runs so it keeps progressing when
        // rendering is not continuous.
        if (lerpState.dragging) {
            Gdx.graphics.requestRendering();
        }
        float width = getWidth();
        float height = getHeight();
        // Fit the view to the widget size and the current bounds
        if (!(width <= 0.0f) && !(height <= 0.0f)) {
            Vector2 screenSize = layout.screenSize;
            if (screenSize.x != width || screenSize.y != height) {
                screenSize.set(width, height);
                layout.dirty = true;
            }
        }
        Rectangle viewBounds = layout.viewBounds;
        if (!viewBounds.equals(current)) {
            viewBounds.set(current);
            layout.dirty = true;
        }
        layout.updateViews();
        if (!paused) {
            long now = TimeUtils.millis();
            // World time comes from the wall clock since the last update, not from delta.
            float deltaSeconds = (now - lastTime) / 1000.0f;
            world.update(deltaSeconds);
            lastTime = now;

            if (animation.isAnimating() || elapsed < threshold) {
                Gdx.graphics.requestRendering();
                // Debounce: don't select while actively animating or too soon
            } else {
                int randomIndex = moveScheduler.chosenMove;
                // A chosen move of -2 is treated like -1, meaning nothing to apply.
                if (randomIndex == -2) {
                    randomIndex = -1;
                }
                // Only a move the world reports as changed is applied; zeroing elapsed here and
                // again in setZoomMode keeps automatic moves at least threshold seconds apart.
                if (randomIndex != -1 && world.hasChanged(randomIndex)) {
                    elapsed = 0.0f;
                    setZoomMode(randomIndex, false, true);
                }
            }
        }
        // Propagate act to child widgets/listeners
        var snapshotArray = this.listeners;
        var array = (WidgetListener[]) snapshotArray.begin();
        for (int i = 0, len = snapshotArray.size; i < len; ++i) {
            array[i].act(delta);
        }
        snapshotArray.end();

    }

    @Override
    public void dispose() {
        // Listeners are released before the group unhooks from the world; the world passed to the
        // constructor is disposed here too, so the group ends its lifetime.
        final var snapshotArray = this.listeners;
        var array = (WidgetListener[]) snapshotArray.begin();
        for (int i = 0, len = snapshotArray.size; i < len; ++i) {
            array[i].release();
        }
        snapshotArray.end();
        // Unhook from world and clean up local resources
        world.removeListener(this);
        world.dispose();
        moveScheduler.dispose();
    }

    @Override
    public final void drawDebug(ShapeRenderer shapeRenderer) {
        if (!getDebug()) {
            return;
        }
        float originX = getX();
        float originY = getY();
        ViewFitter layout = this.layout;
        shapeRenderer.set(ShapeRenderer.ShapeType.Line);
        // Magenta outlines the screen area minus padding, yellow a rectangle of the content
        // bounds' size, cyan the view bounds, each scaled by fitScale times userScale and shifted
        // by the layout offsets and the group position.
        Rectangle padding = layout.paddingBounds;
        float left = padding.x + originX;
        float bottom = padding.y + originY;
        Vector2 screenSize = layout.screenSize;
        float innerWidth = screenSize.x - padding.width;
        float innerHeight = screenSize.y - padding.height;
        shapeRenderer.setColor(Color.MAGENTA);
        shapeRenderer.rect(left, bottom, innerWidth, innerHeight);
        float scale = layout.fitScale * layout.userScale;
        Rectangle viewBounds = layout.viewBounds;
        float contentX = padding.x + originX - viewBounds.x * scale + layout.offsetX;
        float contentY = padding.y + originY - viewBounds.y * scale + layout.offsetY;
        shapeRenderer.setColor(Color.YELLOW);
        Rectangle contentBounds = layout.contentBounds;
        shapeRenderer.rect(contentX, contentY, contentBounds.width * scale, contentBounds.height * scale);
        float viewScale = layout.fitScale * layout.userScale;
        float viewX = originX + padding.x - contentBounds.x * viewScale + layout.offsetX;
        float viewY = originY + padding.y - contentBounds.y * viewScale + layout.offsetY;
        shapeRenderer.setColor(Color.CYAN);
        shapeRenderer.rect(viewBounds.x * viewScale + viewX, viewBounds.y * viewScale + viewY,
                viewBounds.width * viewScale, viewBounds.height * viewScale);
        super.drawDebug(shapeRenderer);
    }

    @Override
    public boolean isZoomed() {
        // Not zoomed; a board that zooms (CrazyEightsScreen) overrides this.
        return false;
    }

    @Override
    public boolean isAnimating() {
        return animation.isAnimating();
    }

    @Override
    public void start() {
        Gdx.graphics.requestRendering();
    }

    public final void setPaused(boolean paused) {
        if (this.paused != paused) {
            long now = TimeUtils.millis();
            float deltaSeconds = (now - lastTime) / 1000.0f;
            // When pausing, time since the last update is flushed into the world if above 0.01 s.
            // Otherwise lastTime is reset, so on resume the paused span is not fed to the world;
            // after a 10 s pause the next act advances it only by the frame's own time.
            if (paused && deltaSeconds > 0.01f) {
                world.update(deltaSeconds);
            } else {
                lastTime = now;
            }
            this.paused = paused;
            final var listeners = this.listeners;
            Object[] itemsArray = listeners.begin();
            for (int i = 0, len = listeners.size; i < len; i++) {
                var item = (WidgetListener) itemsArray[i];
                item.onPauseChanged();
            }
            listeners.end();
            if (!paused) {
                Gdx.graphics.requestRendering();
            }
        }
    }

    public final void addListener2(WidgetListener listener) {
        // Goes into the group's own listener list, separate from scene2d's addListener.
        listeners.add(listener);
    }
}
