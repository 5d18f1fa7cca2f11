package layout;

import app.game.ChainNode;
import app.game.PackedSlotMap;

/**
 * Setup and placement helpers: putting a new pawn with a given code on a board slot, and the
 * a * b + c + d placement sum of the widgets.
 */
public final class Alignment {
    private Alignment() {
    }

    /** Adds a new pawn whose code is code to the slot. */
    public static void setCell(int code, PackedSlotMap layer, int slot) {
        layer.add(new ChainNode(code), slot);
    }

    /** size * anchor + position + offset, e.g. the centre of a box placed at position + offset. */
    public static float align(float size, float anchor, float position, float offset) {
        return size * anchor + position + offset;
    }
}
