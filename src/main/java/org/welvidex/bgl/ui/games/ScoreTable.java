/*
 * Builds and draws a score sheet as a scene2d table with one legend column and one column per
 * player, in one of three layouts chosen by mode. The constructor adds cells in a fixed order and
 * stores each cell's position in getCells() in cellIndex, indexed by player + 1 and sheet row + 1,
 * with index 0 for the legend column and the header row. setScoreText, setIconAt, refreshIcons and
 * draw all reach actors through cellIndex, so they depend on the layout the constructor built.
 * draw renders the children in two passes, with grid lines and highlights drawn between them.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import app.game.PlayerProfile;
import app.game.SyncState;
import app.games.YahtzeeLogic;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Represents a table with score values.
 */
public class ScoreTable extends Table {
  public final YahtzeeBoard game;
  /**
   * Keys of the score line labels.
   */
  public final String[] labels = {"ones", "twos", "threes", "fours", "fives", "sixes", "total", "bonus", "total.upper",
      "three.of.a.kind", "four.of.a.kind", "full.house", "small.straight", "large.straight", "yahtzee", "chance",
      "total.lower", "total.global"};

  public final int columnOrder[] = {
      0, 1, 2, 3, 4, 5,
      9, 10, 11, 12, 13, 14, 15,
      6, 7, 8,
      16, 17};

  /**
   * Only mode 1 reads this. A sheet row y - 1 whose entry here is 13 or more gets no cell, which
   * drops sheet rows 6, 7, 8, 16 and 17 (cellIndex y = 7, 8, 9, 17, 18).
   */
  public final int rowOrder[] = {
      0, 1, 2, 3, 4, 5,
      13, 14, 15,
      6, 7, 8,
      9, 10, 11, 12,
      16, 17};

  public final int mode;

  /**
   * Holds positions in getCells() by [column][row], with gameType + 1 columns of 19 rows each; -1
   * marks a cell that mode 1 never added.
   */
  public final int[][] cellIndex;

  public ScoreTable(YahtzeeBoard game, int mode, int gameType, boolean primary) {
    this.game = game;
    this.mode = mode;
    cellIndex = new int[gameType + 1][];
    for (int i = 0; i < gameType + 1; i++)
      cellIndex[i] = new int[18 + 1];

    defaults().spaceLeft(1).spaceBottom(1);
    switch (mode) {
      case 1:
        // One row per player
        for (int x = 0; x <= gameType; x++) {
          for (int y = 0; y <= 18; y++) {
            if (y > 0 && rowOrder[y - 1] >= 13) {
              cellIndex[x][y] = -1; // Empty space
              // continue skips both the add and the cellIndex store, so the -1 stays.
              continue;
            }
            if (x == 0) {
              // first row is legend
              if (y == 0) {
                add().expand().fill();
              } else if (y == 16) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "?", 1);
                add(labelActor).expand().fill();
              } else {
                Image icon = new Image();
                icon.setScaling(Scaling.fit);
                icon.setAlign(Align.center);
                add(icon).size(32, 16).expand().fill();
              }
            } else {
              Actor labelActor = new ScaledLabel2(game, "-", 1);
              add(labelActor).minWidth(30).expand().fill();
              // The listener receives the player index and sheet row (x - 1, y - 1), plus primary
              // and the mode.
              labelActor.addListener(new ScoreCellClickListener(this, x - 1, y - 1, primary, 1));
            }
            // This works because the cell just added is always the last entry in getCells().
            cellIndex[x][y] = getCells().size - 1;
          }
          row();
        }
        break;
      case 0:
        // Mode 0 adds cells row by row, so table rows match sheet rows directly. Legend rows 7, 8,
        // 9, 16, 17 and 18 are text labels, and the other legend rows are dice icons.
        for (int y = 0; y <= 18; y++) {
          for (int x = 0; x <= gameType; x++) {
            if (x == 0) {
              // First column is legend
              if (y == 0) {
                add().expand().fill();
              } else if (y == 7) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "Σ", 1);
                add(labelActor).height(20).expand().fill();
              } else if (y == 8) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "+", 1);
                add(labelActor).height(20).expand().fill();
              } else if (y == 9) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "Σ", 1);
                add(labelActor).height(20).expand().fill();
              } else if (y == 16) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "?", 1);
                add(labelActor).height(20).expand().fill();
              } else if (y == 17) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "Σ", 1);
                add(labelActor).height(20).expand().fill();
              } else if (y == 18) {
                ScaledLabel2 labelActor = new ScaledLabel2(game, "Tot.", 0.75f);
                add(labelActor).height(20).expand().fill();
              } else {
                Image icon = new Image();
                icon.setScaling(Scaling.fit);
                icon.setAlign(y < 8 ? 1 : 16); // center : right
                add(icon).size(30, 20).expand().fill();
              }
            } else {
              Actor labelActor = new ScaledLabel2(game, "-", 1);
              add(labelActor).minWidth(30).expand().fill();
              labelActor.addListener(new ScoreCellClickListener(this, x - 1, y - 1, primary, 0));
            }
            cellIndex[x][y] = getCells().size - 1;
          }
          row();
        }
        break;
      case 2:
        // Each mode 2 legend cell is a small table holding an icon as child 0 and the localized
        // label as child 1; draw and refreshIcons rely on that child order.
        for (int y = 0; y <= 18; y++) {
          for (int x = 0; x <= gameType; x++) {
            if (x == 0) {
              if (y == 0) {
                add().expand().fill();
              } else {
                Image icon = new Image();
                icon.setScaling(Scaling.fit);
                icon.setAlign(y < 8 ? 1 : 16); // center : right
                // labels[y - 1] builds the bundle key, for example yahtzee.ones when y = 1.
                ScaledLabel2 labelActor = new ScaledLabel2(game, game.bundle.get("yahtzee." + labels[y - 1]), 1);
                labelActor.centered = true;
                Table legend = new Table();
                legend.add(icon).size(30, 20).padRight(2);
                legend.add(labelActor).expand().fill().padRight(1);
                add(legend).height(20).expand().fill();
              }
            } else {
              Actor labelActor = new ScaledLabel2(game, "-", 1);
              add(labelActor).minWidth(30).expand().fill();
              labelActor.addListener(new ScoreCellClickListener(this, x - 1, y - 1, primary, 2));
            }
            cellIndex[x][y] = getCells().size - 1;
          }
          row();
        }
        break;
    }
    // pack lays out the cells now and gives the table its preferred size.
    pack();

    // Only children, such as the score labels that carry listeners, receive touches; the table
    // itself does not.
    setTouchable(Touchable.childrenOnly);
  }

  @Override
  public final void draw(Batch batch, float parentAlpha) {
    // The grid and highlight drawables use table-local coordinates, so the table transform is
    // applied for the whole method and undone by resetTransform at the end.
    applyTransform(batch, computeTransform());
    final Array<Cell> cells = getCells();

    batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
    // With no culling area, every visible child is drawn.
    setCullingArea(null);

    // First pass: only the legend icons and the player headers
    for (int i = 0; i < getChildren().size; i++)
      getChildren().get(i).setVisible(false);

    // Set dice visible
    for (int i = 0; i < 6; i++) {
      // Sheet rows 0–5 and 9–14 (cellIndex rows 1–6 and 10–15) are the twelve dice rows; these
      // stay visible in the first pass, along with the player headers.
      cells.get(cellIndex[0][i + 1]).getActor().setVisible(true);
      cells.get(cellIndex[0][i + 10]).getActor().setVisible(true);
    }
    for (int i = 1; i < cellIndex.length; i++)
      cells.get(cellIndex[i][0]).getActor().setVisible(true);

    // In mode 2 only the icon inside each dice-row legend shows in the first pass; its label waits
    // for the second pass.
    if (mode == 2)
      for (int i = 0; i < 6; i++) {
        ((Table) cells.get(cellIndex[0][i + 1]).getActor()).getChildren().get(0).setVisible(true);
        ((Table) cells.get(cellIndex[0][i + 10]).getActor()).getChildren().get(0).setVisible(true);
        ((Table) cells.get(cellIndex[0][i + 1]).getActor()).getChildren().get(1).setVisible(false);
        ((Table) cells.get(cellIndex[0][i + 10]).getActor()).getChildren().get(1).setVisible(false);
      }

    // Icons and headers are drawn with the batch's current shader and before the grid lines, so
    // the lines land on top of them.
    drawChildren(batch, parentAlpha);

    // Second pass: everything else, drawn with the table shader
    for (int i = 0; i < getChildren().size; i++)
      getChildren().get(i).setVisible(true);
    // Visibility set here lasts after draw returns: the headers, and outside mode 2 the dice
    // icons, stay hidden until the next draw call changes them again.
    for (int i = 1; i < cellIndex.length; i++)
      cells.get(cellIndex[i][0]).getActor().setVisible(false);

    if (mode == 2) {
      for (int i = 0; i < 6; i++) {
        ((Table) cells.get(cellIndex[0][i + 1]).getActor()).getChildren().get(0).setVisible(false);
        ((Table) cells.get(cellIndex[0][i + 10]).getActor()).getChildren().get(0).setVisible(false);
        ((Table) cells.get(cellIndex[0][i + 1]).getActor()).getChildren().get(1).setVisible(true);
        ((Table) cells.get(cellIndex[0][i + 10]).getActor()).getChildren().get(1).setVisible(true);
      }
    } else {
      for (int i = 0; i < 6; i++) {
        cells.get(cellIndex[0][i + 1]).getActor().setVisible(false);
        cells.get(cellIndex[0][i + 10]).getActor().setVisible(false);
      }
    }

    int idx = -100;
    if (mode == 1) {
      float vRow = getHeight();
      float x = 0;
      // Mode 1 draws a 1-unit vertical line at the right edge of each column.
      for (int i = 0; i < getColumns(); ++i) {
        x += getColumnWidth(i);
        game.drawableFactory.draw(batch, x, 0, 1, vRow);
      }

      float hCol = getWidth();
      if (((YahtzeeLogic) game.world).activeMask > 0) {
        // The lowest set bit k of activeMask picks player k, whose table row k + 1 is counted from
        // the bottom because strips are drawn upward from y = 0. With 3 rows and activeMask 0b10,
        // idx is 0, the bottom strip.
        idx = getRows() - 2 - Integer.numberOfTrailingZeros(((YahtzeeLogic) game.world).activeMask);
      }
      // Draw rows
      float y = 0;
      for (int i = 0; i < getRows(); ++i) {
        if (i == idx) {
          game.dimDrawable.draw(batch, 0, y, hCol, getRowHeight(i));
        }
        game.drawableFactory.draw(batch, 0, y, hCol, 1);
        y += getRowHeight(i);
      }
      // This closing line sits at the top edge, after the height of the last row has been added.
      game.drawableFactory.draw(batch, 0, y, hCol, 1);
    } else {
      float hCol = getWidth();
      // Strips and lines stack upward from y = -3, each step adding getRowHeight(i). A line
      // follows each of the first getRows() - 1 rows, so none is drawn above the last row.
      float y = -3;
      for (int i = 0; i < getRows() - 1; ++i) {
        // Strips 1 and 9 use hoverDrawable and strips 10 and 11 use shadeDrawable, each inset by 1
        // so the line below stays visible.
        if (i == 1) {
          game.hoverDrawable.draw(batch, 0, y + 1, hCol, getRowHeight(i) - 1);
        }
        if (i == 9) {
          game.hoverDrawable.draw(batch, 0, y + 1, hCol, getRowHeight(i) - 1);
        }
        if (i == 10) {
          game.shadeDrawable.draw(batch, 0, y + 1, hCol, getRowHeight(i) - 1);
        }
        if (i == 11) {
          game.shadeDrawable.draw(batch, 0, y + 1, hCol, getRowHeight(i) - 1);
        }
        y += getRowHeight(i);
        game.drawableFactory.draw(batch, 0, y, hCol, 1);
      }

      float vRow = getHeight();

      SyncState logic = game.world;
      if (((YahtzeeLogic) logic).activeMask > 0) {
        // The lowest set bit k picks player k, and that player's column k + 1 (after the legend)
        // is dimmed: activeMask 0b100 gives idx 2 and dims column 3. Without a positive mask, idx
        // stays -100 and no column matches.
        idx = Integer.numberOfTrailingZeros(((YahtzeeLogic) logic).activeMask);
      }

      float x = 0;
      for (int i = 0; i < getColumns(); ++i) {
        if (i == idx + 1) {
          game.dimDrawable.draw(batch, x, 0, getColumnWidth(i), vRow);
        }
        x += getColumnWidth(i);
        game.drawableFactory.draw(batch, x, 0, 1, vRow);
      }

    }

    // The table shader draws the remaining children, mainly the labels, and the previous shader is
    // then restored so actors drawn later are unaffected.
    ShaderProgram lastShader = batch.getShader();
    batch.setShader(game.screen);
    drawChildren(batch, parentAlpha);
    batch.setShader(lastShader);

    resetTransform(batch);
  }

  /**
   * Sets an icon into the scoreTable table.
   *
   * @param playerIndex player index, this is the column to modify
   * @param p           player profile
   * @param color       back color
   */
  public final void setIconAt(int playerIndex, PlayerProfile p, Color color) {
    // Replaces the header cell of column playerIndex + 1 with a tinted table around the player
    // icon. draw finds the new actor through the cell, so the swap needs no other bookkeeping.
    Cell<?> cell = getCells().get(cellIndex[playerIndex + 1][0]);
    Table t = new Table();
    t.setBackground(game.drawableFactory.tint(color));
    t.add(new Image(p.playerIcon(), Scaling.fit)).height(18).width(20).pad(2);
    cell.setActor(t);
    // pack lays the table out again, since the new header can change the column width.
    pack();
  }

  public final void setScoreText(int table, int line, String text, boolean red) {
    int c = cellIndex[table + 1][columnOrder[line] + 1];
    if (c == -1) return; // Empty cell
    Label label = (Label) getCells().get(c).getActor();
    label.setText(text);
    label.setColor(red ? Color.CYAN : Color.WHITE);
    label.clearActions();
  }

  public final void refreshIcons() {
    int mode = this.mode;
    YahtzeeBoard game = this.game;
    int[][] cellIndex = this.cellIndex;
    // Needs at least 12 drawables: d[0..5] go to dice rows 1–6 and d[6..11] go to rows 10–15.
    Drawable[] d = game.diceDrawables;
    // In mode 2 the image is child 0 of the legend table the constructor built.
    if (mode == 2)
      for (int i = 0; i < 6; i++) {
        ((Image) ((Table) getCells().get(cellIndex[0][i + 1]).getActor()).getChildren().get(0)).setDrawable(d[i]);
        ((Image) ((Table) getCells().get(cellIndex[0][i + 10]).getActor()).getChildren().get(0)).setDrawable(d[i + 6]);
      }
    else
      for (int i = 0; i < 6; i++) {
        ((Image) getCells().get(cellIndex[0][i + 1]).getActor()).setDrawable(d[i]);
        ((Image) getCells().get(cellIndex[0][i + 10]).getActor()).setDrawable(d[i + 6]);
      }
  }
}
