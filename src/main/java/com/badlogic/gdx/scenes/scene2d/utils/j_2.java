package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import dnd.CellNode;

/** A drop target whose calls carry no pointer: a() while dragged over, b() on drop, c() on leave. */
public abstract class j_2 extends DragAndDrop.Target {
    public j_2(Actor actor) {
        super(actor);
    }

    /** Whether the payload may be dropped here. */
    public abstract boolean a(i_2 source, CellNode payload, float x, float y);

    public abstract void b(i_2 source, CellNode payload, float x, float y);

    /** The payload left this target. */
    public void c() {
    }

    @Override
    public final boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        return a((i_2) source, (CellNode) payload, x, y);
    }

    @Override
    public final void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
        b((i_2) source, (CellNode) payload, x, y);
    }

    @Override
    public final void reset(DragAndDrop.Source source, DragAndDrop.Payload payload) {
        c();
    }
}
