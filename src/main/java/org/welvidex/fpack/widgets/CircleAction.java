/*
 * Moves an actor along an arc around the centre of a Layout's stage bounds over the action's
 * duration, turning from startAngle toward endAngle while the radius grows, shrinks or stays
 * fixed. Each update reads the bounds from the Layout again, so the path follows any resize.
 * Nothing moves while the actor has no stage.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

import app.core4.Layout;
import app.math.CapacityMath;

public class CircleAction extends TemporalAction {

    public final Layout boundsProvider;
    public float endAngle = 180, startAngle = 0;

    /**
     * 1 grows the radius with the progress, -1 shrinks it, other values keep it.
     */
    public int direction = 0;

    public final Vector2 center = new Vector2();

    public CircleAction(Layout bp, float endAngle, float startAngle, int direction, float duration, Interpolation.PowOut interpolation) {
        this.boundsProvider = bp;
        this.endAngle = endAngle;
        this.startAngle = startAngle;
        this.direction = direction;
        setInterpolation(interpolation);
        setDuration(duration);
    }

    @Override
    public final void update(float percent) {
        Stage stage = actor.getStage();
        if (stage == null)
            return;
        Rectangle stageBounds = boundsProvider.toStageBounds(stage);
        stageBounds.getCenter(center);

        float aw = actor.getWidth();
        float ah = actor.getHeight();
        // The radius keeps the whole actor within 45% of the shorter side: for 800x600 bounds and
        // a 100x60 actor it is 600*0.45 - 50 = 220.
        float radius = Math.min(stageBounds.width, stageBounds.height) * 0.45f - Math.max(aw, ah) * 0.5f;
        // Anything above 200 is replaced by a quarter of the shorter side, so the 220 above
        // becomes 150.
        if (radius > 200) radius = Math.min(stageBounds.width, stageBounds.height) * 0.25f;

        if (direction == 1)
            radius *= percent;
        else if (direction == -1)
            radius *= 1 - percent;

        float currAngle = CapacityMath.blend(startAngle, endAngle, percent, endAngle);
        // Align.center puts the actor's centre, not its corner, on the point; angles are degrees
        // with 0 to the right and 90 above.
        actor.setPosition(center.x + MathUtils.cosDeg(currAngle) * radius, center.y + MathUtils.sinDeg(currAngle) * radius, Align.center);
    }
}
