/*
 * Three notifications: a WidgetGroup was attached, a WidgetGroup was detached, and an Actor
 * changed.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public interface GroupCallback {
    void onGroupAttached(WidgetGroup group);

    void onGroupDetached(WidgetGroup group);

    void onActorChanged(Actor actor);
}
