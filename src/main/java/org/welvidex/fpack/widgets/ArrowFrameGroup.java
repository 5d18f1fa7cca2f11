/*
 * Draws a frame of textured quads around the group's edges and runs a trail of fading images along
 * it, both keyed to where player 0's dot sits in owner.dots. draw() rebuilds a quad vertex array
 * each frame: one plain strip per side, except the side returned by sideOf(0), which gets an
 * 86-unit gap centred on the dot and filled by appendCorner. act() alternates between placing a
 * start point beside that gap and stepping the point along the border each tick, turning at edges
 * and dropping a fading Image until it comes back near the dot. Moving or resizing calls reset(),
 * which clears the trail and pauses it.
 */
package org.welvidex.fpack.widgets;

import channel.DispatchTask;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public final class ArrowFrameGroup extends Group {
    public final PlayerLayout owner;
    public final com.badlogic.gdx.graphics.g2d.TextureRegion region;
    public final DispatchTask onFinished;
    public final ImagePool imagePool;
    /**
     * Batch vertex data with 5 floats per vertex (x, y, packed colour, u, v) and 4 vertices per
     * quad; 160 floats hold 32 vertices, exactly one gapped side (100 floats) plus three plain
     * sides (20 each).
     */
    public final float[] vertices;
    public final float size;
    public final Vector2 direction, target, position, anchor;
    public final Drawable drawable;
    /**
     * Counts up by 64 per second in act(); a step runs only once it reaches 0, so -1 waits about
     * one frame and -96 waits 1.5 seconds.
     */
    public float timer;
    /**
     * Number of floats of vertices filled by the current draw(), advanced by 20 per quad and
     * passed to batch.draw as the count.
     */
    public int vertexCount;
    /**
     * False means the next act() places a fresh start point; true means it keeps stepping the
     * trail.
     */
    public boolean active;
    /**
     * Distance the trail moves per step; reset() sets it to a 32nd of the shorter side, e.g. 10
     * for a 320x480 group.
     */
    public float length;

    public ArrowFrameGroup(PlayerLayout owner, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region, Drawable drawable) {
        this.vertices = new float[160];
        this.size = 16;
        this.direction = new Vector2();
        this.target = new Vector2();
        this.position = new Vector2();
        this.timer = -1;
        this.active = false;
        this.length = 20;
        this.onFinished = new DispatchTask(this, 14);
        this.anchor = new Vector2();

        this.owner = owner;
        this.region = region;
        this.drawable = drawable;

        // Initialize the vertices with the region coordinates
        for (int ii = 3, vv = 0; ii < this.vertices.length; vv++) {
            this.vertices[ii] = (vv & 1) == 0 ? region.getU() : region.getU2();
            this.vertices[ii + 1] = (vv & 2) == 0 ? region.getV() : region.getV2();
            ii += 5;
        }

        this.imagePool = new ImagePool();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // delta*64 makes one unit a 64th of a second; from -1, a 1/60 s frame adds about 1.07 and
        // reaches 0.07, so the trail advances about once per frame.
        timer += delta * 64;
        if(timer < 0)
            return;

        int i, x;
        Image arrow;
        Vector2 direction, target, position, anchor;
        float size, length, width, height;
        boolean bounce;

        direction = this.direction;
        position = this.position;
        size = this.size;
        target = this.target;

        int myPlayer = 0;
        PlayerLayout owner = this.owner;
        PlayerColorAssigner layoutState = owner.layoutState;

        if(active) {
            anchor = this.anchor;
            // This local length shadows the field: here it is the half-size margin (8 for size 16)
            // that keeps each image's centre inside the frame.
            length = size / 2;
            width = getWidth();
            height = getHeight();
            // The candidate next point is position + direction; any axis pushed past the margin is
            // clamped and flags a bounce.
            anchor.set(position).add(direction);
            bounce = false;
            if(anchor.x > width - length) {
                anchor.x = width - length;
                bounce = true;
            }
            if(anchor.x < length) {
                anchor.x = length;
                bounce = true;
            }
            if(anchor.y > height - length) {
                anchor.y = height - length;
                bounce = true;
            }
            if(anchor.y < length) {
                anchor.y = length;
                bounce = true;
            }
            position.set(anchor);
            if(bounce) {
                // At an edge the heading turns a quarter turn: with layoutState.direction 0 the
                // argument is 1 (counter-clockwise), with 1 it is -1 (clockwise), so the trail
                // follows the frame around its corners.
                direction.rotate90(1 - 2 * owner.layoutState.direction);
            }

            arrow = imagePool.obtain();
            // Alpha is set back to 1 because a reused image may still carry the 0 left by its
            // previous fade-out.
            arrow.getColor().a = 1;
            arrow.setDrawable(drawable);
            arrow.setSize(size, size);
            arrow.setPosition(position.x, position.y, Align.center);
            // Each image fades over 0.75 seconds and then runs onFinished.
            arrow.addAction(Actions.sequence(Actions.fadeOut(0.75f), Actions.run(onFinished)));
            addActor(arrow);

            i = layoutState.game.sideOf(myPlayer);
            CircleArrowGroup currentDot = (CircleArrowGroup) owner.dots.get(owner.indexOfPlayer(myPlayer));
            // Target is the dot's bottom-centre converted to local coordinates and pushed onto the
            // border line of its side, matching the anchor the inactive branch starts from.
            target.set(currentDot.getX(Align.bottom), currentDot.getY(Align.bottom));
            target.sub(getX(), getY());
            if(i == 0) {
                target.set(target.x, length);
            } else if(i == 2) {
                target.set(target.x, getHeight() - length);
            } else if(i == 1) {
                target.set(getWidth() - length, target.y);
            } else {
                target.set(length, target.y);
            }

            // The lap ends when the point is within 50 units of that target on both axes, which
            // starts a 1.5 second pause before a new start point is placed.
            if(Math.abs(target.x - position.x) < 50 && Math.abs(target.y - position.y) < 50) {
                active = false;
                timer = -96;
            } else {
                timer = -1;
            }
        } else {
            i = layoutState.game.sideOf(myPlayer);
            CircleArrowGroup currentDot = (CircleArrowGroup) owner.dots.get(owner.indexOfPlayer(myPlayer));
            anchor = this.anchor;
            // Anchor is the dot's bottom-centre in local coordinates, moved onto side i half a
            // size inward (0 bottom, 1 right, 2 top, anything else left).
            anchor.set(currentDot.getX(Align.bottom), currentDot.getY(Align.bottom));
            anchor.sub(getX(), getY());
            if(i == 0) {
                anchor.set(anchor.x, size / 2);
            } else if(i == 2) {
                anchor.set(anchor.x, getHeight() - size / 2);
            } else if(i == 1) {
                anchor.set(getWidth() - size / 2, anchor.y);
            } else {
                anchor.set(size / 2, anchor.y);
            }

            // The heading starts as (1,0) and turns counter-clockwise once per unit of i +
            // 2·direction: side 0 with direction 0 heads right along the bottom, side 1 heads up
            // the right edge, and direction 1 adds a half turn, which reverses the lap.
            direction.set(1, 0);
            i += 2 * owner.layoutState.direction;
            for(x = 0; x < i; x++) {
                direction.rotate90(1);
            }
            // The start point is anchor + 50·heading − length·heading, so unless clamped the first
            // step lands exactly 50 units from the dot and the strict < 50 test does not end the
            // lap at once.
            target.set(direction);
            target.scl(50);
            target.add(anchor);
            direction.scl(this.length);
            position.set(-direction.x, -direction.y);
            position.add(target);
            target.set(anchor);

            timer = -1;
            active = true;
        }
    }

    /**
     * Coordinates here are in the parent's space, so the group's x and y are added back to the
     * local dot offset held in anchor; the dot position is read again every frame instead of being
     * reused from act().
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {

        int myPlayer = 0;
        PlayerLayout owner = this.owner;
        int i = owner.layoutState.game.sideOf(myPlayer);
        CircleArrowGroup currentDot = (CircleArrowGroup) owner.dots.get(owner.indexOfPlayer(myPlayer));
        float xx, yy, len;
        final Vector2 anchor = this.anchor;
        anchor.set(currentDot.getX(Align.bottom), currentDot.getY(Align.bottom));
        anchor.sub(getX(), getY());

        vertexCount = 0;
        float x = getX(), y = getY(), width = getWidth(), height = getHeight();
        xx = x + width;
        yy = y + height;
        final float size = this.size;
        float ax, ay;
        PlayerColorAssigner layout = owner.layoutState;
        final float[] vertices = this.vertices;

        // Bottom //
        if(i == 0) {
            vertices[vertexCount + 0 * 5] = x;
            vertices[vertexCount + 0 * 5 + 1] = y;
            ax = anchor.x + x;
            ay = y;
            // The gap spans 43 units on each side of the dot (86 in all); the left strip stops at
            // ax - 43 and the right strip starts at ax + 43.
            vertices[vertexCount + 1 * 5] = ax - 43;
            vertices[vertexCount + 1 * 5 + 1] = ay;

            vertices[vertexCount + 2 * 5] = ax - 43;
            vertices[vertexCount + 2 * 5 + 1] = ay + size;
            vertices[vertexCount + 3 * 5] = x + size;
            vertices[vertexCount + 3 * 5 + 1] = ay + size;
            vertexCount += 4 * 5;

            // appendCorner fills the gap; its case is (direction*2 + side) & 3, since * and + bind
            // before &, so with direction 1 the bottom uses case 2 and the right side case 3.
            appendCorner(ax - 43, ay, size, layout.direction * 2 & 3);

            vertices[vertexCount + 0 * 5] = ax + 43;
            vertices[vertexCount + 0 * 5 + 1] = ay;
            vertices[vertexCount + 1 * 5] = xx;
            vertices[vertexCount + 1 * 5 + 1] = ay;
            vertices[vertexCount + 2 * 5] = xx - size;
            vertices[vertexCount + 2 * 5 + 1] = ay + size;
            vertices[vertexCount + 3 * 5] = ax + 43;
            vertices[vertexCount + 3 * 5 + 1] = ay + size;

            vertexCount += 4 * 5;
        } else {
            // Plain side: a trapezoid whose inner edge is inset by size at both ends so that
            // neighbouring sides meet on the diagonal.
            vertices[vertexCount + 0 * 5] = x;
            vertices[vertexCount + 0 * 5 + 1] = y;
            vertices[vertexCount + 1 * 5] = xx;
            vertices[vertexCount + 1 * 5 + 1] = y;
            vertices[vertexCount + 2 * 5] = xx - size;
            vertices[vertexCount + 2 * 5 + 1] = y + size;
            vertices[vertexCount + 3 * 5] = x + size;
            vertices[vertexCount + 3 * 5 + 1] = y + size;
            vertexCount += 4 * 5;
        }

        // Right //
        if(i == 1) {
            vertices[vertexCount] = xx - size;
            vertices[vertexCount + 1] = yy - size;
            vertices[vertexCount + 5] = xx;
            vertices[vertexCount + 6] = yy;
            ay = anchor.y + y;
            vertices[vertexCount + 10] = xx;
            vertices[vertexCount + 11] = ay + 43;
            vertices[vertexCount + 15] = xx - size;
            vertices[vertexCount + 16] = ay + 43;
            vertexCount += 4 * 5;

            appendCorner(xx - size, ay - 43, size, layout.direction * 2 + 1 & 3);

            vertices[vertexCount] = xx - size;
            vertices[vertexCount + 1] = y + size;
            vertices[vertexCount + 5] = xx;
            vertices[vertexCount + 6] = y;
            vertices[vertexCount + 10] = xx;
            vertices[vertexCount + 11] = ay - 43;
            vertices[vertexCount + 15] = xx - size;
            vertices[vertexCount + 16] = ay - 43;
            vertexCount += 4 * 5;
        } else {
            // xx - size, y + size
            vertices[vertexCount] = xx - size;
            vertices[vertexCount + 1] = y + size;
            // xx, y
            vertices[vertexCount + 5] = xx;
            vertices[vertexCount + 6] = y;
            // xx, yy
            vertices[vertexCount + 10] = xx;
            vertices[vertexCount + 11] = yy;
            // xx - size, yy - size
            vertices[vertexCount + 15] = xx - size;
            vertices[vertexCount + 16] = yy - size;
            vertexCount += 4 * 5;
        }

        // Top //
        if(i == 2) {
            vertices[vertexCount + 0 * 5] = x;
            vertices[vertexCount + 0 * 5 + 1] = yy;
            ax = anchor.x + x;
            ay = yy;
            vertices[vertexCount + 1 * 5] = ax - 43;
            vertices[vertexCount + 1 * 5 + 1] = ay;

            vertices[vertexCount + 2 * 5] = ax - 43;
            vertices[vertexCount + 2 * 5 + 1] = ay - size;
            vertices[vertexCount + 3 * 5] = x + size;
            vertices[vertexCount + 3 * 5 + 1] = ay - size;
            vertexCount += 4 * 5;

            appendCorner(ax - 43, ay - size, size, layout.direction * 2 + 2 & 3);

            vertices[vertexCount + 0 * 5] = ax + 43;
            vertices[vertexCount + 0 * 5 + 1] = ay;
            vertices[vertexCount + 1 * 5] = xx;
            vertices[vertexCount + 1 * 5 + 1] = ay;
            vertices[vertexCount + 2 * 5] = xx - size;
            vertices[vertexCount + 2 * 5 + 1] = ay - size;
            vertices[vertexCount + 3 * 5] = ax + 43;
            vertices[vertexCount + 3 * 5 + 1] = ay - size;

            vertexCount += 4 * 5;
        } else {
            vertices[vertexCount + 0 * 5] = x;
            vertices[vertexCount + 0 * 5 + 1] = yy;
            vertices[vertexCount + 1 * 5] = x + size;
            vertices[vertexCount + 1 * 5 + 1] = ay = yy - size;

            vertices[vertexCount + 2 * 5] = xx - size;
            vertices[vertexCount + 2 * 5 + 1] = ay;
            vertices[vertexCount + 3 * 5] = xx;
            vertices[vertexCount + 3 * 5 + 1] = yy;

            vertexCount += 4 * 5;
        }

        // Left //
        if(i == 3) {
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = yy;
            vertices[vertexCount + 5] = ax = x + size;
            vertices[vertexCount + 6] = yy - size;
            ay = anchor.y + y;
            vertices[vertexCount + 10] = ax;
            vertices[vertexCount + 11] = ay + 43;
            vertices[vertexCount + 15] = x;
            vertices[vertexCount + 16] = ay + 43;
            vertexCount += 4 * 5;

            appendCorner(x, ay - 43, size, layout.direction * 2 + 3 & 3);

            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = y;
            vertices[vertexCount + 5] = ax;
            vertices[vertexCount + 6] = y + size;
            vertices[vertexCount + 10] = ax;
            vertices[vertexCount + 11] = ay - 43;
            vertices[vertexCount + 15] = x;
            vertices[vertexCount + 16] = ay - 43;
            vertexCount += 4 * 5;
        } else {
            // 0
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = yy;
            // 1
            vertices[vertexCount + 5] = x + size;
            vertices[vertexCount + 6] = ay = yy - size;
            // 2
            vertices[vertexCount + 10] = x + size;
            vertices[vertexCount + 11] = y + size;
            // 3
            vertices[vertexCount + 15] = x;
            vertices[vertexCount + 16] = y;
            vertexCount += 4 * 5;
        }

        // Clamp
        for(i = 0; i < vertexCount; i += 5) {
            float vx = vertices[i];
            float vy = vertices[i + 1];
            if(vx < x) {
                vx = x;
            } else if(vx > xx) {
                vx = xx;
            }
            if(vy < y) {
                vy = y;
            } else if(vy > yy) {
                vy = yy;
            }
            vertices[i] = vx;
            vertices[i + 1] = vy;
        }

        // Color
        for(i = 2, len = Color.toFloatBits(getColor().r * 0, getColor().g * 0.25f, getColor().b * 0.5f, getColor().a * parentAlpha); i < vertexCount; i += 5) {
            vertices[i] = len;
        }

        // The frame is drawn first, then super.draw() draws the trail images over it.
        batch.draw(region.getTexture(), vertices, 0, vertexCount);
        super.draw(batch, parentAlpha);
    }

    /**
     * Hits only a band around the frame: the outer box reaches 16 units past each edge, and points
     * inside the inner box are rejected. With size 16 on a 200x100 group, (10, 50) hits, while
     * (100, 50) does not since 32 ≤ 100 < 168 and 16 ≤ 50 < 68.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if(touchable && getTouchable() != Touchable.enabled)
            return null;

        final boolean inBounds = x >= -16 && x < getWidth() + 16 && y >= -16 && y < getHeight() + 16;
        final float size = this.size;
        final boolean inInnerBounds = x >= size + 16 && x < getWidth() - size - 16 && y >= size && y < getHeight() - size - 16;
        return inBounds && !inInnerBounds ? this : null;

    }

    /**
     * Writes the gap pieces at (x, y) into vertices from vertexCount on; every case adds 12
     * vertices (60 floats), which gives a gapped side its 100 floats, and any other direction
     * value writes nothing. The 86 offsets reach the far end of the 2·43 gap.
     */
    public void appendCorner(float x, float y, float sz, int direction) {
        final float hsz = sz / 2;
        final float[] vertices = this.vertices;
        switch(direction) {
        case 0:
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = y + sz;
            vertices[vertexCount + 5] = x + hsz;
            vertices[vertexCount + 6] = y + hsz;
            vertices[vertexCount + 10] = x;
            vertices[vertexCount + 11] = y;
            vertices[vertexCount + 15] = x;
            vertices[vertexCount + 16] = y + hsz;
            vertexCount += 4 * 5;

            vertices[vertexCount] = x + 86 - hsz;
            vertices[vertexCount + 1] = y + sz;
            vertices[vertexCount + 5] = x + 86;
            vertices[vertexCount + 6] = y + sz;
            vertices[vertexCount + 10] = x + 86;
            vertices[vertexCount + 11] = y + hsz;
            vertices[vertexCount + 15] = x + 86;
            vertices[vertexCount + 16] = y + hsz;
            vertices[vertexCount + 20] = x + 86 - hsz;
            vertices[vertexCount + 21] = y;
            vertices[vertexCount + 25] = x + 86;
            vertices[vertexCount + 26] = y + hsz;
            vertices[vertexCount + 30] = x + 86;
            vertices[vertexCount + 31] = y + hsz;
            vertices[vertexCount + 35] = x + 86;
            vertices[vertexCount + 36] = y;
            vertexCount += 4 * 10;
            break;
        case 1:
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = y;
            vertices[vertexCount + 5] = x + sz;
            vertices[vertexCount + 6] = y;
            vertices[vertexCount + 10] = x + hsz;
            vertices[vertexCount + 11] = y + hsz;
            vertices[vertexCount + 15] = x + hsz;
            vertices[vertexCount + 16] = y + hsz;
            vertices[vertexCount + 20] = x;
            vertices[vertexCount + 21] = y + 86;
            vertices[vertexCount + 25] = x;
            vertices[vertexCount + 26] = y + 86 - hsz;
            vertices[vertexCount + 30] = x + hsz;
            vertices[vertexCount + 31] = y + 86;
            vertices[vertexCount + 35] = x + hsz;
            vertices[vertexCount + 36] = y + 86;
            vertices[vertexCount + 40] = x + hsz;
            vertices[vertexCount + 41] = y + 86;
            vertices[vertexCount + 45] = x + sz;
            vertices[vertexCount + 46] = y + 86;
            vertices[vertexCount + 50] = x + sz;
            vertices[vertexCount + 51] = y + 86 - hsz;
            vertices[vertexCount + 55] = x + sz;
            vertices[vertexCount + 56] = y + 86 - hsz;
            vertexCount += 4 * 15;
            break;
        case 2:
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = y;
            vertices[vertexCount + 5] = x + hsz;
            vertices[vertexCount + 6] = y;
            vertices[vertexCount + 10] = x;
            vertices[vertexCount + 11] = y + hsz;
            vertices[vertexCount + 15] = x;
            vertices[vertexCount + 16] = y + hsz;
            vertices[vertexCount + 20] = x;
            vertices[vertexCount + 21] = y + hsz;
            vertices[vertexCount + 25] = x;
            vertices[vertexCount + 26] = y + sz;
            vertices[vertexCount + 30] = x + hsz;
            vertices[vertexCount + 31] = y + sz;
            vertices[vertexCount + 35] = x + hsz;
            vertices[vertexCount + 36] = y + sz;
            vertices[vertexCount + 40] = x + 86;
            vertices[vertexCount + 41] = y + sz;
            vertices[vertexCount + 45] = x + 86;
            vertices[vertexCount + 46] = y;
            vertices[vertexCount + 50] = x + 86 - hsz;
            vertices[vertexCount + 51] = y + hsz;
            vertices[vertexCount + 55] = x + 86 - hsz;
            vertices[vertexCount + 56] = y + hsz;
            vertexCount += 4 * 15;
            break;
        case 3:
            vertices[vertexCount] = x;
            vertices[vertexCount + 1] = y + 86;
            vertices[vertexCount + 5] = x + sz;
            vertices[vertexCount + 6] = y + 86;
            vertices[vertexCount + 10] = x + hsz;
            vertices[vertexCount + 11] = y + 86 - hsz;
            vertices[vertexCount + 15] = x + hsz;
            vertices[vertexCount + 16] = y + 86 - hsz;
            vertices[vertexCount + 20] = x;
            vertices[vertexCount + 21] = y;
            vertices[vertexCount + 25] = x;
            vertices[vertexCount + 26] = y + hsz;
            vertices[vertexCount + 30] = x + hsz;
            vertices[vertexCount + 31] = y;
            vertices[vertexCount + 35] = x + hsz;
            vertices[vertexCount + 36] = y;
            vertices[vertexCount + 40] = x + hsz;
            vertices[vertexCount + 41] = y;
            vertices[vertexCount + 45] = x + sz;
            vertices[vertexCount + 46] = y + hsz;
            vertices[vertexCount + 50] = x + sz;
            vertices[vertexCount + 51] = y;
            vertices[vertexCount + 55] = x + sz;
            vertices[vertexCount + 56] = y;
            vertexCount += 4 * 15;
            break;
        }
    }

    /**
     * Clears the trail images, waits 1.5 seconds and forces a new start point, because the step
     * length and anchor depend on the size and placement that just changed.
     */
    public void reset() {
        clearChildren();
        timer = -96;
        active = false;
        length = Math.min(getWidth(), getHeight()) / 32;
    }

    /**
     * A move changes the dot's offset from this group, so the trail restarts.
     */
    @Override
    public void positionChanged() {
        super.positionChanged();
        reset();
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        reset();
    }
}
