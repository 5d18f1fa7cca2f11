package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.game.ChainNode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Abstract toggle widget that animates between an "on" and "off" visual state.
 * <p>
 * The toggle is driven by a progress value:
 *  - 0 represents the disabled/off state
 *  - 1 represents the enabled/on state
 * <p>
 * State is derived from {@link ChainNode#count} (bit 0 = enabled).
 * Visual representation is produced by {@link #getDrawable(float)}, which concrete
 * subclasses override.
 * <p>
 * The widget can be toggled via {@link #toggleAnimated(float)} which
 * starts a direction (enable or disable) and lets {@link #act(float)} advance the
 * progress each frame.
 */
public abstract class AnimatedToggle extends SpriteActor2 {

    // Progress value, clamped to [0..1] for display; 0=disabled, 1=enabled
    public float progress;

    // Extra counter, carried over by the copy constructor
    public int pending = 0;

    // Direction of animation: 0=idle, 1=turning on, -1=turning off
    public int direction;

    /**
     * Creates a toggle for the given chain node and animation set.
     *
     * @param key the backing data node
     * @param as  animation set passed to the superclass
     */
    public AnimatedToggle(ChainNode key, AtlasRegion as) {
        super(key, as);
        if (key != null) {
            this.progress = isEnabled(key) ? 1f : 0f;
        }
        // else keep default (0)
    }

    /**
     * Copy constructor.
     */
    public AnimatedToggle(AnimatedToggle ac) {
        super(ac);
        this.pending = ac.pending;
        this.progress = ac.progress;
        this.direction = ac.direction;
    }

    /**
     * Map the backing node's enabled flag to boolean state.
     */
    public static boolean isEnabled(ChainNode e) {
        return (e.count & 1) == 1;
    }

    /**
     * Called when the progress leaves its start value and the visible transition begins.
     * Subclasses can override to react to it.
     */
    public void onHalfway() {
    }

    /**
     * Immediately set the toggle to the given state without animation.
     */
    public final void setStateImmediately(boolean enabled) {
        this.progress = enabled ? 1f : 0f;
        // Decrement only when an animation was counted, so the counter stays balanced.
        if (direction != 0 && effects != null) {
            effects.decrement();
        }
        direction = 0;
    }

    /**
     * Start an animated transition to the opposite state.
     *
     * @param step time in seconds to wait before the progress starts changing
     */
    public final void toggleAnimated(float step) {
        // Reversing keeps the current progress and does not touch the counter, because the running
        // animation was already counted when it started.
        if (direction != 0) {
            // Reverse current direction if already animating
            direction = -direction;
        } else {
            // Start moving away from current endpoint
            if (progress == 0f) {
                direction = 1;
                // Starting from off, progress is pushed below 0 so the visible change begins only
                // after step seconds at the rate of 3 per second; for example, step 0.2 gives
                // -0.6, which reaches 0 after 0.2 s.
                progress = (float) (progress - step * 3.0);
            } else if (progress == 1f) {
                direction = -1;
                // Starting from on, progress is pushed above 1 by the same delay; for example,
                // step 0.1 gives 1.3, which falls back to 1 after 0.1 s.
                progress = (float) (step * 3.0 + progress);
            }
            // One increment per started animation; act decrements on reaching an endpoint, and
            // setStateImmediately decrements when it cuts a running animation short.
            if (effects != null) {
                effects.increment();
            }
        }
        Gdx.graphics.requestRendering();
    }

    /**
     * Advance the animation based on time delta and update the visual.
     */
    @Override
    public final void act(float delta) {
        super.act(delta);
        if (direction > 0) {
            float previous = progress;
            // Progress moves 3 units per second, so a full transition without delay takes one
            // third of a second.
            progress += delta * 3;
            // Fires once, when the delay ends and progress first crosses 0 on its way up.
            if (previous <= 0f && progress > 0f) {
                onHalfway();
            }
            if (progress >= 1f) {
                progress = 1f;
                direction = 0;
                if (effects != null) {
                    effects.decrement();
                }
            }
            Gdx.graphics.requestRendering();
        } else if (direction < 0) {
            float previous = progress;
            progress -= delta * 3;
            // Mirror of the upward case: fires when progress first drops below 1.
            if (previous >= 1f && progress < 1f) {
                onHalfway();
            }
            if (progress <= 0f) {
                progress = 0f;
                direction = 0;
                if (effects != null) {
                    effects.decrement();
                }
            }
            Gdx.graphics.requestRendering();
        }
        // Update the drawable per current progress
        sprite = getDrawable(MathUtils.clamp(progress, 0f, 1f));
    }

    /**
     * Picks the drawable for the state being animated to before delegating to the superclass.
     */
    @Override
    public final Actor createTintedActor() {
        // While animating, the drawable of the target end state is shown, not the intermediate
        // one.
        if (direction > 0) {
            sprite = getDrawable(1f);
        } else if (direction < 0) {
            sprite = getDrawable(0f);
        } else {
            sprite = getDrawable(MathUtils.clamp(progress, 0f, 1f));
        }
        return super.createTintedActor();
    }

    /**
     * Picks the drawable for the state being animated to before delegating to the superclass.
     */
    @Override
    public Actor createVisual() {
        if (direction > 0) {
            sprite = getDrawable(1f);
        } else if (direction < 0) {
            sprite = getDrawable(0f);
        } else {
            sprite = getDrawable(MathUtils.clamp(progress, 0f, 1f));
        }
        return super.createVisual();
    }

    /**
     * Return the drawable for the given progress value.
     * Overridden by concrete subclasses.
     */
    public AtlasRegion getDrawable(float pos) {
        return null;
    }

    /**
     * True if the toggle is on, or animating towards on.
     */
    final public boolean isFullyOn() {
        // A toggle that is animating towards off counts as not on, even while progress is still
        // near 1.
        return (progress == 1f && direction == 0) || direction > 0;
    }
}
