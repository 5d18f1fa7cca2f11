/*
 * Holds a scene2d actor together with a horizontal and a vertical float offset, all fixed at
 * construction and publicly readable.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor together with two offsets.
 */
public final class ActorAnchor
{
    public final Actor actor;

    public final float offsetX, offsetY;

    public ActorAnchor(Actor actor, float offsetX, float offsetY)
    {
        this.actor = actor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
