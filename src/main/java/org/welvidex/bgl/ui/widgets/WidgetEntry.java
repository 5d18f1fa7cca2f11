package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Association between a {@link ViewFitter}, an {@link Actor}, and an index.
 */
public final class WidgetEntry {
    /**
     * The owning view fitter.
     */
    public final ViewFitter group;

    /**
     * The associated actor.
     */
    public final Actor actor;

    /**
     * The entry's index.
     */
    public final int index;

    /**
     * Values are stored as given, with no null or range checks.
     */
    public WidgetEntry(ViewFitter group, Actor actor, int index) {
        this.group = group;
        this.actor = actor;
        this.index = index;
    }
}
