/*
 * Accepts a drop only when the target position's parent is the owner board's boardGroup, ignoring
 * the button, the cell and the source position.
 */
package org.welvidex.bgl.ui.games;

import org.welvidex.bgl.ui.widgets.DropValidator;
import org.welvidex.bgl.ui.widgets.PawnPosition;

import app.game.Cell2;

public final class NainJauneDropValidator implements DropValidator
  {
  public final NainJauneBoard owner;

  public NainJauneDropValidator(NainJauneBoard owner)
    {
    this.owner = owner;
    }

  @Override
  public final boolean canDrop(int mouseButton, Cell2 cellState, PawnPosition from, PawnPosition to)
    {
    return to.parent == owner.boardGroup;
    }
  }
