/*
 * Callers fill `screenSize`, `viewBounds`, the target rectangle, the view rectangles and the
 * anchor. The setters mark the fitter dirty, and `recalculate` lazily rebuilds `fittedBounds`,
 * `scaledBounds` and `fitScale`. `clampOffset` then limits the user's pan offsets, and
 * `updateViews` places each registered `WidgetEntry` actor either scaled with the view or
 * stretched over the fitted bounds. `screenSize`, `viewBounds`, `maxScale` and `fitMode` have no
 * setters here, so assigning them does not mark the fitter dirty.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.Gdx;
import app.math.CapacityMath;

/**
 * Calculates the scale and offset that fit the registered views into the
 * screen, taking padding, margins, an anchor and a maximum scale into account.
 */
public final class ViewFitter {

    /**
     * Index 0 feeds `contentBounds`, while indexes 1 and up are summed into `paddingBounds`.
     */
    public final Array viewRects = new Array();
    public final Rectangle paddingBounds = new Rectangle();
    /**
     * Sum of `paddingBounds` and view rectangle 0, in screen pixels.
     */
    public final Rectangle contentBounds = new Rectangle();
    public final Rectangle viewBounds = new Rectangle();
    public final Rectangle scaledBounds = new Rectangle();
    /**
     * Rectangle that must stay visible; set through `setContentBounds`.
     */
    public final Rectangle targetBounds = new Rectangle();
    public final Rectangle fittedBounds = new Rectangle();
    /**
     * Pixels of slack added on each side in `clampOffset` and in the fitted sizes.
     */
    public final Vector2 margin = new Vector2(64, 64);
    public final Vector2 padding = new Vector2();
    /**
     * Share, from 0 to 1, of any added space placed before the rectangle; 0.5 splits it evenly.
     */
    public final Vector2 anchor = new Vector2(0.5F, 0.5F);
    public final Vector2 screenSize = new Vector2();
    public float offsetX, offsetY; // View translation
    public float fitScale;
    /**
     * User zoom, multiplied by `fitScale` wherever the total scale is needed.
     */
    public float userScale = 1.0F;
    public float maxScale = Float.MAX_VALUE;
    public boolean dirty = true;
    public int fitMode = 0; // 1: fit width, 2: fit height, otherwise fit both

    /**
     * Holds `WidgetEntry` items created by `addView`.
     */
    public final Array views = new Array();

    public ViewFitter() {
    }

    /**
     * Recalculate positions after editing viewRects, anchor
     */
    public void recalculate() {
        if (!dirty) {
            return;
        }
        dirty = false;

        // 1. Aspect ratio of the screen without padding
        final float aspect = (screenSize.x - paddingBounds.width) / (screenSize.y - paddingBounds.height);

        // 2. Grow the target bounds to this aspect ratio according to anchor
        final float desiredWidth = targetBounds.height * aspect;
        final float desiredHeight = targetBounds.width / aspect;
        final float shrinkX = Math.max(0, desiredWidth - targetBounds.width);
        final float shrinkY = Math.max(0, desiredHeight - targetBounds.height);
        {
            fittedBounds.x = targetBounds.x - shrinkX * anchor.x;
            fittedBounds.y = targetBounds.y - shrinkY * anchor.y;
            fittedBounds.width = targetBounds.width + shrinkX;
            fittedBounds.height = targetBounds.height + shrinkY;
            // Don't allow to zoom more than maxScale*currentView
            if (screenSize.y > maxScale * fittedBounds.height) {
                float extraPx = screenSize.y / maxScale - fittedBounds.height;
                fittedBounds.height += extraPx;
                fittedBounds.y -= extraPx * anchor.y;
            }
            if (screenSize.x > maxScale * fittedBounds.width) {
                float extraPx = screenSize.x / maxScale - fittedBounds.width;
                fittedBounds.width += extraPx;
                fittedBounds.x -= extraPx * anchor.x;
            }

        }

        // 3. Extend the fitted rectangle by the content bounds
        final float scale;
        // The space left after `contentBounds` is divided by the fitted size. Mode 0 takes the
        // smaller axis so both axes fit.
        if (fitMode == 1) {
            scale = (screenSize.x - contentBounds.width) / fittedBounds.width;
        } else if (fitMode == 2) {
            scale = (screenSize.y - contentBounds.height) / fittedBounds.height;
        } else {
            scale = Math.min((screenSize.x - contentBounds.width) / fittedBounds.width, (screenSize.y - contentBounds.height) / fittedBounds.height);
        }
        // The content margins are converted to world units at this scale and added around the
        // fitted rectangle.
        fittedBounds.x -= contentBounds.x / scale;
        fittedBounds.y -= contentBounds.y / scale;
        fittedBounds.width += contentBounds.width / scale;
        fittedBounds.height += contentBounds.height / scale;

        // 4. Rescale whole content to matched pixel resolution
        scaledBounds.set(viewBounds);
        if (fitMode == 1) {
            fitScale = (screenSize.x - paddingBounds.width) / viewBounds.width;
        } else if (fitMode == 2) {
            fitScale = (screenSize.y - paddingBounds.height) / viewBounds.height;
        } else {
            // If we're scaling from the width
            if (aspect > viewBounds.getAspectRatio()) {
                scaledBounds.width = viewBounds.height * aspect;
                scaledBounds.x -= (scaledBounds.width - viewBounds.width) * anchor.x;
            } else {
                scaledBounds.height = viewBounds.width / aspect;
                scaledBounds.y -= (scaledBounds.height - viewBounds.height) * anchor.y;
            }
            fitScale = screenSize.y - paddingBounds.height;// Subtracting the padding
            fitScale /= scaledBounds.height;
        }
        // Enforce maximum zoom
        if (fitScale > maxScale) {
            scaledBounds.x -= (fitScale - maxScale) * scaledBounds.width * anchor.x;
            scaledBounds.y -= (fitScale - maxScale) * scaledBounds.height * anchor.y;
            fitScale = maxScale;
        }


    }

    public void clampOffset() {
        // Runs first so the limits below use current bounds.
        recalculate();
        final float scale = fitScale * userScale;

        // Limits that keep the view on screen, margins included
        final float minX = ((screenSize.x - paddingBounds.width) * 0.5F - (viewBounds.x + viewBounds.width - scaledBounds.x) * scale - margin.x);
        final float minY = ((screenSize.y - paddingBounds.height) * 0.5F - (viewBounds.y + viewBounds.height - scaledBounds.y) * scale - margin.y);
        final float maxX = ((screenSize.x - paddingBounds.width) * 0.5F - (viewBounds.x - scaledBounds.x) * scale + margin.x);
        final float maxY = ((screenSize.y - paddingBounds.height) * 0.5F - (viewBounds.y - scaledBounds.y) * scale + margin.y);

        // Limits that keep the fitted bounds covering the screen
        final float rightOff = screenSize.x - contentBounds.x - (fittedBounds.width + fittedBounds.x - scaledBounds.x) * scale;
        final float leftOff = 0.0F - contentBounds.x - (fittedBounds.x - scaledBounds.x) * scale;
        final float topOff = screenSize.y - contentBounds.y - (fittedBounds.height + fittedBounds.y - scaledBounds.y) * scale;
        final float bottomOff = 0.0F - contentBounds.y - (fittedBounds.y - scaledBounds.y) * scale;
        // Both sets of limits apply, so the tighter bound on each side wins.
        float lowX = Math.max(minX, rightOff);
        float highX = Math.min(maxX, leftOff);
        float lowY = Math.max(minY, topOff);
        float highY = Math.min(maxY, bottomOff);

        // Collapse an empty range to its middle
        if (lowX > highX) {
            lowX = (lowX + highX) * 0.5F;
            highX = lowX;
        }
        if (lowY > highY) {
            lowY = (lowY + highY) * 0.5F;
            highY = lowY;
        }

        // In fitMode 1 the X offset is not clamped but computed by `CapacityMath.blend` from both
        // limits and `anchor.x`; fitMode 2 does the same for Y.
        offsetX = fitMode == 1 ? CapacityMath.blend(highX, lowX, anchor.x, lowX) : MathUtils.clamp(offsetX, lowX, highX);
        offsetY = fitMode == 2 ? CapacityMath.blend(highY, lowY, anchor.y, lowY) : MathUtils.clamp(offsetY, lowY, highY);

    }


    public void addView(int mode, Actor actor) {
        views.add(new WidgetEntry(this, actor, mode));
    }


    /**
     * Equals the view width at the total scale plus the margin on both sides. For example, 400 ×
     * 1.5 × 1 + 128 = 728.
     */
    public float getFittedWidth() {
        recalculate();
        return viewBounds.width * fitScale * userScale + margin.x * 2F;
    }

    public float getFittedHeight() {
        recalculate();
        return viewBounds.height * fitScale * userScale + margin.y * 2F;
    }

    public void updateViews() {
        recalculate();
        clampOffset();

        // Position every registered view
        int i = 0;
        final int l = views.size;
        for (; i < l; i++) {
            final WidgetEntry entry = (WidgetEntry) views.get(i);
            // Each entry carries the fitter it was added to, and its fields are read through that
            // reference.
            final ViewFitter grp = entry.group;
            final float fitw = grp.fitScale;
            final float scale = fitw * grp.userScale;
            float posX = 0, posY = 0;
            final Rectangle hostSR = grp.scaledBounds;
            final Actor actor = entry.actor;
            switch (entry.index) {
                case 0: {// scaled with the view
                    // Places the actor so that the origin of `scaledBounds` lands at the padding
                    // corner plus the pan offset.
                    posX = grp.paddingBounds.x + grp.offsetX - hostSR.x * scale;
                    posY = grp.paddingBounds.y + grp.offsetY - hostSR.y * scale;
                    break;
                }
                case 1: {// stretched to cover the fitted bounds
                    // Layout actors use their preferred size for the aspect, and others use their
                    // current size.
                    float aspect = (actor instanceof Layout ? ((Layout) actor).getPrefWidth() : actor.getWidth())
                            / (actor instanceof Layout ? ((Layout) actor).getPrefHeight() : actor.getHeight());
                    float w = grp.fittedBounds.width, h = grp.fittedBounds.height;
                    // For example, fitted bounds of 500×300 and an actor aspect of 2 take the
                    // first branch, giving 500×600.
                    if (aspect > w / h) actor.setSize(w, h * aspect);
                    else actor.setSize(w / aspect, h);

                    posX = (grp.contentBounds.x + grp.offsetX);
                    posX = CapacityMath.blend(grp.fittedBounds.x, hostSR.x, scale, posX);
                    posY = (grp.contentBounds.y + grp.offsetY);
                    posY = CapacityMath.blend(grp.fittedBounds.y, hostSR.y, scale, posY);
                    break;
                }
                default: {
                    // Only modes 0 and 1, as passed to `addView`, are accepted.
                    throw new GdxRuntimeException("Invalid view fitting mode");
                }
            }
            actor.setScale(scale);
            actor.setPosition(posX, posY);
        }
    }

    // ---------------------
    // Interface and helpers
    // ---------------------


    public void removeView(Actor actor) {
        // Removes only the first entry for the actor and logs when there is none.
        int i = 0;
        for (final int l = views.size; i < l; i++) {
            if (((WidgetEntry) views.get(i)).actor == actor) {
                views.removeIndex(i);
                return;
            }
        }
        Gdx.app.log("ViewFitter", "Actor was not found : " + actor);
    }


    public void setAspectAnchor(float aspectY) {
        // X is always reset to 0.5, and the fitter is marked dirty only when the anchor actually
        // changes.
        if (anchor.x == 0.5F && anchor.y == aspectY) {
            return;
        }
        anchor.set(0.5F, aspectY);
        dirty = true;
    }

    public void setViewBounds(int idx, Rectangle viewBounds) {
        // Grows the list with empty rectangles so that `idx` exists.
        while (viewRects.size <= idx) {
            viewRects.add(new Rectangle());
        }
        if (((Rectangle) viewRects.get(idx)).equals(viewBounds)) {
            return;
        }
        ((Rectangle) viewRects.get(idx)).set(viewBounds);
        this.paddingBounds.set(0, 0, 0, 0);
        // Rebuilds padding from rectangles 1 and up, then builds content as padding plus rectangle
        // 0. For example, rect0 (0,0,0,100) and rect1 (0,50,0,50) give padding (0,50,0,50) and
        // content (0,50,0,150).
        for (int i = 0; i < viewRects.size; i++) {
            if (i != 0) {
                this.paddingBounds.x = this.paddingBounds.x + ((Rectangle) viewRects.get(i)).x;
                this.paddingBounds.y = this.paddingBounds.y + ((Rectangle) viewRects.get(i)).y;
                this.paddingBounds.width = this.paddingBounds.width + ((Rectangle) viewRects.get(i)).width;
                this.paddingBounds.height = this.paddingBounds.height + ((Rectangle) viewRects.get(i)).height;
            }
        }
        contentBounds.set(this.paddingBounds);
        this.contentBounds.x = this.contentBounds.x + ((Rectangle) viewRects.get(0)).x;
        this.contentBounds.y = this.contentBounds.y + ((Rectangle) viewRects.get(0)).y;
        this.contentBounds.width = this.contentBounds.width + ((Rectangle) viewRects.get(0)).width;
        this.contentBounds.height = this.contentBounds.height + ((Rectangle) viewRects.get(0)).height;

        dirty = true;
    }

    public void setPadding(float x, float y) {
        if (padding.x == x && padding.y == y) {
            return;
        }
        padding.set(x, y);
        dirty = true;
    }

    public void setZoomAndOffset(float scale, float offsetX, float offsetY) {
        this.userScale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The offsets just given may be changed at once to fit the current limits.
        clampOffset();
    }

    /**
     * Writes `targetBounds`, not `contentBounds`.
     */
    public void setContentBounds(Rectangle rectangle) {
        if (targetBounds.equals(rectangle)) {
            return;
        }
        targetBounds.set(rectangle);
        dirty = true;
    }

}
