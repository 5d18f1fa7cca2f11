/*
 * Builds and drives a Sudoku board view. It holds a grid of CellFrame actors laid out in regions,
 * a side panel of digit buttons plus three extra buttons, a hidden number pad, two caller-supplied
 * buttons and a layer for green highlights. Clicks go through BoardClickListener6 instances tagged
 * with an integer code and end in selectCell, applyNumber or placeValue, which turn the selected
 * cell and a value into encoded moves or candidates on the game. The widget listens to the game's
 * cells, so each changed index rebuilds the matching CellFrame and re-dims completed digits.
 * Layout flips between landscape, with the panel beside the board on the side chosen by the
 * left-handed setting, and portrait, with the panel below it.
 */
package app.games2;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.IntChangeListener;
import app.games.SudokuGame;
import layout.Alignment;
import org.welvidex.bgl.ui.games.BoardClickListener6;
import org.welvidex.bgl.ui.games.BoardListener;
import org.welvidex.bgl.ui.games.CellFrame;
import org.welvidex.bgl.ui.games.GameLayoutGroup;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.FlowGroup;
import org.welvidex.bgl.ui.widgets.ShaderLabel;

/** Sudoku board with its number panel, number pad and cell highlights. */
public final class BoardWidget extends AnimatedGroup implements IntChangeListener {
    /**
     * Value that placeValue treats as an erase request; it also matches the value that applyNumber
     * and selectCell read as an empty cell.
     */
    public static final int NO_SELECTION = 0;

    // Dependencies
    public final app.games2.SudokuGame owner;
    public final BoardListener tileFactory;
    public final Drawable pixel;

    // Layout Actors
    public final WidgetGroup boardGroup;
    public final float boardSize, scale;
    /**
     * Holds only the first side tiles, the digits 1..side, so onChanged can dim them; the tiles
     * for 0, -1 and -2 are not stored.
     */
    public final Actor[] digitButtons;
    public final GameLayoutGroup sidePanel;
    /**
     * Starts true to match the initial panel position and is compared with the left-handed setting
     * on every act call.
     */
    public boolean panelOnLeft;
    public final Actor primaryButton, secondaryButton;
    public final GameLayoutGroup numberPad;

    // Logic Actors
    public final Group highlightLayer;
    /**
     * Indexed [column][row], matching the CellFrame constructor arguments and the lookups through
     * cell.column and cell.row elsewhere.
     */
    public final CellFrame[][] cells;
    /**
     * Only a non-given cell is stored here; tapping a given cell leaves it null and only
     * highlights matching values.
     */
    public CellFrame selectedCell;
    /**
     * True while showCandidates is shading rows, columns and regions for a value; selectCell reads
     * it to toggle the shading on a repeated tap.
     */
    public boolean hintsShown = false;

    /**
     * Adds child actors in draw order: side panel, the two supplied buttons, number pad, region
     * backgrounds and lines, highlight layer and finally the cell frames, so later groups paint
     * over earlier ones.
     */
    public BoardWidget(app.games2.SudokuGame owner, SudokuGame game, SoundManager soundManager, ShaderLabel primaryButton, ShaderLabel secondaryButton, SymbolCellFactory tileFactory, Drawable pixel, AssetRequest request) {
        super(game, soundManager, request);
        this.owner = owner;
        this.tileFactory = tileFactory;
        this.pixel = pixel;

        // Board size calc: cells of 64 plus 6 between regions plus the outer border
        final SudokuGame state = (SudokuGame) world;
        // side is the number of cells per board row and column, size the number of cells along one
        // region edge; a classic board has side 9 and size 3.
        final int side = state.side;
        final int size = state.size;
        final float cellSize = 64, boardPixels = side * 64;
        boardSize = Alignment.align(size - 1, 6.0f, boardPixels, 2.0f);

        // Listen for changes
        game.cells.addListener(this);

        // Create group
        final WidgetGroup boardGroup = this.boardGroup = new WidgetGroup();
        boardGroup.setFillParent(true);
        addActor(boardGroup);
        layout.addView(0, boardGroup);

        {
            // Setup side panel
            final FlowGroup numberFlow = new FlowGroup();
            numberFlow.setFillParent(true);
            numberFlow.setGap(8);
            numberFlow.centerVertically();

            // A board with regions of two cells keeps panel graphics at natural scale; larger
            // boards enlarge them by half.
            scale = size == 2 ? 1.0f : 1.5f;
            // With scale 1.5 a button is 1.5 * 64 - 8 = 88 wide and the tile inside is 88 / 1.5 ≈
            // 58.7, so after the group's scale it fills the button again; with scale 1 both are
            // 56.
            final float buttonSize = scale * 64 - 8, tileSize = buttonSize / scale;
            digitButtons = new Actor[side];
            // side + 3 buttons: for side 9 the loop runs twelve times, and i = 9, 10, 11 give the
            // values 0, -1 and -2.
            for (int i = 0, n = side + 3; i < n; i++) {
                final int value = i >= side ? side - i : i + 1; // 1..side, then 0, -1, -2

                final Group selectButton = new Group();
                selectButton.setUserObject(value);
                selectButton.setSize(buttonSize, buttonSize);
                // Code 0 marks a side panel button; the other listeners use 1 for the secondary
                // button, 2 for pad tiles, 3 for cells and 4 for the widget itself.
                selectButton.addListener(new BoardClickListener6(this, 0));
                numberFlow.addActor(selectButton);

                final Group g = new Group();
                // Transform must be on for setScale to affect how scene2d draws the children.
                g.setTransform(true);
                g.setScale(scale);
                selectButton.addActor(g);

                final Actor tile = tileFactory.createCell(value, 0);
                tile.setSize(tileSize, tileSize);
                g.addActor(tile);

                // Tile border (2px on each side)
                {
                    // Four 2-pixel black strips frame the tile along its left, bottom, right and
                    // top edges inside tileSize.
                    final Image vborder1 = new Image(pixel);
                    vborder1.setColor(Color.BLACK);
                    vborder1.setBounds(0, 0, 2, tileSize);
                    g.addActor(vborder1);

                    final Image hborder1 = new Image(pixel);
                    hborder1.setColor(Color.BLACK);
                    hborder1.setBounds(0, 0, tileSize, 2);
                    g.addActor(hborder1);

                    final Image vborder2 = new Image(pixel);
                    vborder2.setColor(Color.BLACK);
                    vborder2.setBounds(tileSize - 2, 0, 2, tileSize);
                    g.addActor(vborder2);

                    final Image hborder2 = new Image(pixel);
                    hborder2.setColor(Color.BLACK);
                    hborder2.setBounds(0, tileSize - 2, tileSize, 2);
                    g.addActor(hborder2);
                }

                if (i < side) {
                    digitButtons[i] = tile;
                }
            }

            // Side panel
            final GameLayoutGroup sidePanel = this.sidePanel = new GameLayoutGroup(this);
            // Initial size and left placement; sizeChanged later resizes the panel to 160 * scale
            // and repositions it for the current orientation.
            sidePanel.setSize(192f * scale, boardSize);
            sidePanel.setPosition(-sidePanel.getWidth() - 24, 0);
            sidePanel.addActor(numberFlow);
            panelOnLeft = true;
            // Side panel <-
            boardGroup.addActor(sidePanel);
        }

        {
            // Side panel buttons
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
            {
                // The primary button ignores touches and, like the secondary one, starts hidden;
                // applyNumber shows both only for boards with size above 2.
                primaryButton.setTouchable(Touchable.disabled);
                primaryButton.setWidth(16 * 8 * scale);
                primaryButton.setVisible(false);
            }
            {
                secondaryButton.setWidth(16 * 8 * scale);
                secondaryButton.setHeight(8 * 8);
                secondaryButton.setVisible(false);
            }
            boardGroup.addActor(secondaryButton);
            boardGroup.addActor(primaryButton);

            secondaryButton.addListener(new BoardClickListener6(this, 1));
        }

        {
            // Number pad
            final GameLayoutGroup numberPad = this.numberPad = new GameLayoutGroup(this);
            // 20 * 8 * scale gives a square of 240 for scale 1.5 and 160 for scale 1.
            numberPad.setSize(20 * 8 * scale, 20 * 8 * scale);
            numberPad.setVisible(false);

            // Number pad grid
            final float numberPadStep = numberPad.getWidth() / size;
            for (int i = 0; i < size; i++) {
                // Number pad tiles
                for (int j = 0; j < size; j++) {
                    // i is the pad column and j the pad row counted from the top, so for size 3, i
                    // = 1 and j = 0 gives value 2, placed at x = 82 and y = (3 - 0 - 1) * 80 + 2 =
                    // 162, the top-middle tile.
                    final int value = j * size + i + 1; // 1-side

                    final Actor tile = tileFactory.createCell(value, 0);
                    tile.setUserObject(value);
                    tile.setBounds(i * numberPadStep + 2, (size - j - 1) * numberPadStep + 2, numberPadStep, numberPadStep);
                    numberPad.addActor(tile);
                    tile.addListener(new BoardClickListener6(this, 2));
                }
            }

            // Lines on top of tiles
            for (int i = 0; i <= size; i++) {
                // size + 1 lines each way bound the columns and rows; they are added after the
                // tiles so they draw over the tile edges.
                final float pos = i * numberPadStep + 0;

                // Vertical line
                final Actor vline = new Image(pixel);
                vline.setColor(0f, 0f, 0f, 1f);
                // The extra 2 pixels let each vertical line reach the top corner, where the last
                // horizontal line at pos = width ends.
                vline.setSize(2, numberPad.getWidth() + 2);
                vline.setPosition(pos, 0);
                numberPad.addActor(vline);

                // Horizontal line
                final Actor hline = new Image(pixel);
                hline.setColor(0f, 0f, 0f, 1f);
                hline.setSize(numberPad.getWidth(), 2);
                hline.setPosition(0, pos);
                numberPad.addActor(hline);
            }
            boardGroup.addActor(numberPad);
        }
        // Number pad <-

        {
            // Regions
            for (int rx = 0; rx < size; rx++) {
                for (int ry = 0; ry < size; ry++) {
                    // Each region advances by size * 64 plus 6, the same 6-pixel gap the cell grid
                    // adds after each region; for size 3 region 1 starts at 198.
                    final float regionSize = size * 64 + 4 + 2f;
                    final float rrx = rx * regionSize, rry = ry * regionSize;

                    final Actor cell = new Image(pixel);
                    // Translucent grey backing for one region, added before its lines and the
                    // cells so both land on top.
                    cell.setColor(0.75f, 0.75f, 0.75f, 0.75f);
                    cell.setSize(size * cellSize, size * cellSize);
                    cell.setPosition(rrx, rry);
                    boardGroup.addActor(cell);

                    // Region lines
                    for (int i = 0; i <= size; i++) {
                        // Vertical line
                        final Actor vline = new Image(pixel);
                        vline.setColor(0f, 0f, 0f, 1f);
                        vline.setSize(2, size * cellSize + 2);
                        vline.setPosition(rrx + i * cellSize, rry);
                        boardGroup.addActor(vline);

                        // Horizontal line
                        final Actor hline = new Image(pixel);
                        hline.setColor(0f, 0f, 0f, 1f);
                        hline.setSize(size * cellSize + 2, 2);
                        hline.setPosition(rrx, rry + i * cellSize);
                        boardGroup.addActor(hline);
                    }
                }
            }
            // Regions <-
        }

        /* Highlight area */
        final Group highlightLayer = this.highlightLayer = new Group();
        // Added before the cell layer, so highlight rectangles paint beneath the cells.
        boardGroup.addActor(highlightLayer);
        /* Cell layer */
        cells = new CellFrame[game.side][game.side];
        final GameLayoutGroup cellLayer = new GameLayoutGroup(this);
        boardGroup.addActor(cellLayer);
        {
            // Build grid
            float cx = 0, cy;
            // cx and cy accumulate the region gaps: with size 3, column i = 3 sits at 3 * 64 + 6 +
            // 2 = 200, which is region 1's start 198 plus the 2-pixel line.
            for (int i = 0; i < side; i++) {
                cy = 0;
                for (int j = 0; j < side; j++) {
                    final CellFrame cell = new CellFrame(this, i, j);
                    cell.addListener(new BoardClickListener6(this, 3));
                    // Cells are 62 wide on a 64 pitch, so the 2-pixel grid lines stay visible
                    // between them.
                    cell.setSize(62, 62);
                    cell.setPosition(i * 64 + cx + 2, j * 64 + cy + 2);
                    cellLayer.addActor(cell);
                    cells[i][j] = cell;

                    // Gap after each region row
                    if ((j + 1) % size == 0) {
                        cy += 6;
                    }
                }

                // Gap after each region column
                if ((i + 1) % size == 0) {
                    cx += 6;
                }
            }
        }

        // Clicks that hit no cell
        addListener(new BoardClickListener6(this, 4));
    }

    /**
     * Writes value into the selected cell through game.moves; when game.hasChanged rejects the
     * encoded move it instead pulses the conflicting cells and red strips over their row, column
     * or region. Does nothing without a selected cell.
     */
    public static void placeValue(final BoardWidget boardWidget, final int value) {
        if (boardWidget.selectedCell == null) {
            return;
        }
        final SudokuGame game = (SudokuGame) boardWidget.world;

        // Erase on an empty cell: remove every candidate marked in it
        if (value == NO_SELECTION && game.valueAt(boardWidget.selectedCell.column, boardWidget.selectedCell.row) == 0) {
            if (boardWidget.selectedCell != null) {
                final int c = game.index(boardWidget.selectedCell.column, boardWidget.selectedCell.row);
                // Candidate bits are stored above the low six bits
                int val = game.cells.values[c] >>> 6;
                // Bit v of the shifted word stands for candidate v + 1, so shifted bits 101 in
                // binary mean candidates 1 and 3; each marked one is encoded again and handed to
                // hasChanged and setZoomMode, as applyNumber does for a pad tap.
                for (int v = 0; v < game.side; v++) {
                    if ((1 << v & val) != 0) {
                        final int d = game.candidates.encode(boardWidget.selectedCell.column, boardWidget.selectedCell.row, v + 1);
                        if (game.hasChanged(d)) {
                            boardWidget.setZoomMode(d, true, false);
                        }
                    }
                }
            }
        }

        // Selection value is already set
        if (game.valueAt(boardWidget.selectedCell.column, boardWidget.selectedCell.row) == value) {
            // Also reached after the erase loop, because an empty cell's value already equals
            // NO_SELECTION; re-selecting the same cell then goes through selectCell's same-cell
            // branch instead of recording a move.
            boardWidget.selectCell(boardWidget.cells[boardWidget.selectedCell.column][boardWidget.selectedCell.row]);
            return;
        }

        final int move = game.moves.encode(boardWidget.selectedCell.column, boardWidget.selectedCell.row, value);
        // When the move is accepted it goes to setZoomMode and nothing pulses.
        if (game.hasChanged(move)) {
            boardWidget.setZoomMode(move, true, false);
            return;
        }

        // The value is not allowed: flash the cells that already hold it
        {
            final int column = boardWidget.selectedCell.column, row = boardWidget.selectedCell.row;
            final int size = game.size;
            // Rounds down to the region's first column and row: with size 3, column 5 gives 3.
            final int truncColumn = column / size * size, truncRow = row / size * size;
            boolean bad = false, animRow = false, animCol = false;
            // One pass over i covers the column, the row and the size * size region cells; the
            // column and row checks skip cells inside the region, so no cell is pulsed twice by
            // them.
            for (int i = 0; i < game.side; i++) {
                // Check the column outside the region
                if (game.valueAt(column, i) == value && (i < truncRow || i >= truncRow + size)) {
                    boardWidget.cells[column][i].pulseChildren();
                    animCol = true;
                }

                // Check the row outside the region
                if (game.valueAt(i, row) == value && (i < truncColumn || i >= truncColumn + size)) {
                    boardWidget.cells[i][row].pulseChildren();
                    animRow = true;
                }

                // Check the region
                final int rx = i % size + truncColumn, ry = i / size + truncRow;
                // rx and ry walk the region row by row: for size 3 with truncColumn 3 and truncRow
                // 0, i = 4 gives cell (4, 1).
                if (game.valueAt(rx, ry) == value) {
                    boardWidget.cells[rx][ry].pulseChildren();
                    bad = true;
                }
            }

            final float regionSize = size * 64 + 4 + 2f;
            // Pixel origin of the region inside its 2-pixel border: region 1 with size 3 gives 198
            // + 2 = 200.
            final float bx = truncColumn / size * regionSize + 2;
            final float by = truncRow / size * regionSize + 2;
            if (bad) {
                // Pulse region
                final Actor fx = new Image(boardWidget.pixel);
                fx.setColor(1, 0, 0, 0);
                fx.setSize(size * 64 - 2f, size * 64 - 2f);
                fx.setPosition(bx, by);
                // Fades from transparent red to alpha 0.25 in half a second, back to 0 in another
                // half, then removes itself, so repeated conflicts leave no actors behind.
                fx.addAction(Actions.sequence(Actions.alpha(0.25f, 0.5f), Actions.alpha(0f, 0.5f), Actions.removeActor()));
                boardWidget.boardGroup.addActor(fx);
            }

            // Pulse board row
            if (animRow) {
                final Actor fx = new Image(boardWidget.pixel);
                fx.setColor(1, 0f, 0f, 0f);
                fx.setSize(boardWidget.boardSize - 4, 62);
                // The row strip spans the board's width at the selected cell's row within its
                // region; the column strip below does the same vertically.
                fx.setPosition(2, by + row % size * 64);
                fx.addAction(Actions.sequence(Actions.alpha(0.25f, 0.5f), Actions.alpha(0f, 0.5f), Actions.removeActor()));
                boardWidget.boardGroup.addActor(fx);
            }

            // Pulse board column
            if (animCol) {
                final Actor fx = new Image(boardWidget.pixel);
                fx.setColor(1, 0f, 0f, 0f);
                fx.setSize(62, boardWidget.boardSize - 4);
                fx.setPosition(bx + column % size * 64, 2);
                fx.addAction(Actions.sequence(Actions.alpha(0.25f, 0.5f), Actions.alpha(0f, 0.5f), Actions.removeActor()));
                boardWidget.boardGroup.addActor(fx);
            }
        }
    }

    /**
     * Fades an actor out over 0.25 s and then hides it; an already hidden actor is left untouched.
     */
    public static void hideActor(final Actor actor) {
        if (!actor.isVisible()) {
            return;
        }
        // Clearing first cancels a pending fade-in that would otherwise make the actor visible
        // again.
        actor.clearActions();
        actor.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.hide()));
    }

    /**
     * Makes the actor visible, waits 0.125 s, then fades it in over 0.25 s; a visible actor keeps
     * its current alpha and just restarts the fade-in.
     */
    public static void showActor(final Actor actor) {
        if (!actor.isVisible()) {
            // An actor hidden with setVisible(false) still has full alpha, so without this it
            // would appear at once before the delay.
            actor.getColor().a = 0f;
            actor.setVisible(true);
        }
        actor.clearActions();
        actor.addAction(Actions.delay(0.125f, Actions.fadeIn(0.25f)));
    }

    /**
     * Reacts to a change in the game's cells: -1 means everything changed and re-runs this for
     * each board index; indices below side * side rebuild one cell, and higher indices are
     * ignored.
     */
    @Override
    public final void onChanged(int index) {
        final SudokuGame game = (SudokuGame) world;
        if (index == -1) {
            for (int i = 0; i < game.side; i++) {
                for (int j = 0; j < game.side; j++) {
                    onChanged(game.index(i, j));
                }
            }
            return;
        }

        // Numbers have changed
        final int side = game.side;
        if (index < side * side) {
            // For side 9, index 21 gives y = 2 and x = 3, and cells[2][3] is rebuilt.
            final int y = index / side, x = index % side;
            cells[y][x].rebuild();

            // Recounts every digit over the whole board on each change: side digits times side *
            // side cells, 729 reads for side 9.
            for (int i = 0; i < game.side; i++) {
                digitButtons[i].setOrigin(Align.center);

                // Check this numbers completeness
                int counter = 0;
                for (int x2 = 0; x2 < game.side; x2++) {
                    for (int y2 = 0; y2 < game.side; y2++) {
                        if (game.valueAt(x2, y2) == i + 1) {
                            counter++;
                        }
                    }
                }

                // Dim the digit once all its cells are filled
                final boolean ok = counter == game.side;
                // A digit placed side times, 9 on a 9-wide board, is drawn at half brightness and
                // half alpha; otherwise it returns to full white.
                final float cc = ok ? 0.5f : 1;
                digitButtons[i].getColor().r = cc;
                digitButtons[i].getColor().g = cc;
                digitButtons[i].getColor().a = cc;
                digitButtons[i].getColor().b = cc;
            }
        }
    }

    /**
     * Polls the left-handed setting every frame; only landscape needs a relayout, because portrait
     * places the panel below the board on either setting.
     */
    @Override
    public final void act(float delta) {
        super.act(delta);

        // Possibly change panel location
        final boolean nextPanelOnLeft = owner.context.settings.leftHanded;
        // Panel changed
        if (panelOnLeft != nextPanelOnLeft) {
            panelOnLeft = nextPanelOnLeft;
            // Apply layout in landscape:
            if (getWidth() > getHeight()) {
                sizeChanged();
            }
        }
    }

    /**
     * Removes the listener that the constructor added to the game's cells, so the game stops
     * calling onChanged on a disposed widget.
     */
    @Override
    public final void dispose() {
        super.dispose();
        ((SudokuGame) world).cells.removeListener(this);
    }

    /**
     * Board bounds grown by the side panel and a 24-pixel gap: on the left in landscape x moves
     * negative, on the right only width grows, and in portrait y moves below zero. With a board of
     * 600 and a 240-wide panel on the left, the result is x = -264 and width 864.
     */
    @Override
    public final void computeBounds(Rectangle g) {
        g.set(0, 0, boardSize, boardSize);
        if (getWidth() > getHeight()) { // Landscape
            // Left
            if (panelOnLeft) {
                final float v = -sidePanel.getWidth() - 24;
                g.x = v;
                g.width += -v;
            }
            // Right
            else {
                g.width += sidePanel.getWidth() + 24;
            }
        } else { // Portrait
            final float v = -sidePanel.getHeight() - 24;
            g.y = v;
            g.height += -v;
        }
    }

    @Override
    public void invalidateLayout() {
        // Same rectangle as computeBounds, stored as the layout's view bounds and marked dirty
        // before the superclass runs.
        final Rectangle rectangle = new Rectangle(0, 0, boardSize, boardSize);
        if (getWidth() > getHeight()) { // Landscape
            if (panelOnLeft) {
                final float v = -sidePanel.getWidth() - 24;
                rectangle.x = v;
                rectangle.width += -v;
            } else {
                rectangle.width += sidePanel.getWidth() + 24;
            }
        } else { // Portrait
            final float v = -sidePanel.getHeight() - 24;
            rectangle.y = v;
            rectangle.height += -v;
        }
        final Vector2 vector = new Vector2(rectangle.width, rectangle.height);
        layout.viewBounds.set(rectangle);
        layout.dirty = true;
        super.invalidateLayout();
        // Refreshes every cell and digit brightness after the layout pass.
        onChanged(-1);
    }

    /**
     * Returns from number-pad mode to the digit panel: hides the pad and, for boards with size
     * above 2, both supplied buttons, then fades the side panel back in.
     */
    public final void updateButtons() {
        final SudokuGame game = (SudokuGame) world;
        if (game.size > 2) {
            hideActor(secondaryButton);
        }
        if (game.size > 2) {
            hideActor(primaryButton);
        }
        hideActor(numberPad);
        showActor(sidePanel);
    }

    @Override
    public final void sizeChanged() {
        final SudokuGame game = (SudokuGame) world;
        if (getWidth() > getHeight()) { // Landscape
            // Landscape: a column 160 * scale wide, 240 for scale 1.5, placed 24 pixels left of
            // the board or 24 pixels past boardSize.
            sidePanel.setSize(scale * 160, boardSize);
            final float x = panelOnLeft ? (-sidePanel.getWidth() - 24) : (boardSize + 24);
            sidePanel.setPosition(x, 0);
            // Stacks downward inside the panel: the primary button's bottom edge sits its own
            // height plus 24 below the board top, the pad's top-left corner 24 below that, and the
            // secondary button's top 48 below the pad's bottom.
            primaryButton.setPosition(sidePanel.getWidth() / 2 + x, boardSize - primaryButton.getHeight() - 24, Align.bottom);
            numberPad.setPosition(x, primaryButton.getY() - 24, Align.topLeft);
            secondaryButton.setPosition(sidePanel.getWidth() / 2 + x, numberPad.getY() - 48, Align.top);
            // Special case for size == 2: put the number pad left centered
            if (game.size == 2) {
                // This class never shows the supplied buttons for size 2, so the pad alone is
                // centred vertically on the board.
                numberPad.setPosition(x, boardSize * 0.5f, Align.left);
            }
        } else { // Portrait
            // Portrait: a strip boardSize wide and 160 * scale tall, placed 24 pixels below the
            // board.
            sidePanel.setSize(boardSize, scale * 160);
            sidePanel.setPosition(0, -sidePanel.getHeight() - 24);

            final float center = boardSize / 2;
            // The two buttons are right-aligned 12 pixels left of centre at a quarter and three
            // quarters of the strip's height; the pad is left-aligned 12 pixels right of centre at
            // half height.
            primaryButton.setPosition(center - 12, -sidePanel.getHeight() * 0.25f - 24, Align.right);
            secondaryButton.setPosition(center - 12, -sidePanel.getHeight() * 0.75f - 24, Align.right);
            numberPad.setPosition(center + 12, -sidePanel.getHeight() / 2 - 24, Align.left);
            // Special case for size == 2 put the number pad horizontally centered
            if (game.size == 2) {
                numberPad.setPosition(boardSize * 0.5f, -24, Align.top);
            }
        }

        super.sizeChanged();
    }

    /**
     * Sets every cell's highlighted flag for value. With showCandidates set, it also shades in
     * green every region that already holds the value and, in the other regions, every column and
     * row that does, leaving unshaded the cells where the value can still go.
     */
    public final void showCandidates(int value, boolean showCandidates) {
        final Group highlightGroup = this.highlightLayer;
        // Drops shading from any earlier call; selectCell calls this with -1 and false to clear
        // all marks first.
        highlightGroup.clearChildren();
        final SudokuGame game = (SudokuGame) world;

        // Mark the cells holding the value
        for (int i = 0; i < game.side; i++) {
            for (int j = 0; j < game.side; j++) {
                final CellFrame cell = cells[i][j];
                cell.highlighted = game.valueAt(i, j) == value;
                cell.rebuild();
            }
        }

        // Highlight all
        hintsShown = false;
        if (showCandidates) {
            hintsShown = true;
            // Columns, rows and regions that already hold the value
            int columnMask = 0, rowMask = 0, tableMask = 0;
            for (int i = 0; i < game.side; i++) {
                for (int j = 0; j < game.side; j++) {
                    final int m = game.valueAt(i, j);
                    if (m == value) {
                        columnMask |= (1 << i);
                        rowMask |= (1 << j);
                        // Regions are numbered row by row: for size 3, a hit at column 4, row 7
                        // sets column bit 4, row bit 7 and region bit (7 / 3) * 3 + 4 / 3 = 7.
                        tableMask |= (1 << ((j / game.size) * game.size + i / game.size));
                    }
                }
            }

            // Highlight regions
            final float sideSize = game.size * 64 - 2f;
            for (int rx = 0; rx < game.size; rx++) {
                for (int ry = 0; ry < game.size; ry++) {
                    final float regionSize = game.size * 64 + 4 + 2f;
                    final float rrx = rx * regionSize + 2, rry = ry * regionSize + 2;
                    // A region that already holds the value is tinted whole; only otherwise are
                    // its columns and rows checked, so strips never stack over a tinted region.
                    if ((tableMask & (1 << (ry * game.size + rx))) != 0) {
                        Actor cell = new Image(pixel);
                        cell.setColor(0, 1, 0, 0.25f);
                        cell.setBounds(rrx, rry, sideSize, sideSize);
                        highlightGroup.addActor(cell);
                    } else
                        // Otherwise highlight the single columns and rows
                        for (int i2 = 0; i2 < game.size; i2++) {
                            // Board column rx * size + i2 is the i2-th column of this region, and
                            // its strip is clipped to the region; rows work the same way with ry.
                            if ((columnMask & (1 << (rx * game.size + i2))) != 0) {
                                Actor cell = new Image(pixel);
                                cell.setColor(0, 1, 0, 0.25f);
                                cell.setBounds(rrx + i2 * 64, rry, 64, sideSize);
                                highlightGroup.addActor(cell);
                            }

                            if ((rowMask & (1 << (ry * game.size + i2))) != 0) {
                                Actor cell = new Image(pixel);
                                cell.setColor(0, 1, 0, 0.25f);
                                cell.setBounds(rrx, rry + i2 * 64, sideSize, 64);
                                highlightGroup.addActor(cell);
                            }
                        }
                }
            }
        }
    }

    /**
     * Acts only on an empty selected cell: -1 swaps the digit panel for the number pad, showing
     * the supplied buttons only when size is above 2, and any other value is encoded as a
     * candidate and passed to setZoomMode when game.hasChanged accepts it.
     */
    public final void applyNumber(final int value) {
        final SudokuGame game = (SudokuGame) world;
        // Only an empty selected cell takes a number
        if (selectedCell != null && game.valueAt(selectedCell.column, selectedCell.row) == 0) {
            // -1 opens the number pad
            if (value == -1) {
                if (game.size > 2) {
                    showActor(secondaryButton);
                }

                if (game.size > 2) {
                    showActor(primaryButton);
                }

                showActor(numberPad);

                hideActor(sidePanel);
            } else {
                final int d = game.candidates.encode(selectedCell.column, selectedCell.row, value);
                if (game.hasChanged(d))
                    setZoomMode(d, true, false);
            }
        }
    }

    /**
     * Handles a tap on a cell, or null for a tap elsewhere. The flags are read before
     * showCandidates(-1, false) clears them, so repeated taps on a given cell cycle: the first
     * highlights matching values, a tap while highlighted adds candidate shading, and a tap while
     * shading is on drops back to plain highlights.
     */
    public final void selectCell(final CellFrame cell) {
        final boolean highlighted = cell != null && cells[cell.column][cell.row].highlighted;
        final boolean hintsWereShown = hintsShown;

        // Clear all highlights
        showCandidates(-1, false);

        final SudokuGame game = (SudokuGame) world;
        // While the pad is open, tapping the selected cell, nothing, a given cell or a filled cell
        // closes it; another empty cell falls through and becomes the selection with the pad still
        // open.
        if (numberPad.isVisible()) {
            // Close the number pad unless another empty cell is picked
            if (cell == selectedCell || cell == null || game.isGiven(cell.column, cell.row) || game.valueAt(cell.column, cell.row) != 0) {
                updateButtons();
                return;
            }
        }

        boolean calcCandidates = true;
        if (cell == null || cell != selectedCell) {
            if (selectedCell != null) {
                selectedCell.showBorder = false;
                selectedCell.rebuild();
            }

            // Cleared before the new cell is checked, so tapping a given cell or empty space
            // leaves nothing selected.
            selectedCell = null;

            if (cell != null) {
                if (game.isGiven(cell.column, cell.row)) {
                    showCandidates(game.valueAt(cell.column, cell.row), calcCandidates && highlighted && !hintsWereShown);
                } else {
                    selectedCell = cell;
                    selectedCell.showBorder = true;
                    selectedCell.rebuild();
                }
            }
        }
        // Same cell clicked again
        else if (game.isGiven(cell.column, cell.row) || game.valueAt(cell.column, cell.row) != 0) {
            // A repeated tap on a given or filled cell highlights its value, with shading cycling
            // as described above.
            showCandidates(game.valueAt(cell.column, cell.row), calcCandidates && highlighted && !hintsWereShown);
        } else {
            // A repeated tap on an empty selected cell opens the number pad.
            if (!numberPad.isVisible()) {
                applyNumber(-1);
            }
        }
    }
}
