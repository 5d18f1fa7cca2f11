/*
 * Chooses a move for one player in two kinds of game: it returns the first open move found by a
 * fixed priority list and falls back to RandomAi.compute when no listed move applies. It returns
 * -1 when the game's activeMask has no bit in common with the inherited mask. In the PyramidGame2
 * branch it reads pools from settings.values and compares flags 0–2 with a target mask built by
 * findPoint. It changes one differing flag per call, so several calls may be needed before later
 * moves are offered.
 */
package app.games;

import ai.RandomAi;
import app.game.FieldSlot;
import app.game.ObservedIntArray;
import app.game.SyncState;
import com.badlogic.gdx.utils.IntArray;

/**
 * mode2 picks the state type: 0 casts game to VariantBoardGame, anything else to PyramidGame2.
 */
public final class HintSelector extends RandomAi {
  public final int mode2;

  public HintSelector(SyncState boardState, int player, int mode) {
    super(player, boardState, 1);
    this.mode2 = mode;
  }

  @Override

  public final int compute(int budget) {
    SyncState state = this.game;
    switch (this.mode2) {
    case 0:
      VariantBoardGame board = (VariantBoardGame) state;
      if ((board.activeMask & this.mask) != 0) {
        int result = -1;
        // Scans helper.actionAt from the highest index down and returns the first action that is
        // still open.
        for (int i = board.boardSize() - 1; i >= 0; i--) {
          result = board.helper.actionAt(i);
          if (board.hasChanged(result))
            return result;
        }
        // Falls back to RandomAi only when no indexed action is open.
        return super.compute(budget);
      }
      return -1;
    default:
      int result;
      PyramidGame2 pyramid = (PyramidGame2) state;
      if ((pyramid.activeMask & this.mask) != 0) {
        result = pyramid.waitAction;
        if (pyramid.hasChanged(result)) {
          return result;
        }
        // Refreshes pyramid.changed so that a single open move can be returned directly.
        pyramid.flush();
        IntArray changed = pyramid.changed;
        if (changed.size == 1) {
          return changed.first();
        }

        ObservedIntArray pool = pyramid.settings;
        int[] pools = pool.values;
        int poolMutual = pools[3];
        // pools[4] minus pools[3]; for example, 5 and 2 give poolYours = 3.
        int poolYours = pools[4] - poolMutual;

        {
          result = pyramid.foundationAction;
          // The foundation action is taken only while open and when the encoded value of this
          // seat's entry, at index shift + 7, is at least 4096.
          if (pyramid.hasChanged(result) && pyramid.encodedValue(pools[this.shift + 7]) >= 4096) {
            return result;
          }
        }

        if (poolMutual > 0) {
          int card0 = pools[this.shift + 7 + 0];
          // Splits the seat's entry into three 4-bit fields. For example, 0x355 gives point0_0 =
          // 5, point0_1 = 5 and point0_2 = 3.
          int point0_0 = (card0 >> 0) & 0xF;
          int point0_1 = (card0 >> 4) & 0xF;
          int point0_2 = (card0 >> 8) & 0xF;

          // bit i of the mask is set when flag i should be on
          int mask = 0;
          boolean isOurMulti = false;

          // The first matching rule wins. The first three rules look for two settings entries
          // equal to 4 and 2, 2 and 1, or 4 and 1. The last three look for two equal fields with
          // value 1 or at least 4.
          if (this.findPoint(4, 0) != -1 && this.findPoint(2, 0) != -1) {
            isOurMulti = true;
            mask = 1 << this.findPoint(4, 0) | 1 << this.findPoint(2, 0);
          } else if (this.findPoint(2, 0) != -1 && this.findPoint(1, 0) != -1) {
            isOurMulti = true;
            mask = 1 << this.findPoint(2, 0) | 1 << this.findPoint(1, 0);
          } else if (this.findPoint(4, 0) != -1 && this.findPoint(1, 0) != -1) {
            isOurMulti = true;
            mask = 1 << this.findPoint(4, 0) | 1 << this.findPoint(1, 0);
          } else if (point0_0 == point0_1 && (point0_0 >= 4 || point0_0 == 1)) {
            isOurMulti = point0_0 == 1 || point0_0 >= 5;
            mask = 1 << this.findPoint(point0_0, 0) | 1 << this.findPoint(point0_0, 1);
          } else if (point0_1 == point0_2 && (point0_1 >= 4 || point0_1 == 1)) {
            int p = point0_1;
            isOurMulti = point0_1 == 1 || point0_1 >= 5;
            mask = 1 << this.findPoint(p, 0) | 1 << this.findPoint(p, 1);
          } else if (point0_0 == point0_2 && (point0_0 >= 4 || point0_0 == 1)) {
            isOurMulti = point0_0 == 1 || point0_0 >= 5;
            mask = 1 << this.findPoint(point0_0, 0) | 1 << this.findPoint(point0_0, 1);
          }

          int maskYours = (pyramid.hasFlag(0) ? 1 : 0) | (pyramid.hasFlag(1) ? 2 : 0) | (pyramid.hasFlag(2) ? 4 : 0);
          if (maskYours != mask) {
            // Fixes only the lowest differing flag. For example, if maskYours is 1 and mask is 6,
            // bit 0 differs first, so flag 0 is currently on and the action turns it off.
            int point = Integer.numberOfTrailingZeros(maskYours ^ mask);
            boolean toggle = !pyramid.hasFlag(point);
            return pyramid.cardMoves.actionFor(point, toggle ? 1 : 0);
          }

          // The waste action is tried only after the flags match the target and poolYours is above
          // 1.
          if (isOurMulti && poolYours > 1) {
            result = pyramid.wasteAction;
            if (pyramid.hasChanged(result)) {
              return result;
            }
          }
        }

        FieldSlot moves = pyramid.pileMoves;
        if (pyramid.anyChanged(moves)) {
          // Draws random open moves until one belongs to pileMoves; anyChanged has just confirmed
          // that at least one exists.
          do {
            pyramid.flush();
            result = changed.random();
          } while (!moves.isActive(result));
          return result;
        } else {
          result = super.compute(budget);
        }

      } else {
        result = -1;
      }
      return result;
    }
  }

  /**
   * Returns the position (0–2) of the (index + 1)-th settings entry equal to count. For example,
   * with values {5, 2, 5}, findPoint(5, 1) returns 2, and with no match it returns -1.
   */
  public final int findPoint(int count, int index) {
    for (int i = 0; i < 3; i += 1) {
      if (((PyramidGame2) this.game).settings.values[i] == count) {
        if (--index < 0) {
          return i;
        }
      }
    }
    return -1;
  }
}
