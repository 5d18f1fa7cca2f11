/*
 * Draws a frame of cornerSize thickness around the actor with an 86-unit gap on one side, centred
 * on (targetX, targetY). It also animates a trail of fading images that runs along the frame's
 * centre line and comes to rest beside that gap. act alternates between two states: when idle it
 * places the head just past the gap, and while moving it takes one step per wait, turning 90
 * degrees at each corner, until it is within 50 units of the gap. draw rewrites the shared
 * vertices array side by side, with appendCorner adding the gap's end pieces, then clamps every
 * vertex into bounds. Any move or resize calls reset, which restarts the idle wait and recomputes
 * speed.
 */
package org.welvidex.bgl.ui.widgets;

import channel.DispatchTask;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

/**
 * Extends Group so the trail images added in act are drawn by super.draw on top of the frame.
 */
public final class EdgeChaser extends Group {

    /**
     * Frame thickness and trail image size; half of it is the inset of the head's path and the
     * size of the gap's end wedges.
     */
    public final float cornerSize = 16f;
    /**
     * Point the gap is centred on, in the parent's coordinates; act and draw subtract getX and
     * getY to make it local.
     */
    public float targetX, targetY;
    /**
     * Multiplied with the actor's color and parentAlpha in draw to give the single packed color
     * that every frame vertex gets.
     */
    public final Color tint = new Color(0f, 0.25f, 0.5f, 1.f);
    /**
     * edge picks the gapped side: 0 bottom, 1 right, 2 top, and any other value left in act,
     * though draw cuts a gap only for 0 to 3. With rotation 0 the head travels counter-clockwise
     * and with 1 clockwise. vertexOffset counts the floats draw has written so far.
     */
    public int rotation, edge, vertexOffset;
    /**
     * direction is the per-step movement vector, position the trail head in local coordinates, and
     * anchor the rest point on the gapped side; scratch is a temporary shared by act and draw.
     */
    public final Vector2 direction = new Vector2(),
                  anchor = new Vector2(),
                  position = new Vector2(),
                  scratch = new Vector2();
    /**
     * While timer is below zero act only waits; timer counts up by delta and a step runs once it
     * reaches zero. idleDelay is the pause before each lap.
     */
    public float idleDelay = 1.5f, timer = -1f;
    /**
     * Room for 32 vertices of five floats each (x, y, packed color, u, v). When edge is 0 to 3,
     * draw fills it exactly: 20 vertices for the gapped side and 4 for each other side.
     */
    public final float[] vertices = new float[160];
    public final com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable;
    public final TextureRegion region;
    public boolean moving = false;
    /**
     * Distance per step once direction is scaled; reset replaces this default with min(width,
     * height) / 32.
     */
    public float speed = 20f;
    /**
     * Run by each trail image's action sequence after its fade-out ends.
     */
    public final DispatchTask onFinished = new DispatchTask(this, 8);
    /**
     * Supplies the trail image that act adds on each step; newObject creates a plain Image.
     */
    public final Pool<Image> imagePool;

    public EdgeChaser(final TextureRegion region, final com.badlogic.gdx.scenes.scene2d.utils.Drawable drawable) {
        this.region = region;
        this.drawable = drawable;

        // Sets texture coordinates once: within each group of four vertices, bit 0 of the vertex
        // number picks U or U2 and bit 1 picks V or V2. Each quad therefore uses the region's
        // corner coordinates, and draw only rewrites positions and color.
        int index = 0;
        for (int i = 3, n = vertices.length; i < n; i += 5, index++) {
            vertices[i] = (index & 1) == 0 ? region.getU() : region.getU2();
            vertices[i + 1] = (index & 2) == 0 ? region.getV() : region.getV2();
        }
        imagePool = new Pool<Image>() {
            @Override
            protected Image newObject() {
                return new Image();
            }
        };
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        // Adding delta before the test means a wait of -idleDelay lasts that many seconds of frame
        // time; any call that leaves timer negative does nothing more.
        if ((timer += delta) < 0f) {
            return;
        }
        final float footX, footY;

        if (moving) {
            float dx, dy;
            boolean bounce = false;
            // With cs at half the thickness, the head runs along the middle of the 16-unit frame,
            // 8 units in from each border.
            final float cs = cornerSize / 2f, iw = getWidth(), ih = getHeight();

            // Steps first, then clamps a copy into the inset rectangle; hitting a limit on either
            // axis counts as a bounce.
            position.add(direction);
            scratch.set(position);

            if (scratch.x > iw - cs) {
                bounce = true;
                scratch.x = iw - cs;
            }
            if (scratch.x < cs) {
                bounce = true;
                scratch.x = cs;
            }
            if (scratch.y > ih - cs) {
                bounce = true;
                scratch.y = ih - cs;
            }
            if (scratch.y < cs) {
                bounce = true;
                scratch.y = cs;
            }
            position.set(scratch);

            // Turns at a corner. Rotation 0 gives rotate90(1), counter-clockwise, so moving right
            // along the bottom becomes moving up the right side; rotation 1 gives rotate90(-1),
            // clockwise.
            if (bounce) {
                direction.rotate90(1 - rotation * 2);
            }
            // Each step leaves one image centred on the head, which fades out over 0.75 seconds
            // before onFinished runs.
            final Image image = imagePool.obtain();

            image.getColor().a = 1f;
            image.setDrawable(drawable);
            image.setSize(cornerSize, cornerSize);
            image.setPosition(position.x, position.y, Align.center);
            image.addAction(Actions.sequence(
                    Actions.fadeOut(0.75f),
                    Actions.run(onFinished)
            ));

            addActor(image);

            // Re-projects the target onto the gapped side on every step, so a target that moves
            // during a lap changes where the head stops.
            footX = targetX;
            footY = targetY;
            anchor.set(footX, footY);
            anchor.sub(getX(), getY());

            if (edge == 0) {
                anchor.set(anchor.x, cs);
            } else if (edge == 2) {
                anchor.set(anchor.x, getHeight() - cs);
            } else if (edge == 1) {
                anchor.set(getWidth() - cs, anchor.y);
            } else {
                anchor.set(cs, anchor.y);
            }
            dx = anchor.x - position.x;
            dy = anchor.y - position.y;

            // Stops only when both axis distances are under 50. The first step lands exactly 50
            // away from the rest point, so the test fails until the head has gone round. Arrival
            // then waits idleDelay before a new lap.
            if (Math.abs(dx) < 50f && Math.abs(dy) < 50f) {
                moving = false;
                timer = -idleDelay;
            } else {
                // Otherwise the next step waits 1/64 second; at most one step runs per act call,
                // so at 60 frames per second every frame steps.
                timer = -0.015625f;
            }
        } else {
            // a counts quarter turns from +x: with rotation 0, edge 0 moves right, edge 1 up, edge
            // 2 left and edge 3 down. Rotation 1 adds two turns, which reverses each direction.
            final int a = rotation * 2 + edge;
            footX = targetX;
            footY = targetY;
            // Same projection of the target onto the gapped side as in the moving branch, kept in
            // scratch.
            scratch.set(footX, footY);
            scratch.sub(getX(), getY());

            if (edge == 0) {
                scratch.set(scratch.x, cornerSize / 2f);
            } else if (edge == 2) {
                scratch.set(scratch.x, getHeight() - cornerSize / 2f);
            } else if (edge == 1) {
                scratch.set(getWidth() - cornerSize / 2f, scratch.y);
            } else {
                scratch.set(cornerSize / 2f, scratch.y);
            }

            direction.set(1f, 0f);
            for (int i = 0; i < a; i++) {
                direction.rotate90(1);
            }

            // Places the head one step short of 50 units past the rest point. With speed 7.5 and
            // the rest point at (100, 8) on the bottom, anchor is (150, 8), position starts at
            // (142.5, 8), and the first step reaches (150, 8).
            anchor.set(direction);
            anchor.scl(50f);
            anchor.add(scratch);

            direction.scl(speed);
            position.set(-direction.x, -direction.y);
            position.add(anchor);

            // anchor now holds the rest point, which the moving branch recomputes on each step.
            anchor.set(scratch);

            timer = -0.015625f;
            moving = true;
        }

    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        final int ci = edge;
        final float x = getX(), y = getY(), w = getWidth(), h = getHeight(), maxX = x + w, maxY = y + h;
        // scratch gets the target in local coordinates; rx and ry below add x or y back, which
        // returns them to the parent coordinates of the corners x, y, maxX and maxY.
        scratch.set(targetX, targetY);
        scratch.sub(getX(), getY());
        // Reset so each call rewrites the array from the start.
        vertexOffset = 0;

        // With the gap on the bottom, the side is built from three pieces. A mitred piece runs
        // from the left corner to 43 units before the target, then come the 12 gap vertices, then
        // a piece from 43 units after the target to the right corner. The two 43-unit halves match
        // the 86-unit span that appendCorner fills.
        if (ci == 0) {
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = y;

            final float rx = scratch.x + x;
            vertices[vertexOffset + 5] = rx - 43f;
            vertices[vertexOffset + 6] = y;
            vertices[vertexOffset + 10] = rx - 43f;
            vertices[vertexOffset + 11] = y + cornerSize;
            vertices[vertexOffset + 15] = x + cornerSize;
            vertices[vertexOffset + 16] = y + cornerSize;
            vertexOffset += 5 * 4;

            // Adding rotation*2 keeps the parity of the case number. Horizontal sides therefore
            // get case 0 or 2, and vertical sides get 1 or 3.
            appendCorner(rx - 43f, y, cornerSize, rotation * 2 & 3);

            vertices[vertexOffset] = rx + 43f;
            vertices[vertexOffset + 1] = y;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = y;
            vertices[vertexOffset + 10] = maxX - cornerSize;
            vertices[vertexOffset + 11] = y + cornerSize;
            vertices[vertexOffset + 15] = rx + 43f;
            vertices[vertexOffset + 16] = y + cornerSize;
            vertexOffset += 5 * 4;
        } else {
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = y;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = y;

            vertices[vertexOffset + 10] = maxX - cornerSize;
            vertices[vertexOffset + 11] = y + cornerSize;
            vertices[vertexOffset + 15] = x + cornerSize;
            vertices[vertexOffset + 16] = y + cornerSize;
            vertexOffset += 5 * 4;
        }
        // Right side, split the same way around ry, the target's y.
        if (ci == 1) {
            final float ry = scratch.y + y;
            vertices[vertexOffset] = maxX - cornerSize;
            vertices[vertexOffset + 1] = maxY - cornerSize;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = maxY;
            vertices[vertexOffset + 10] = maxX;
            vertices[vertexOffset + 11] = ry + 43f;
            vertices[vertexOffset + 15] = maxX - cornerSize;
            vertices[vertexOffset + 16] = ry + 43f;
            vertexOffset += 5 * 4;

            appendCorner(maxX - cornerSize, ry - 43f, cornerSize, (rotation * 2 + 1) & 3);

            vertices[vertexOffset] = maxX - cornerSize;
            vertices[vertexOffset + 1] = y + cornerSize;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = y;
            vertices[vertexOffset + 10] = maxX;
            vertices[vertexOffset + 11] = ry - 43f;
            vertices[vertexOffset + 15] = maxX - cornerSize;
            vertices[vertexOffset + 16] = ry - 43f;
            vertexOffset += 5 * 4;
        } else {
            vertices[vertexOffset] = maxX - cornerSize;
            vertices[vertexOffset + 1] = y + cornerSize;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = y;

            vertices[vertexOffset + 10] = maxX;
            vertices[vertexOffset + 11] = maxY;
            vertices[vertexOffset + 15] = maxX - cornerSize;
            vertices[vertexOffset + 16] = maxY - cornerSize;
            vertexOffset += 5 * 4;
        }
        // Top side, mirroring the bottom.
        if (ci == 2) {
            final float rx = scratch.x + x;
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = maxY;
            vertices[vertexOffset + 5] = rx - 43f;
            vertices[vertexOffset + 6] = maxY;
            vertices[vertexOffset + 10] = rx - 43f;
            vertices[vertexOffset + 11] = maxY - cornerSize;
            vertices[vertexOffset + 15] = x + cornerSize;
            vertices[vertexOffset + 16] = maxY - cornerSize;
            vertexOffset += 5 * 4;

            appendCorner(rx - 43f, maxY - cornerSize, cornerSize, (rotation * 2 + 2) & 3);


            vertices[vertexOffset] = rx + 43f;
            vertices[vertexOffset + 1] = maxY;
            vertices[vertexOffset + 5] = maxX;
            vertices[vertexOffset + 6] = maxY;
            vertices[vertexOffset + 10] = maxX - cornerSize;
            vertices[vertexOffset + 11] = maxY - cornerSize;
            vertices[vertexOffset + 15] = rx + 43f;
            vertices[vertexOffset + 16] = maxY - cornerSize;
            vertexOffset += 5 * 4;
        } else {
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = maxY;
            vertices[vertexOffset + 5] = x + cornerSize;
            vertices[vertexOffset + 6] = maxY - cornerSize;
            vertices[vertexOffset + 10] = maxX - cornerSize;
            vertices[vertexOffset + 11] = maxY - cornerSize;
            vertices[vertexOffset + 15] = maxX;
            vertices[vertexOffset + 16] = maxY;
            vertexOffset += 5 * 4;
        }
        // Left side, mirroring the right.
        if (ci == 3) {
            final float ry = scratch.y + y;
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = maxY;
            vertices[vertexOffset + 5] = x + cornerSize;
            vertices[vertexOffset + 6] = maxY - cornerSize;
            vertices[vertexOffset + 10] = x + cornerSize;
            vertices[vertexOffset + 11] = ry + 43f;
            vertices[vertexOffset + 15] = x;
            vertices[vertexOffset + 16] = ry + 43f;
            vertexOffset += 5 * 4;

            appendCorner(x, ry - 43f, cornerSize, (rotation * 2 + 3) & 3);

            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = y;
            vertices[vertexOffset + 5] = x + cornerSize;
            vertices[vertexOffset + 6] = y + cornerSize;
            vertices[vertexOffset + 10] = x + cornerSize;
            vertices[vertexOffset + 11] = ry - 43f;
            vertices[vertexOffset + 15] = x;
            vertices[vertexOffset + 16] = ry - 43f;
            vertexOffset += 5 * 4;
        } else {
            vertices[vertexOffset] = x;
            vertices[vertexOffset + 1] = maxY;
            vertices[vertexOffset + 5] = x + cornerSize;
            vertices[vertexOffset + 6] = maxY - cornerSize;
            vertices[vertexOffset + 10] = x + cornerSize;
            vertices[vertexOffset + 11] = y + cornerSize;
            vertices[vertexOffset + 15] = x;
            vertices[vertexOffset + 16] = y;
            vertexOffset += 5 * 4;
        }
        // Clamps each written position into the actor's bounds, so a gap near a corner is cut
        // short instead of drawn outside. A target 10 units from the left puts rx - 43 at x - 33,
        // which becomes x.
        for (int i = 0, n = vertexOffset; i < n; i += 5) {
            float px = vertices[i];
            float py = vertices[i + 1];
            if (px < x) {
                px = x;
            } else if (px > maxX) {
                px = maxX;
            }
            if (py < y) {
                py = y;
            } else if (py > maxY) {
                py = maxY;
            }
            vertices[i] = px;
            vertices[i + 1] = py;
        }
        // One packed color serves all vertices, so the frame fades with both the actor's alpha and
        // the parent's.
        final float color = Color.toFloatBits(
                getColor().r * tint.r,
                getColor().g * tint.g,
                getColor().b * tint.b,
                getColor().a * tint.a * parentAlpha);
        for (int i = 2, n = vertexOffset; i < n; i += 5) {
            vertices[i] = color;
        }
        // The count is in floats, 160 when edge is 0 to 3.
        batch.draw(region.getTexture(), vertices, 0, vertexOffset);
        super.draw(batch, parentAlpha);
    }

    @Override
    public Actor hit(final float x, final float y, final boolean touchable) {
        // Only a touch query fails on a non-touchable actor; other queries ignore touchability.
        if (touchable && getTouchable() != Touchable.enabled) {
            return null;
        }
        // Accepts a band from 16 units outside the bounds to cornerSize + 16 units inside. For a
        // 200 by 100 actor, (10, 50) hits, but (100, 50) lies in the inner rectangle 32 to 168 by
        // 32 to 68 and misses. Children are never tested, since the superclass is not called.
        final boolean a = x >= -16f
                && x < getWidth() + 16f
                && y >= -16f
                && y < getHeight() + 16f;
        final float cs = cornerSize;
        final boolean b = x >= cs + 16f
                && x < getWidth() - cs - 16f
                && y >= cs + 16f
                && y < getHeight() - cs - 16f;
        return a && !b ? this : null;
    }

    // Appends the 12 vertices framing the gap at (x, y); closeDirection selects its orientation.
    public void appendCorner(final float x, final float y, final float size, final int closeDirection) {
        // Writes starting at vertexOffset and advances it by 60 floats. A closeDirection outside 0
        // to 3 writes nothing; the calls in draw mask it with & 3.
        int vo = vertexOffset;
        final float half = size / 2f;
        // Each case writes three wedge-shaped quads. Cases 0 and 1 put one wedge at the start (x
        // or y) and two at the far end 86 units on; cases 2 and 3 do the reverse. Cases 0 and 2
        // run along x, and 1 and 3 along y.
        switch (closeDirection) {
            case 0:
                vertices[vo] = x;
                vertices[vo + 1] = y + size;
                vertices[vo + 5] = x + half;
                vertices[vo + 6] = y + half;
                vertices[vo + 10] = x;
                vertices[vo + 11] = y;
                vertices[vo + 15] = x;
                vertices[vo + 16] = y + half;
                vertices[vo + 20] = x + 86f - half;
                vertices[vo + 21] = y + size;
                vertices[vo + 25] = x + 86f;
                vertices[vo + 26] = y + size;
                vertices[vo + 30] = x + 86f;
                vertices[vo + 31] = y + half;
                vertices[vo + 35] = x + 86f;
                vertices[vo + 36] = y + half;
                vertices[vo + 40] = x + 86f - half;
                vertices[vo + 41] = y;
                vertices[vo + 45] = x + 86f;
                vertices[vo + 46] = y + half;
                vertices[vo + 50] = x + 86f;
                vertices[vo + 51] = y + half;
                vertices[vo + 55] = x + 86f;
                vertices[vo + 56] = y;
                vertexOffset += 5 * 12;
                break;
            case 1:
                vertices[vo] = x;
                vertices[vo + 1] = y;
                vertices[vo + 5] = x + size;
                vertices[vo + 6] = y;
                vertices[vo + 10] = x + half;
                vertices[vo + 11] = y + half;
                vertices[vo + 15] = x + half;
                vertices[vo + 16] = y + half;
                vertices[vo + 20] = x;
                vertices[vo + 21] = y + 86f;
                vertices[vo + 25] = x;
                vertices[vo + 26] = y + 86f - half;
                vertices[vo + 30] = x + half;
                vertices[vo + 31] = y + 86f;
                vertices[vo + 35] = x + half;
                vertices[vo + 36] = y + 86f;
                vertices[vo + 40] = x + half;
                vertices[vo + 41] = y + 86f;
                vertices[vo + 45] = x + size;
                vertices[vo + 46] = y + 86f;
                vertices[vo + 50] = x + size;
                vertices[vo + 51] = y + 86f - half;
                vertices[vo + 55] = x + size;
                vertices[vo + 56] = y + 86f - half;
                vertexOffset += 5 * 12;
                break;
            case 2:
                vertices[vo] = x;
                vertices[vo + 1] = y;
                vertices[vo + 5] = x + half;
                vertices[vo + 6] = y;
                vertices[vo + 10] = x;
                vertices[vo + 11] = y + half;
                vertices[vo + 15] = x;
                vertices[vo + 16] = y + half;
                vertices[vo + 20] = x;
                vertices[vo + 21] = y + half;
                vertices[vo + 25] = x;
                vertices[vo + 26] = y + size;
                vertices[vo + 30] = x + half;
                vertices[vo + 31] = y + size;
                vertices[vo + 35] = x + half;
                vertices[vo + 36] = y + size;
                vertices[vo + 40] = x + 86f;
                vertices[vo + 41] = y + size;
                vertices[vo + 45] = x + 86f;
                vertices[vo + 46] = y;
                vertices[vo + 50] = x + 86f - half;
                vertices[vo + 51] = y + half;
                vertices[vo + 55] = x + 86f - half;
                vertices[vo + 56] = y + half;
                vertexOffset += 5 * 12;
                break;
            case 3:
                vertices[vo] = x;
                vertices[vo + 1] = y + 86f;
                vertices[vo + 5] = x + size;
                vertices[vo + 6] = y + 86f;
                vertices[vo + 10] = x + half;
                vertices[vo + 11] = y + 86f - half;
                vertices[vo + 15] = x + half;
                vertices[vo + 16] = y + 86f - half;
                vertices[vo + 20] = x;
                vertices[vo + 21] = y;
                vertices[vo + 25] = x;
                vertices[vo + 26] = y + half;
                vertices[vo + 30] = x + half;
                vertices[vo + 31] = y;
                vertices[vo + 35] = x + half;
                vertices[vo + 36] = y;
                vertices[vo + 40] = x + half;
                vertices[vo + 41] = y;
                vertices[vo + 45] = x + size;
                vertices[vo + 46] = y + half;
                vertices[vo + 50] = x + size;
                vertices[vo + 51] = y;
                vertices[vo + 55] = x + size;
                vertices[vo + 56] = y;
                vertexOffset += 5 * 12;
                break;
        }
    }

    /**
     * Restarts the cycle: after idleDelay the idle branch of act begins a new lap. speed scales
     * with the shorter side, so a 320 by 240 actor moves 7.5 units per step.
     */
    public void reset() {
        timer = -idleDelay;
        moving = false;
        speed = Math.min(getWidth(), getHeight()) / 32f;
    }

    /**
     * Moving or resizing returns the head to idle, so the next lap starts from the new bounds and
     * speed.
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
