/*
 * A ChainNode that also carries a table position and rotation, which PawnBuffer sets and saves.
 */
package app.game;

public final class TablePawn extends ChainNode {
    public float x;
    public float y;
    public float rotation;

    public TablePawn(int id) {
        super(id);
    }

    @Override
    public final ChainNode copy() {
        // copy and clone both go through the copy constructor, so clone needs no Cloneable support
        // and returns a new pawn with the same coordinates.
        return new TablePawn(this);
    }

    @Override
    public final Object clone() {
        return new TablePawn(this);
    }

    public TablePawn(TablePawn tablePawn) {
        super(tablePawn);
        this.x = tablePawn.x;
        this.y = tablePawn.y;
        this.rotation = tablePawn.rotation;
    }

    @Override
    public final String toString() {
        return "TablePawn [id=" + value + ", x=" + x + ", y=" + y + ", rotation=" + rotation + "]";
    }
}
