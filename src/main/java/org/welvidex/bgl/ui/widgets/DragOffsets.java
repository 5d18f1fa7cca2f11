/*
 * Drag payload holding a pawn's grab point and its slot-to-slot shift.
 */
package org.welvidex.bgl.ui.widgets;

public final class DragOffsets {
    public float grabX;
    public float grabY;
    public float deltaX;
    public float deltaY;
}
