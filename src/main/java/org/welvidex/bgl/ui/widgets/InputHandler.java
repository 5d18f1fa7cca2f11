/*
 * Interface with reset, a float-returning pick over a cell and pawn position, and touch handling.
 */
package org.welvidex.bgl.ui.widgets;

import app.game.Cell2;

public interface InputHandler {
    void reset();

    float pick(Cell2 cell, PawnPosition pawnPos);

    void onTouch(Cell2 cell, float x, float y);

}
