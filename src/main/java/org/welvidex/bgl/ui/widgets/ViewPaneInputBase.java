/*
 * Abstract event listener that holds the gesture handler, the current event and the actor used for
 * coordinate conversion. The handler's gesture listener calls back into it.
 */
package org.welvidex.bgl.ui.widgets;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public abstract class ViewPaneInputBase implements com.badlogic.gdx.scenes.scene2d.EventListener {

    /**
     * Shared by all instances, so a conversion's result must be read before the next conversion
     * overwrites it.
     */
    public static final Vector2 tempPoint = new Vector2(), tempPoint2 = new Vector2();

    public final TouchGestureHandler handler;
    public InputEvent event;
    public com.badlogic.gdx.scenes.scene2d.Actor stage;

    public ViewPaneInputBase() {
        this.handler = new TouchGestureHandler(new ViewPaneGestureListener(this));
    }

}
