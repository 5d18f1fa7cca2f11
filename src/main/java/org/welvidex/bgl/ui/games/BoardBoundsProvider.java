/*
 * Gives the domino board's view limits. clampRect grows a rectangle over the rotated corners of
 * each tile, reached by walking the prev links from slot 1 of the game's first layer. clampPoint
 * always pins the point to the origin, and getBounds returns a fixed square centred on the origin.
 * Tile poses come from updateTileState, which fills the shared tileState object; bind uses the
 * same method.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import org.welvidex.bgl.ui.widgets.PawnPosition;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;

import app.games.DominoGame;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.PackedSlotMap;
import app.game.TablePawn;
import layout.Alignment;

/**
 * Supplies the view limits of the domino board from the tiles on the table.
 */
public final class BoardBoundsProvider implements ViewPaneLimits
  {
  public final DominoScreen screen;
  /**
   * Scratch pose overwritten for every corner in clampRect, so its contents only hold until the
   * next call.
   */
  public final PawnPosition tileState;

  public BoardBoundsProvider(DominoScreen screen)
    {
    this.screen = screen;
    tileState = new PawnPosition();
    }

  @Override
  public final Rectangle clampRect(com.badlogic.gdx.scenes.scene2d.Group actor, Rectangle boundingBox)
    {
    DominoScreen screen = this.screen;

    // Starts as a zero-size rectangle at the origin, so the merged result always contains (0, 0),
    // even when there are no tiles.
    boundingBox.set(-0f, -0f, 0, 0);

    // Walk the tile chain starting at cell 1 and merge the four corners of each tile
    PackedSlotMap state = ((DominoGame)screen.world).firstLayer;
    int initialIndex = DominoScreen.INITIAL_INDEX;
    ChainNode cell = state.slots[1];
    // The walk ends when a tile's prev link is null; an empty slot 1 leaves the zero rectangle.
    while (cell != null)
      {
      for (int i = 0; i < 4; i++)
        {
        PawnPosition tileState = this.tileState;
        updateTileState((TablePawn)cell, tileState);
        // Bit 0 of i picks the left or right half-width (±34.5) and bit 1 picks the bottom or top
        // half-height (±66.5), so i = 0..3 visits all four corners of a 69 by 133 tile.
        float cornerOffsetX = ((i & 1) == 0 ? -0.5f : 0.5f) * 69f;
        float cornerOffsetY = ((i & 2) == 0 ? -0.5f : 0.5f) * 133f;
        float cos = MathUtils.cosDeg(tileState.rotation);
        float sin = MathUtils.sinDeg(tileState.rotation);
        boundingBox.merge(Alignment.align(cornerOffsetY, sin, cornerOffsetX * cos, 34.5f) + tileState.x,
                          Alignment.align(cornerOffsetY, cos, cornerOffsetX * -sin, 66.5f) + tileState.y);
        }
      cell = ((TablePawn)cell).prev;
      }
    return boundingBox;
    }

  @Override
  public final Vector2 clampPoint(com.badlogic.gdx.scenes.scene2d.Group actor, Vector2 p)
    {
    return p.set(0f, 0f);
    }

  public final void updateTileState(TablePawn cell, PawnPosition pawnPosition)
    {
    DominoScreen screen = this.screen;
    int slot = ((DominoGame)screen.world).firstLayer.slotOf(cell.index);
    int initialIndex = DominoScreen.INITIAL_INDEX;
    // Only a tile in slot 1 gets a pose; for any other slot, pawnPosition keeps whatever it held,
    // which in clampRect is the last pose written.
    if (slot == 1)
      {
      pawnPosition.reset();
      // Grid units become pixels at 34.5 each: cell.x = 4 gives x = 138.
      pawnPosition.x = cell.x * 34.5f;
      pawnPosition.y = cell.y * 34.5f;
      pawnPosition.rotation = cell.rotation;
      pawnPosition.scaleX = pawnPosition.scaleY = 1f;
      pawnPosition.parent = screen.boardGroup;
      pawnPosition.visible = true;
      pawnPosition.flipped = true;
      }
    }

  @Override
  public final void bind(Cell2 cellState, PawnPosition pawnPosition)
    {
    updateTileState((TablePawn)cellState, pawnPosition);
    }

  @Override
  public final Rectangle getBounds(com.badlogic.gdx.scenes.scene2d.Group actor, Rectangle dest)
    {
    // Spans -3208.5 to 3208.5 on both axes, whatever tiles are on the table.
    return dest.set(-3208.5f, -3208.5f, 6417f, 6417f);
    }
  }
