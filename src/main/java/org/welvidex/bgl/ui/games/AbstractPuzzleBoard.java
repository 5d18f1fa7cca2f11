/*
 * Draws a puzzle grid on a background image and keeps per-cell markers in step with the game
 * board. The constructor derives a dark and a translucent ghost color for each seat, builds
 * boardGroup with a padding quad, the board image, a turn indicator and the cursor, and registers
 * itself as a board listener. Each onChanged call walks the whole grid and, per slot in three flat
 * Image arrays, fades a marker in, tweens it to a new color, or fades it out and clears the slot.
 * layout rotates boardGroup 90 degrees when the widget is taller than wide and then calls stop,
 * which refreshes the turn indicator. invalidateLayout pushes matching bounds into the layout and
 * re-syncs every marker through onChanged(-1).
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.game.IntChangeListener;
import app.games.GridGame;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import coroutines.util.CoroutineUtilsKt;

public abstract class AbstractPuzzleBoard extends AnimatedGroup implements IntChangeListener {
    public final GridGame world;
    public final Drawable background;
    public final AssetRequest moveSound;
    /**
     * Per-seat colors rescaled to a luminance of about 0.5; onChanged uses them for the edge bars.
     */
    public final Color[] darkColors;
    /**
     * Per-seat colors rescaled to a luminance of about 0.8 with alpha multiplied by 0.3; onChanged
     * uses them for the corner marks.
     */
    public final Color[] ghostColors;
    public final Group boardGroup;
    public final BoardWidget2 cursor;
    public final Image turnIndicator;
    public final int rows;
    public final int columns;
    /**
     * Live marker per slot; null means no marker is shown there, so a non-null entry is always an
     * actor still in boardGroup.
     */
    public final Image[] horizontalEdges;
    public final Image[] verticalEdges;
    public final Image[] cornerMarks;

    public AbstractPuzzleBoard(GridGame world, SoundManager sound, WidgetConfig config,
                                Drawable background, AssetRequest moveSound, AssetRequest errorSound) {
        super(world, sound, errorSound);
        this.world = world;
        this.moveSound = moveSound;
        this.background = background;
        threshold = 0.3f;
        // dispose removes this listener again before the widget is torn down.
        world.board.addListener(this);

        darkColors = new Color[world.setup.seats.size];
        ghostColors = new Color[world.setup.seats.size];
        for (int i = 0; i < world.setup.seats.size; i++) {
            Color baseColor = world.setup.getColor(i);
            // Scaling every channel by target / luminance gives the target luminance before
            // clamping; base (0.2, 0.4, 1.0) has luminance 0.4086, factor 1.224, giving (0.245,
            // 0.49, 1.0) once mul clamps blue.
            float grayContrast = 0.5f / (0.299f * baseColor.r + 0.587f * baseColor.g + 0.114f * baseColor.b);
            darkColors[i] = new Color(baseColor);
            darkColors[i].mul(grayContrast, grayContrast, grayContrast, 1);

            float ghostContrast = 0.8f / (0.299f * baseColor.r + 0.587f * baseColor.g + 0.114f * baseColor.b);
            ghostColors[i] = new Color(baseColor);
            ghostColors[i].mul(ghostContrast, ghostContrast, ghostContrast, 0.3f);
        }

        WidgetGroup content = new WidgetGroup();
        content.setFillParent(true);
        addActor(content);
        layout.addView(0, content);

        boardGroup = new Group();
        content.addActor(boardGroup);

        final PaddedQuadActor quad = new PaddedQuadActor(0);
        quad.setPadding(3 * 16);
        boardGroup.addActor(quad);

        Image boardImage = new Image(background);
        // The board image is inset 64 on each side, a one-cell margin that matches rows and
        // columns below; a 576-wide config gives a 448-wide image and 7 columns.
        boardImage.setBounds(64, 64, config.width - 128, config.height - 128);
        boardGroup.addActor(boardImage);

        turnIndicator = new Image();
        turnIndicator.setScaling(Scaling.fit);
        turnIndicator.setBounds(64, 64, config.width - 128, config.height - 128);
        turnIndicator.setOrigin(Align.center);
        turnIndicator.getColor().a = 0.25f;
        turnIndicator.setScale(0.25f);
        boardGroup.addActor(turnIndicator);

        cursor = new BoardWidget2(config);
        boardGroup.addActor(cursor);

        boardGroup.addListener(new GridClickListener(this, 0));

        // Cells are 64 units square and the two margin cells are dropped: height 512 gives 512 /
        // 64 - 2 = 6 rows.
        rows = ((int) config.height) / 64 - 2;
        columns = ((int) config.width) / 64 - 2;
        boardGroup.setSize(config.width, config.height);
        // A centered origin is what the 90-degree rotation in layout turns around.
        boardGroup.setOrigin(Align.center);
        horizontalEdges = new Image[rows * columns];
        verticalEdges = new Image[rows * columns];
        cornerMarks = new Image[rows * columns];

        addListener(new GridClickListener(this, 1));
    }

    @Override
    public final void stop() {
        super.stop();

        // Update turn indicator.
        if (world.hasStage()) {
            turnIndicator.setDrawable(null);
        } else {
            // The lowest set bit of activeMask picks the seat whose icon is shown; a mask of
            // 0b0100 shows seat 2.
            var seat = Integer.numberOfTrailingZeros(world.activeMask);
            turnIndicator.setDrawable(world.setup.getSeat(seat).playerIcon());
            // Subtracting the group's rotation keeps the icon upright when boardGroup is turned 90
            // degrees in portrait.
            turnIndicator.setRotation(CoroutineUtilsKt.rotationDegrees(world) - boardGroup.getRotation());
        }
    }

    @Override
    public final void setZoomMode(int mode, boolean fullScreen, boolean instant) {
        super.setZoomMode(mode, fullScreen, instant);
        soundManager.playSound(moveSound);
    }


    @Override
    public final void onChanged(int index) {
        // The index is ignored; every call rebuilds all markers from world state, so it can be
        // called with -1 as invalidateLayout does.
        Group group = boardGroup;
        // Horizontal marks
        int r = world.getRowCount();
        int c = world.getColumnCount();
        var lowerColor = darkColors;
        for (int i = 0; i < r; i++) {
            for (int j = 0; j < c - 1; j++) {
                // A cell of -1 means no owner; otherwise it indexes darkColors. The bar for (i, j)
                // is 64 by 6 at x = 64 + i * 64 and y = 122 + j * 64, the top 6 units of that
                // cell.
                int cell = world.getCell(i, j);
                if (cell == -1) {
                    if (horizontalEdges[j * columns + i] != null) {
                        horizontalEdges[j * columns + i].clearActions();
                        // The slot is cleared at once while the old image still fades, so a later
                        // change creates a fresh image instead of reusing one that is about to be
                        // removed.
                        horizontalEdges[j * columns + i].addAction(Actions.sequence(Actions.fadeOut(.4f, Interpolation.fade), Actions.removeActor()));
                        horizontalEdges[j * columns + i] = null;
                    }
                } else if (horizontalEdges[j * columns + i] != null) {

                    // Clearing first stops a running fade-in or color tween from fighting the new
                    // one; the color action also tweens alpha, so a cut-off fade-in still ends at
                    // full color.
                    horizontalEdges[j * columns + i].clearActions();
                    horizontalEdges[j * columns + i].addAction(Actions.color(lowerColor[cell], .4f, Interpolation.pow2Out));
                } else {
                    Image image = new Image(background);
                    image.setColor(lowerColor[cell]);
                    image.setSize(64, 6);
                    image.setPosition(64 + i * 64, 122 + j * 64);
                    image.addAction(Actions.fadeIn(.4f, Interpolation.fade));
                    // Alpha is set after the fade-in is added; that action reads its start alpha
                    // on its first act, so it starts from 0.
                    image.getColor().a = 0;
                    horizontalEdges[j * columns + i] = image;
                    group.addActor(image);
                }
            }
        }
        // Vertical marks
        for (int j = 0; j < r - 1; j++) {
            for (int i = 0; i < c; i++) {
                // Vertical bars are 6 by 64 at x = 127 + j * 64, the right edge of column j, and
                // use getCellLower with the same -1 meaning.
                int lower = world.getCellLower(j, i);
                if (lower == -1) {
                    if (verticalEdges[i * columns + j] != null) {
                        verticalEdges[i * columns + j].clearActions();
                        verticalEdges[i * columns + j].addAction(Actions.sequence(Actions.fadeOut(.4f, Interpolation.fade), Actions.removeActor()));
                        verticalEdges[i * columns + j] = null;
                    }
                } else if (verticalEdges[i * columns + j] != null) {
                    verticalEdges[i * columns + j].clearActions();
                    verticalEdges[i * columns + j].addAction(Actions.color(lowerColor[lower], .4f, Interpolation.pow2Out));
                } else {
                    Image image = new Image(background);
                    image.setColor(lowerColor[lower]);
                    image.setSize(6, 64);
                    image.setPosition(127 + j * 64, 64 + i * 64);
                    image.addAction(Actions.fadeIn(.4f, Interpolation.fade));
                    image.getColor().a = 0;
                    verticalEdges[i * columns + j] = image;
                    group.addActor(image);
                }
            }
        }
        // Corner marks
        for (int j = 0; j < r; j++) {
            for (int i = 0; i < c; i++) {
                // Each board word from index 26 packs one 3-bit field per column; 0 means no mark,
                // otherwise field minus 1 picks a ghost color. A word of 16 gives (16 >> 3) & 7 =
                // 2 at i = 1, so ghost 1.
                int ghost = (world.board.values[26 + j] >> (3 * i) & 7) - 1;
                if (ghost == -1) {
                    if (cornerMarks[i * columns + j] != null) {
                        cornerMarks[i * columns + j].clearActions();
                        cornerMarks[i * columns + j].addAction(Actions.sequence(Actions.fadeOut(.4f, Interpolation.fade), Actions.removeActor()));
                        cornerMarks[i * columns + j] = null;
                    }
                } else {
                    var ghostColor = ghostColors;
                    if (cornerMarks[i * columns + j] != null) {
                        cornerMarks[i * columns + j].clearActions();
                    } else {
                        Image image = new Image(background);
                        // 66 by 66 starting one unit left and two below the cell corner, so the
                        // mark slightly overlaps the cell's borders.
                        image.setSize(66, 66);
                        image.setPosition(
                                63 + j * 64,
                                62 + i * 64
                        );
                        image.setColor(ghostColor[ghost]);
                        image.getColor().a = 0;
                        cornerMarks[i * columns + j] = image;
                        // Inserted right after the cursor in the child list, so it draws over the
                        // cursor but under actors already placed after it.
                        group.addActorAfter(cursor, image);
                    }
                    // Both new and reused marks get this tween; a new one starts at alpha 0, so it
                    // fades up to the ghost alpha.
                    cornerMarks[i * columns + j].addAction(Actions.color(ghostColor[ghost], .4f, Interpolation.pow2Out));
                }
            }
        }
    }

    @Override
    public void dispose() {
        world.board.removeListener(this);
        super.dispose();
    }

    @Override
    public final void computeBounds(Rectangle r) {
        r.setPosition(0, 0);
        if (getWidth() > getHeight()) {
            r.setSize(boardGroup.getWidth() - 64, boardGroup.getHeight() - 64);
        } else {
            r.setSize(boardGroup.getHeight() - 64, boardGroup.getWidth() - 64);
        }
    }

    @Override
    public final void layout() {
        super.layout();
        if (getWidth() > getHeight()) {
            // Without rotation the transform is switched off; portrait needs it for the rotation
            // to apply.
            boardGroup.setTransform(false);
            boardGroup.setRotation(0);
            boardGroup.setPosition(-32, -32);
        } else {
            // yo is half the gap between the board's inner height and width; rotating about the
            // center moves the corners by that amount. With width 576 and height 448, yo = (384 -
            // 512) * 0.5 = -64 and the position is (-96, 32).
            float yo = (boardGroup.getHeight() - 64 - (boardGroup.getWidth() - 64)) * .5f;
            boardGroup.setTransform(true);
            boardGroup.setRotation(90);
            boardGroup.setPosition(yo - 32,
                    -yo - 32);
        }
        // The turn indicator's rotation depends on boardGroup's rotation just set, so it is
        // refreshed here.
        stop();
    }

    @Override
    public final void invalidateLayout() {
        // The same swapped-in-portrait rectangle as computeBounds; its size also becomes the
        // layout padding.
        Rectangle rect = new Rectangle(0, 0, boardGroup.getWidth() - 64, boardGroup.getHeight() - 64);
        if (getWidth() < getHeight()) {
            rect.set(0, 0, boardGroup.getHeight() - 64, boardGroup.getWidth() - 64);
        }
        Vector2 pad = new Vector2(rect.width, rect.height);
        layout.setPadding(pad.x, pad.y);
        layout.setContentBounds(rect);
        super.invalidateLayout();

        // Markers are re-synced from the board after every layout invalidation.
        onChanged(-1);
    }
}
