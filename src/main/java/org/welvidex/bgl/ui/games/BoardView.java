/*
 * Builds a transformed Group that sets a battleship-style grid table beside a column holding a
 * header widget and eight row images. The grid has labelled cells separated by white line images,
 * and their thickness, cellSize, is recomputed in act from the actor's on-screen scale. Any change
 * to cellSize rebuilds the whole grid. setRowImage swaps the drawable of one of the eight row
 * images, and the oriented getters swap width and height unless the rotation is 0 or 180.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public final class BoardView extends com.badlogic.gdx.scenes.scene2d.Group {
    public final com.badlogic.gdx.graphics.g2d.TextureAtlas assets;
    public final com.badlogic.gdx.graphics.glutils.ShaderProgram model;
    public final org.welvidex.bgl.ui.widgets.ItemWidget header;
    public final Label.LabelStyle labelStyle;
    /**
     * A single instance, shared as the user object of every header label that rebuildGrid creates.
     */
    public final Object cellData;
    public final HighlightTable columnHeader;
    public final ShaderTable rowsTable;
    /** The battleship board's names: grid = columnHeader, overlay and reversed = rowsTable. */
    public final com.badlogic.gdx.scenes.scene2d.ui.Table grid, overlay, reversed;

    /**
     * Line thickness in world units. It is still 0 when the constructor first builds the grid, so
     * lines have zero width until the first act.
     */
    public float cellSize;

    public BoardView(
            com.badlogic.gdx.graphics.g2d.TextureAtlas assets,
            Label.LabelStyle labelStyle,
            com.badlogic.gdx.graphics.glutils.ShaderProgram model,
            org.welvidex.bgl.ui.widgets.ItemWidget header
    ) {
        this.assets = assets;
        this.model = model;
        this.header = header;
        this.labelStyle = labelStyle;
        this.cellData = new Object();

        var root = new Table();

        columnHeader = new HighlightTable(this);

        rebuildGrid();

        rowsTable = new ShaderTable(this);
        grid = columnHeader;
        overlay = rowsTable;
        reversed = rowsTable;
        rowsTable.add(header).fill().pad(0, 32, 0, 32).height(192).row();

        for (int y = 0; y < 8; y++) {
            var rowImage = new Image(null, Scaling.none);
            rowImage.setAlign(Align.center);
            rowsTable.add(rowImage).pad(0, 32, 0, 16).size(320, 128).row();
        }

        root.add(columnHeader);
        root.add(rowsTable).expandY().fill();
        root.pack();
        addActor(root);

        setSize(root.getWidth(), root.getHeight());
        setOrigin(Align.center);
        setTransform(true);
    }

    /**
     * Multiplies scaleX up the parent chain, e.g. an actor at 0.5 inside a parent at 2 gives 1. Y
     * scale is not used.
     */
    public static float computeWorldScale(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        if (actor == null) {
            return 1.0F;
        } else {
            var parent = actor.getParent();
            return parent == null ? actor.getScaleX() : actor.getScaleX() * computeWorldScale(parent);
        }
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        if (getStage() != null) {
            var vp = getStage().getViewport();
            var stageScale = vp.getScreenWidth() / vp.getWorldWidth();
            var scale = computeWorldScale(this) * stageScale;
            if (scale > 0.0F) {
                // Lines aim for about 1.25 screen pixels but are never thinner than 3 world units,
                // e.g. scale 0.25 gives 5 and scale 1 gives 3.
                var size = Math.max(1.25F / scale, 3.0F);
                if (cellSize != size) {
                    cellSize = size;
                    rebuildGrid();
                }
            }
        }

    }

    public void rebuildGrid() {
        var root = columnHeader;
        root.reset();
        var white = assets.findRegion("white");

        // Each of the 11 passes adds a content row and then a line row. Row 0 holds column numbers
        // 1 to 10; rows 1 to 10 put letters A to J in column 0.
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 11; x++) {
                if (y == 0) {
                    /*
                     * Column Headers
                     */
                    if (x == 0) {
                        root.add(); // empty
                    } else {
                        var colLabel = new app.font.PixelSnapLabel(Integer.toString(x), labelStyle);
                        colLabel.setFontScale(2.0F);
                        colLabel.setAlignment(Align.center);
                        colLabel.setUserObject(cellData);
                        // Cells are 128 - cellSize and each line is cellSize wide, so the pitch
                        // stays 128 whatever the thickness.
                        root.add(colLabel).size(128 - cellSize);
                    }
                    // The header row adds an empty cell where other rows have a vertical line, so
                    // every row spans 22 columns.
                    root.add();
                } else {
                    /*
                     * Rows
                     */
                    if (x == 0) {
                        var rowLabel = new app.font.PixelSnapLabel(Character.toString('A' + y - 1), labelStyle);
                        rowLabel.setFontScale(2.0F);
                        rowLabel.setAlignment(Align.center);
                        rowLabel.setUserObject(cellData);
                        root.add(rowLabel).size(128 - cellSize);
                    } else {
                        root.add().size(128 - cellSize);
                    }

                    var w = new Image(white);
                    // Lines at x 0, 5 and 10 are darker, at 0.85 against 0.45; horizontal lines
                    // use y in the same way.
                    w.getColor().a = x % 5 == 0 ? 0.85F : 0.45F;
                    root.add(w).width(cellSize).expandY().fill();
                }
            }
            root.row();

            root.add();
            var h = new Image(white);
            h.getColor().a = y % 5 == 0 ? 0.85F : 0.45F;
            // One empty cell plus a colspan of 21 covers all 22 columns.
            root.add(h).height(cellSize).expandX().fill().colspan(21);
            root.row();
        }
    }

    public float getOrientedWidth() {
        // Only exact rotations of 0 and 180 count as upright; any other angle returns the height.
        return getRotation() == 0.0F || getRotation() == 180.0F ? getWidth() : getHeight();
    }

    public float getOrientedHeight() {
        return getRotation() == 0.0F || getRotation() == 180.0F ? getHeight() : getWidth();
    }

    public float getBoardWidth() {
        return getOrientedWidth();
    }

    public float getBoardHeight() {
        return getOrientedHeight();
    }

    public void setRowShip(int index, int texIndex) {
        setRowImage(index, texIndex);
    }

    public void setRowImage(int index, int texIndex) {
        // Child 0 of rowsTable is the header, so index 0 maps to the last image, child 8, and
        // index 7 maps to the first, child 1.
        var image = (Image) this.rowsTable.getChildren().get(8 - index);
        // A negative texIndex clears the image; otherwise the index is offset by 5 into
        // SHIP_TEXTURE_NAMES and a new sprite is created from the atlas.
        if (texIndex < 0) {
            image.setDrawable(null);
        } else {
            var shipTexName = BattleshipBoardWidget.SHIP_TEXTURE_NAMES[texIndex + 5];
            image.setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable(assets.createSprite(shipTexName)));
        }
    }

}
