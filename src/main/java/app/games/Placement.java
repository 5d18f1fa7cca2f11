package app.games;

/**
 * One sudoku candidate: value (1 to size) in the cell at row, col.
 */
public final class Placement {
    public final int row;
    public final int col;
    public final int value;

    public Placement(int row, int col, int value) {
        this.row = row;
        this.col = col;
        this.value = value;
    }
}
