package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import dnd.CellNode;

/** A drag source whose calls carry no pointer: a() starts a drag, b() ends it. */
public abstract class i_2 extends DragAndDrop.Source {
    /** The source actor. */
    public final Actor a;

    public i_2(Actor actor) {
        super(actor);
        a = actor;
    }

    /** Returns the payload to drag, or null for no drag. */
    public abstract CellNode a(InputEvent event, float x, float y);

    /** The drag ended, over target or over none (null). */
    public void b(InputEvent event, float x, float y, CellNode payload, j_2 target) {
    }

    @Override
    public final DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
        CellNode payload = a(event, x, y);
        if (payload != null) payload.apply();
        return payload;
    }

    @Override
    public final void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
        b(event, x, y, (CellNode) payload, (j_2) target);
    }
}
