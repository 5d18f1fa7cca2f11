/*
 * Computer player for a hockey game: each compute call either steers the puck it is holding toward
 * (0, targetY) or grabs the nearest puck on its own half. A puck is on half 0 when its y is below
 * 0 and on half 2 otherwise. remaining is a cooldown reduced by the timer time elapsed since the
 * last call. After a puck reaches the target the player rests until remaining falls back to
 * lifetime. compute always returns -1.
 */
package app.games;

import ai.Computation;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.Vector2;

// Computer player that drags the nearest puck on its side
// toward the point (0, targetY)
public final class TileAnimation extends Computation {
    public final HockeyGame owner;

    public final int side;
    public int targetIndex;

    public float remaining;
    public float lastTime;

    public int lastHit;

    public final float targetY;
    public final float speed;

    public final float lifetime;

    public final Vector2 scratch = new Vector2();

    public TileAnimation(HockeyGame owner, int player, float lifetime, float speed) {
        super(player);
        this.owner = owner;

        // Player 0 gets half 2 when setup.sideOf(0) is 1 or 2 and half 0 otherwise; player 1 gets
        // the opposite.
        side =
                player == 0 ?
                        ((owner.setup.sideOf(0) == 2 || owner.setup.sideOf(0) == 1) ? 2 : 0) :
                        ((owner.setup.sideOf(0) == 2 || owner.setup.sideOf(0) == 1)  ? 0 : 2);
        targetIndex = -1;
        targetY = side == 2 ? owner.limit : -owner.limit;
        this.lifetime = lifetime;
        this.speed = speed;
        lastTime = owner.timer;
    }

    @Override
    public int compute(int budget) {
        HockeyGame owner = this.owner;

        float timer = owner.timer;
        // assistBallRadius is the timer time elapsed since the previous call.
        float assistBallRadius = timer - lastTime;
        lastTime = timer;

        float remaining = this.remaining - assistBallRadius;
        this.remaining = remaining;
        // Example: with lifetime 2, a hit sets remaining to 3, so the player stays idle until one
        // more time unit has passed.
        if (remaining > lifetime) return -1;
        if (remaining < 0.0f) {
            // Once the cooldown runs out, the last puck hit can be chosen again.
            lastHit = -1;
        }

        int target = targetIndex;

        PhysicsActor[] points = owner.pucks;
        BoardDragHandler[] source = owner.views;
        int side = this.side;
        float targetY = this.targetY;

        float speed = this.speed;
        if (target >= 0) {
            PhysicsActor point = points[target];
            Vector2 center = point.center;
            // A puck that crossed to the other half is released.
            if (side != (center.y < 0f ? 0 : 2)) {
                source[target].pointerId = -1;
                targetIndex = -1;
            } else if (Vector2.len2(center.x, center.y - targetY) < 1.0f) {
                lastHit = targetIndex;
                source[lastHit].pointerId = -1;
                targetIndex = -1;
                this.remaining = lifetime + 1.0f;
            } else {
                float scale = speed * assistBallRadius;
                Vector2 transformTmp = scratch.set(0f, targetY);
                transformTmp.sub(center);
                float v1 = transformTmp.len();
                // Each step covers speed * dt, stretched by (distance + 10) / 10. For example,
                // speed 5, dt 0.1 and distance 30 move the aim point 0.5 * 4 = 2 units toward the
                // target.
                transformTmp.scl(scale / v1).scl((v1 + 10f) / 10f).add(center);
                source[targetIndex].setTarget(transformTmp.x, transformTmp.y);
            }
        } else if (target == -1) {
            float acceptValue = Float.MAX_VALUE;
            int acceptPuck = -1;
            float car = targetY;
            // Scans the first 10 pucks and skips lastHit. Because the test is <=, a tie goes to
            // the higher index.
            for (int k = 0; k < 10; ++k) {
                if (k != lastHit) {
                    Vector2 center = points[k].center;
                    if (side == (center.y < 0f ? 0 : 2)) {
                        float y = (center.x + 0) * (center.x + 0) + (center.y - car) * (center.y - car);
                        if (y <= acceptValue) {
                            acceptValue = y;
                            acceptPuck = k;
                        }
                    }
                }
            }
            if (acceptPuck != -1) {
                targetIndex = acceptPuck;
                // Grabs the chosen puck at its current center with pointer id 100.
                source[acceptPuck].touchDown(points[acceptPuck].center.x, points[acceptPuck].center.y, 100);
            }
        }

        return -1;
    }
}
