/*
 * Builds a 28-slot board with pieceCount pieces for each side, placed in slots 24 and 25, where
 * the count comes from the variant option. applyMove applies a move, records the move's flag and
 * decides the outcome from how many pieces are missing from counter slots 26 and 27. refresh
 * rebuilds the change list from the helper's root moves.
 */
package app.games;

import app.game.ChainNode;
import app.game.GameSetup;
import app.game.ObservedIntArray;
import app.game.PawnGroup;
import app.game.Pile;
import app.game.ReadOnlyPawnView;

public final class KlotskiBoard extends PawnGroup {

  public static final int[] VARIANT_SIZES    = { 3, 5, 6, 7, 9, 9, 10, 12 };
  public static final int[] PIECE_SLOTS      = { 24, 25 };
  public static final int[] COUNTER_SLOTS    = { 26, 27 };
  /**
   * 24 grid coordinates in a 7x7 range, one per board slot 0..23.
   */
  public static final int[][] POSITIONS      = {
    {0,0}, {3,0}, {6,0},
    {1,1}, {3,1}, {5,1},
    {2,2}, {3,2}, {4,2},
    {0,3}, {1,3}, {2,3}, {4,3}, {5,3}, {6,3},
    {2,4}, {3,4}, {4,4},
    {1,5}, {3,5}, {5,5},
    {0,6}, {3,6}, {6,6},
  };

  public final int pieceCount;
  public final AlphaBetaSearch helper;
  public final ObservedIntArray counter;

  public KlotskiBoard(GameSetup setup) {
    super(setup, 28, 15, new ObservedIntArray(1));

    // The variant option indexes VARIANT_SIZES, so it must be 0..7; variant 2 gives 6 pieces per
    // side.
    pieceCount = VARIANT_SIZES[this.setup.options.getInt(0, "variant")];
    for (int i = 0; i < pieceCount; i++) {
      firstLayer.add(new ChainNode(i + 0x0), PIECE_SLOTS[0]);
      // The 0x10 offset keeps the second side's ids (16 and up) apart from the first side's, which
      // stay below 12.
      firstLayer.add(new ChainNode(i + 0x10), PIECE_SLOTS[1]);
    }
    
    slotView = new Pile(slotBinder, firstLayer, 1, 0);
    helper = new AlphaBetaSearch(this, 0, 0, 0, false);
    counter = getModule(ObservedIntArray.class);
  }

  @Override
  public final void applyMove(int move) {
    super.applyMove(move);
    int active = slotView.getFlags(move);
    counter.setIfChanged(0, active);
    // Only a move whose flag is zero calls advance().
    if (active == 0) {
      advance();
    }
    int upgradePieces = pieceCount - firstLayer.slotSize(COUNTER_SLOTS[0]);
    int downgradePieces = pieceCount - firstLayer.slotSize(COUNTER_SLOTS[1]);
    // The first true branch wins. With 9 pieces and 7 in slot 26, upgradePieces is 2 and commit(2)
    // runs before any other test.
    if (upgradePieces <= 2) {
        commit(2);
    } else if (downgradePieces <= 2) {
        commit(1);
    } else if (!hasChanges()) {
        // XOR with 3 swaps activeMask between 1 and 2.
        commit(activeMask ^ 3);
    } else if (upgradePieces <= 3 && downgradePieces <= 3) {
        commit(0);
    } else {
        notifyListeners();
    }
  }

  @Override
  public final ReadOnlyPawnView getView() { return new ReadOnlyPawnView(this, new KlotskiBoard(setup)); }

  @Override
  public final void refresh() {
    AlphaBetaSearch helper = this.helper;
    helper.reset();
    updateMoves();
    changed.clear();
    // updateMoves fills changed first, then it is replaced by the helper's root moves.
    changed.addAll(helper.rootMoves);
  }
}
