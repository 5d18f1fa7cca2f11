/*
 * Holds the state of a grid game in which players claim slots. A 39-entry observed int array packs
 * each slot's owner into 3 bits: one bank spans rows by columns minus one, and a second bank spans
 * rows minus one by columns. refresh offers a move for every empty slot, and applyMove and setTurn
 * forward to the ResultNotifier after the base class has acted.
 */
package app.games;

import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.ReadOnlyPawnView;
import app.game.SlotGroup;
import app.game.SyncState;

/* Each cell takes 3 bits of its row entry; the second set of rows starts at entry 13. */
public final class GridGame extends SyncState {
    /**
     * Indexed by boardType, which must be 0 to 4. With at most 12 rows the lower bank ends at
     * entry 13 + 10 = 23, and 9 columns use bits 0 to 26 of an int.
     */
    public static final int[] ROWS_BY_TYPE = new int[]{4, 7, 8, 9, 12};
    public static final int[] COLUMNS_BY_TYPE = new int[]{3, 5, 6, 7, 9};
    public final int boardType;
    public final ObservedIntArray board;
    public final SlotGroup players;
    public final ResultNotifier ai;
    public final GameAction moves;

    public GridGame(final GameSetup setup) {
        super(setup,
                new ObservedIntArray(39),
                // The squares leaderboard (SquaresSettings.leaderboard, the game's only one).
                new SlotGroup(setup.seats.size, setup.mode.pieces.first()));
        boardType = setup.options.getInt(0, "board.type");
        // Fetches back the array and slot group handed to super, so these fields point at the
        // registered components.
        board = findComponent(ObservedIntArray.class);
        players = findComponent(SlotGroup.class);
        ai = new ResultNotifier(this, 0);
        moves = new GameAction(this);
    }

    @Override
    public ReadOnlyPawnView getView() {
        return new ReadOnlyPawnView(this, new GridGame(spec));
    }

    /** The move goes to its line slot, which draws the line and scores the boxes it closes. */
    @Override
    public void applyMove(final int move) {
        super.applyMove(move);
        ai.clearSlotAt(move);
    }

    @Override
    public void setTurn(final int index) {
        super.setTurn(index);
        ai.update(index);
    }

    public int getColumnCount() {
        return COLUMNS_BY_TYPE[boardType];
    }

    public int getRowCount() {
        return ROWS_BY_TYPE[boardType];
    }

    public int getCell(final int row, final int col) {
        // Values are stored as owner + 1, so an empty field reads as -1; for example, entry 16 at
        // column 1 gives (16 >> 3) & 7 = 2, which is owner 1.
        return ((board.values[row] >> (3 * col)) & 7) - 1;
    }

    public int getCellLower(final int row, final int col) {
        return ((board.values[row + 13] >> (3 * col)) & 7) - 1;
    }

    public void setCell(final int row, final int col, final int authorIndex) {
        final var offset = 3 * col;
        // Clears the 3-bit field and writes authorIndex + 1, which needs authorIndex between 0 and
        // 6 to fit without spilling into the next column.
        board.setIfChanged(row, ((authorIndex + 1) << offset) | (board.values[row] & ~(7 << offset)));
    }

    public void setCellLower(final int row, final int col, final int authorIndex) {
        final var offset = 3 * col;
        final var identifier = row + 13;
        board.setIfChanged(identifier,
                ((authorIndex + 1) << offset) | (board.values[identifier] & ~(7 << offset)));
    }

    @Override
    public void refresh() {
        final var rows = getRowCount();
        final var cols = getColumnCount();
        // The last argument of moves.create marks the bank: 1 for the first bank and 0 for the
        // second.
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols - 1; j++)
                if (getCell(i, j) == -1) addMove(moves.create(i, j, 1));
        for (int i = 0; i < rows - 1; i++)
            for (int j = 0; j < cols; j++)
                if (getCellLower(i, j) == -1) addMove(moves.create(i, j, 0));
    }

    /** The seats' box counts. */
    public SlotGroup getScoreGroup() {
        return players;
    }
}
