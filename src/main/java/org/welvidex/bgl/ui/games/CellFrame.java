/*
 * Shows a single Sudoku cell at (column, row) and rebuilds its children from the game state. An
 * empty cell shows its candidate symbols as small tiles in a sub-grid. A filled cell shows one
 * full-size symbol, with style 0 for fixed cells and style 1 for the others. Green borders are
 * added depending on showBorder and highlighted. pulseChildren flashes every child red and back to
 * white.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import app.games.SudokuGame;
import app.games2.BoardWidget;
import app.games2.SymbolCellFactory;

public final class CellFrame extends WidgetGroup {
    public boolean showBorder;
    public boolean highlighted;
    public final BoardWidget game;
    public final int column;
    public final int row;

    public CellFrame(BoardWidget game, int column, int row) {
        this.game = game;
        this.column = column;
        this.row = row;
    }

    /**
     * Each of the four strips is 6 units thick and lies inside the cell. They are sized from the
     * current width and height, so the cell must be sized first.
     */
    public final void addBorders() {
        Image img;
        Color color = Color.GREEN;
        img = new Image(this.game.pixel);
        img.setColor(color);
        img.setBounds(0.0f, 0.0f, getWidth(), 6.0f);
        addActor(img);
        img = new Image(this.game.pixel);
        img.setColor(color);
        img.setBounds(0.0f, getHeight() - 6.0f, getWidth(), 6.0f);
        addActor(img);
        img = new Image(this.game.pixel);
        img.setColor(color);
        img.setBounds(0.0f, 0.0f, 6.0f, getHeight());
        addActor(img);
        img = new Image(this.game.pixel);
        img.setColor(color);
        img.setBounds(getWidth() - 6.0f, 0.0f, 6.0f, getHeight());
        addActor(img);
    }

    public final void pulseChildren() {
        for (Actor a : getChildren()) {
            // Clearing actions first restarts the pulse instead of stacking it, giving a 0.5s fade
            // to red and then 0.5s back to white.
            a.clearActions();

            float duration = 0.5f;

            a.addAction(Actions.sequence(Actions.color(Color.RED, duration, Interpolation.pow2Out), Actions.color(Color.WHITE, duration, Interpolation.pow2Out)));
        }
    }

    public final void rebuild() {
        // Removing all children, borders included, lets rebuild be called repeatedly without
        // piling up actors.
        clearChildren();

        final int value = ((SudokuGame) game.state).valueAt(column, row);
        SymbolCellFactory cf = (SymbolCellFactory) game.tileFactory;
        if (value == 0) {
            if (showBorder) {
                addBorders();
            }
            // bits from 6 upwards mark the candidate symbols of an empty cell
            int candidates = ((SudokuGame) game.state).cells.values[((SudokuGame) game.state).index(column, row)] >>> 6;
            int side = ((SudokuGame) game.state).side;
            // side is the number of symbols and size the sub-grid width. With side 9 and size 3,
            // each candidate tile is a third of the cell.
            float cellSize = getWidth() / ((SudokuGame) game.state).size;
            for (int i = 0; i < side; i++) {
                if (((1 << i) & candidates) == 0) {
                    continue;
                }
                Actor cellActor = cf.createCell(i + 1, 2);
                cellActor.setSize(cellSize, cellSize);
                // Bit i stands for symbol i+1, and the tiles fill from the top left: with size 3,
                // i=4 lands at x=1, rowIndex=1, the middle tile.
                int x = i % ((SudokuGame) game.state).size;
                int rowIndex = i / ((SudokuGame) game.state).size;
                cellActor.setPosition(x * cellSize, getHeight() - (rowIndex + 1) * cellSize);
                addActor(cellActor);
            }
        } else {
            // Fixed cells show a border only when highlighted, while entered cells also show it
            // when showBorder is set.
            if (((SudokuGame) game.state).isFixed(column, row)) {
                Actor a = cf.createCell(value, 0);
                a.setSize(getWidth(), getHeight());
                addActor(a);
                if (highlighted) {
                    addBorders();
                }
            } else {
                Actor a = cf.createCell(value, 1);
                a.setSize(getWidth(), getHeight());
                addActor(a);
                if (highlighted || showBorder) {
                    addBorders();
                }
            }
        }
    }
}
