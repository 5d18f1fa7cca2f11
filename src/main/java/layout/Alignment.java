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

    public static void placePiece(int code, PackedSlotMap layer, int slot) {
        setCell(code, layer, slot);
    }

    public static void place(int code, PackedSlotMap layer, int slot) {
        setCell(code, layer, slot);
    }

    public static void addPiece(int code, PackedSlotMap layer, int slot) {
        setCell(code, layer, slot);
    }

    public static void placePawn(int code, PackedSlotMap layer, int slot) {
        setCell(code, layer, slot);
    }

    /** size * anchor + position + offset, e.g. the centre of a box placed at position + offset. */
    public static float align(float size, float anchor, float position, float offset) {
        return size * anchor + position + offset;
    }

    public static float position(float size, float anchor, float position, float offset) {
        return align(size, anchor, position, offset);
    }

    /** a * b + c + sum, e.g. adding a squared distance dy * dy + dx * dx to a sum. */
    public static float accumulate(float a, float b, float c, float sum) {
        return align(a, b, c, sum);
    }

    public static float computeHeight(float rowHeight, int rows, float extra, float margin) {
        return align(rowHeight, rows, extra, margin);
    }
}
