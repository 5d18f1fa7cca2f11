package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.a_2;

/**
 * Association between a {@link ViewFitter}, an {@link a_2}, and an index.
 */
public final class WidgetEntry {
    /**
     * The owning view fitter.
     */
    public final ViewFitter group;

    /**
     * The associated actor.
     */
    public final a_2 actor;

    /**
     * The entry's index.
     */
    public final int index;

    /**
     * Values are stored as given, with no null or range checks.
     */
    public WidgetEntry(ViewFitter group, a_2 actor, int index) {
        this.group = group;
        this.actor = actor;
        this.index = index;
    }
}
