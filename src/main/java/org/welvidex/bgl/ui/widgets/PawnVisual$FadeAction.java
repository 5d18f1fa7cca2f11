/*
 * Fades a PawnActor in or out as a TemporalAction, holding one count on its effects counter from
 * begin until end or a TimeLine release. The touchable state is set from fadingIn at begin and set
 * again at release.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import app.math.CapacityMath;

/**
 * The target must be a PawnActor. Its effects counter is incremented in begin and decremented in
 * release, which does nothing unless begin has run since the last reset.
 */
public class PawnVisual$FadeAction extends TemporalAction implements Tickable {
    public boolean active;
    public boolean fadingIn;
    public float startAlpha;

    @Override
    public final void release()
    {
        if(!active) return;
        AnimationCounter effects = ((PawnActor) target).effects;
        if(effects != null) effects.decrement();
        target.setTouchable(fadingIn ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public final void begin()
    {
        super.begin();
        active = true;
        AnimationCounter effects = ((PawnActor) target).effects;
        if(effects != null) effects.increment();
        target.setTouchable(fadingIn ? Touchable.enabled : Touchable.disabled);
        // Captured at begin so the fade starts from whatever alpha the pawn already has, for
        // example partway through an earlier fade.
        startAlpha = target.getColor().a;
    }

    @Override
    public final void end()
    {
        super.end();
        release();
    }

    @Override
    public final void reset()
    {
        super.reset();
        active = false;
    }

    @Override
    public final void update(float percent)
    {
        if(fadingIn) {
            target.getColor().a = CapacityMath.lerp(1, startAlpha, percent, startAlpha);
            if(!target.isVisible()) target.setVisible(true);
        } else {
            target.getColor().a = CapacityMath.lerp(0, startAlpha, percent, startAlpha);
            // The pawn is hidden only once percent reaches exactly 1, so it stays visible while it
            // fades out.
            if(percent == 1f) target.setVisible(false);
        }
    }
}
