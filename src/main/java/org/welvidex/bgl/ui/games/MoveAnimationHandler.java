/*
 * Animates a pawn to its new place when a pawn event arrives, with the behaviour chosen by kind.
 * Kind 0 is a chess board, where a knight's L-shaped move of a piece of kind 2 gets a two-leg path
 * through a corner square. Kind 1 walks a stack game's track slot by slot to build the path, and
 * re-places the other pawns in the source and target slots. Any other kind re-places the pawn on a
 * NainJaune board. Screen positions come from boardView.bind, which writes the position of a
 * packed index into the board's gesture.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.Vector2;
import app.games.AbstractStackGame;
import app.games.BearOffSearch;
import app.games.ChessGame2;
import app.games.PawnGame;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.Vector2Path;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class MoveAnimationHandler
    implements
    PawnListener {
  /**
   * Each branch casts screen to its own board class, so kind must match the widget type passed in,
   * or the cast fails.
   */
  public final int           kind;
  public final BoardWidget screen;

  public MoveAnimationHandler (final BoardWidget screen, final int kind) {
    this.kind = kind;
    this.screen = screen;
  }

  @Override
  public final void onPawnEvent (final ChainNode node, final int mask, final int etype, final Object UNSETClicks) {
    switch (kind) {
      case 0: {
        final ChessBoardWidget board = (ChessBoardWidget) screen;
        if (ChessGame2.pieceKind(node.value) != 2) {
          board.selection.updateTarget(node, true, true);

        } else {
          final PawnGroup state = (ChessGame2) board.game;
          final ChessGame2 qstate = (ChessGame2) (state);
          // mask is the packed index the pawn came from and node.index is where it is now. slotOf
          // turns both into squares, and only squares below 64 are animated.
          final int sourceIdx = qstate.firstLayer.slotOf(mask);
          final int destIdx = qstate.firstLayer.slotOf(node.index);
          boolean done = false;

          if (sourceIdx < 64 && destIdx < 64) {
            // The eight knight offsets as (file, rank) pairs.
            final int[][] deltas = new int[][] {{
              -2,
              1
            }, {
              2,
              1
            }, {
              -2,
              -1
            }, {
              2,
              -1
            }, {
              -1,
              2
            }, {
              1,
              2
            }, {
              -1,
              -2
            }, {
              1,
              -2
            }};

            // The file is the low three bits of the square, and the rank comes from rankOf.
            final int sourceX = sourceIdx & 0x7;
            final int sourceY = ChessGame2.rankOf(sourceIdx);
            final int destX = destIdx & 0x7;
            final int destY = ChessGame2.rankOf(destIdx);

            for (int i = 0; i < 8; i++) {
              final int sx = sourceX + deltas[i][0];
              final int sy = sourceY + deltas[i][1];
              if (destX == sx
                      && destY == sy) {
                final PawnActor pawnActor = (PawnActor) node.payload;
                if (pawnActor != null) {
                  pawnActor.toFront();
                  final Vector2Path path = new Vector2Path(3);
                  path.addPoint(new Vector2(pawnActor.getX(), pawnActor.getY()));

                  final ChainNode cursor = new ChainNode(0);

                  // The longer leg goes first. From (1,0) to (3,1) the delta is (2,1), so the
                  // corner is (3,0) on the source rank. A delta of (1,2) would instead pass
                  // through the destination file on the source rank.
                  if (Math.abs(deltas[i][0]) > Math.abs(deltas[i][1])) {
                    cursor.index = qstate.firstLayer.packIndex(ChessGame2
                                                                  .squareIndex(destX, sourceY), 0);
                  } else {
                    cursor.index = qstate.firstLayer.packIndex(ChessGame2
                                                                  .squareIndex(sourceX, destY), 0);
                  }

                  // bind writes into board.gesture, which is read straight away. The same cursor
                  // is reused for the second leg.
                  board.boardView.bind(cursor, board.gesture);
                  path.addPoint(new Vector2(board.gesture.x, board.gesture.y));

                  cursor.index = qstate.firstLayer.packIndex(ChessGame2
                                                                .squareIndex(destX, destY), 0);

                  board.boardView.bind(cursor, board.gesture);
                  path.addPoint(new Vector2(board.gesture.x, board.gesture.y));

                  // Plays the three-point path over a duration of 0.6.
                  pawnActor.moveAlongPath(0, path, 0.6f);
                  done = true;
                }
                break;
              }
            }
          }

          // Reached when no offset matches, a square is off the board, or the pawn has no actor:
          // the pawn is then simply re-placed.
          if (!done) {
            board.selection.updateTarget(node, true, true);
          }
        }
        break;
      }
      case 1: {
        final AbstractGameBoard board1 = (AbstractGameBoard) screen;
        // row picks which track nextIndex, previousIndex and primaryTargets use for this pawn.
        final int row = node.value >> 3;
        final PawnGroup state = ((AbstractStackGame) board1.world);
        final int sourceSlot = ((AbstractStackGame) state).firstLayer.slotOf(mask);
        // elementMask keeps the position inside the slot, which is reused when the path passes the
        // source or target slot.
        final int sourceIndex = mask & ((AbstractStackGame) state).firstLayer.elementMask;

        final int destSlot = state.firstLayer.slotOf(node.index);
        final int destIndex = node.index & ((AbstractStackGame) state).firstLayer.elementMask;

        final ChainNode cursor = new ChainNode(node.value);
        final PawnActor pawnActor = (PawnActor) node.payload;

        // Re-place the other pawns of the source slot
        ChainNode child = state.firstLayer.slots[sourceSlot];
        while (child != null) {

          // The moved pawn is skipped here; it gets its own placement or animation below.
          if (!child.equals(node)) {
            board1.selection.updateTarget(child, true, false);
          }
          child = child.next;
        }

        // Re-place the other pawns of the target slot
        child = state.firstLayer.slots[destSlot];
        while (child != null) {
          if (!child.equals(node)) {
            board1.selection.updateTarget(child, true, false);
          }
          child = child.next;
        }

        if (pawnActor != null) {
          pawnActor.toFront();

          final Vector2Path path = new Vector2Path(7);

          // Up to three attempts to build a path: forward steps, backward steps,
          // and for a PawnGame forward steps turning backward at the primary target
          int passOverride = 0;
          while (passOverride < 3) {
            // Pass 2 runs only for a PawnGame; for other games it is skipped.
            if (!(passOverride == 2 && !(state instanceof PawnGame))) {
              path.points.clear();
              path.addPoint(new Vector2(pawnActor.getX(), pawnActor.getY()));

              int index = sourceSlot;
              final int[] base = ((AbstractStackGame) state).baseIndex;
              int stepCount = ((AbstractStackGame) state).cycleLength;
              boolean canWrap = false;

              // Pass 0 limits the walk to 6 steps when the source slot lies outside base[0] to
              // base[3] + 3, and pass 1 makes the same test on the target slot. For example, with
              // base[0] 4 and base[3] 20, source slot 2 gets 6 steps. Pass 2 always gets 6 steps;
              // otherwise the walk may take the full cycleLength.
              if (passOverride != 0) {
                if (passOverride == 1) {
                  final int stackBase = base[0];
                  final int bearStart = base[3] + 3;
                  if (destSlot > bearStart || stackBase > destSlot) {
                    stepCount = 6;
                  }
                } else {
                  stepCount = 6;
                }
              } else {
                final int stackBase = base[0];
                final int bearStart = base[3] + 3;
                if (sourceSlot > bearStart || stackBase > sourceSlot) {
                  stepCount = 6;
                }
              }

              // Only pass 1 walks backward from its start.
              if (passOverride != 0 && passOverride == 1) {
                canWrap = true;
              }

              for (int step = 0; step < stepCount; step++) {
                if (canWrap) {
                  index = ((AbstractStackGame) state).previousIndex(index, row, destSlot);
                } else {
                  index = ((AbstractStackGame) state).nextIndex(index, row, true);
                }

                if (index == -1) {
                  break;
                }
                // On pass 2, reaching the row's primary target turns the rest of the walk
                // backward.
                if (passOverride == 2 && index == ((AbstractStackGame) state).primaryTargets[row]) {
                  canWrap = true;
                }

                // Intermediate slots use position 0; the source and target slots keep the pawn's
                // real positions.
                cursor.index = state.firstLayer.packIndex(index, index == destSlot ? destIndex : (index == sourceSlot ? sourceIndex : 0));

                board1.boardView.bind(cursor, board1.gesture);
                path.addPoint(new Vector2(board1.gesture.x, board1.gesture.y));

                if (index == destSlot) {
                  // An arrival on the first step is placed directly rather than animated.
                  if (step == 0) {
                    board1.selection.updateTarget(node, true, true);
                  } else {
                    // The path, scale and rotation all use the same duration, so they finish
                    // together. Step 4 gives 0.5.
                    final float delay = step * 0.025f + 0.4f;
                    pawnActor.moveAlongPath(0, path, delay);
                    pawnActor.animateScale(0, board1.gesture.scaleX, board1.gesture.scaleY, delay); pawnActor.addAction(Actions.rotateTo(board1.gesture.rotation, delay));
                  }
                  break;
                }
              }
              if (index == destSlot) {
                // Returning here skips both the error log and the final placement.
                return;
              }
            }
            passOverride++;
          }

          // All passes failed to reach the target slot, so the pawn falls through to a plain
          // placement.
          Gdx.app.error("LudoUI", "Move animation failed for pawn from slot #" + sourceSlot + " to slot #" + destSlot);
        }
        board1.selection.updateTarget(node, true, true);
        break;
      }
      default: {
        final NainJauneBoard board2 = (NainJauneBoard) screen;
        final int sourceSlot = ((BearOffSearch) board2.world).firstLayer.slotOf(mask);
        final int destSlot = ((BearOffSearch) board2.world).firstLayer.slotOf(node.index);
        // The pawn is animated only when it actually changed slots.
        board2.selection.updateTarget(node, true, sourceSlot != destSlot);
        break;
      }
    }
  }
}
