/*
 * Draws a board of coloured pawns, keeps their sprites in step with the model's slot list, and
 * animates them when the model reports a move. The constructor builds the board backdrop, one
 * LayeredSprite per slot node (stored in the node's payload) and a DiceRollGroup info panel, and
 * registers the widget as a PawnListener on the slots; dispose removes it again. Each frame, act
 * re-reads the colour-blind preference and re-skins every pawn when it has changed. setZoomMode
 * records the zoom mode in selectedIndex, onPawnEvent reads it to choose a path animation over a
 * straight move, and act clears it after each super.act call.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import app.games.AnchorLayout;
import app.games.VariantBoard;
import app.game.Cell2;
import app.game.ChainNode;
import app.game.PawnListener;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.LayeredSprite;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.Vector2Path;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

public final class ColorBoardWidget extends ShadowBoardWidget implements PawnListener {

    /**
     * Tint for each colour index in normal mode, indexed by the lowest-set-bit value computed from
     * a node's value; six entries, so indices 0 to 5.
     */
    public final Color[] unpressedColors;
    public final DiceRollGroup infoPanel;
    public final Array alternateTiles;
    public final AssetRequest moveSound;
    public final AtlasRegion normalTile;
    public final AtlasRegion colorBlindTile;
    /**
     * Zoom mode from the last setZoomMode call, or -1; act resets it every frame, so onPawnEvent
     * only sees a mode set since the last act.
     */
    public int selectedIndex = -1;
    /**
     * Last seen value of the color.blind preference; act compares the current preference against
     * it to detect a change.
     */
    public boolean colorBlindMode;

    public ColorBoardWidget(VariantBoard board, SoundManager sound, WidgetConfig widgetConfig,
                            AtlasRegion tile, AtlasRegion alternateTile, Array tiles,
                            LabelStyle labelStyle, ShaderProgram starProgram, Drawable starDrawable, LabelStyle ls15,
                            AssetRequest moveSound, AssetRequest errorSound) {
        super(board, new BoardLayout((Object) null), sound, errorSound);
        unpressedColors = new Color[]{
                new Color(0f, 0.065f, 1f, 1f), new Color(1f, 0f, 0.534f, 1f), new Color(1f, 0f, 0.009f, 1f),
                new Color(0f, 1f, 0.002f, 1f), new Color(1f, 0.946f, 0.002f, 1f), new Color(0.3f, 0.1f, 0f, 1f)
        };
        this.moveSound = moveSound;

        shadowMode = 2;

        ((VariantBoard) world).slots.addListener(this);

        normalTile = tile;
        colorBlindTile = alternateTile;
        alternateTiles = tiles;

        // zoom listener (use pinch)
        new PinchZoomListener().attach(shadowRoot, layout);

        // create the root group, containing the board widget + the pawns.
        Group rootX = new Group();
        rootX.setTransform(false);
        {
            Actor b = new BoardWidget2(widgetConfig);
            // An unpadded 288 by 288 quad at (112, 112) in rootX coordinates, added before the
            // board so it draws underneath it.
            PaddedQuadActor ra = new PaddedQuadActor(0f);
            ra.parentRelative = false;
            ra.setSize(288, 288);
            ra.setPosition(48 + 32 + 32, 48 + 32 + 32);
            rootX.addActor(ra);

            rootX.setSize(b.getWidth(), b.getHeight());
            rootX.addActor(b);
            rootX.setPosition(-48, -48);
            shadowRoot.addActor(rootX);
            shadowTarget = rootX;

            // create the pawn sprites
            Group tileContainer = new Group();
            colorBlindMode = ((VariantBoard) world).spec.game.getPreferences().getBoolean("color.blind", false);

            for (int i = 0; i < ((VariantBoard) world).slots.items.size; i++) {
                ChainNode c = ((VariantBoard) world).slots.getItem(i);
                // The colour index is the position of the lowest set bit after dropping bit 0: a
                // value of 8 (binary 1000) shifts to 4 and gives index 2, which picks
                // unpressedColors[2] or alternate tile 4.
                int colorIndex = Integer.numberOfTrailingZeros(c.value >>> 1);
                LayeredSprite chipImage;
                // In normal mode the sprite is the plain tile tinted from unpressedColors; in
                // colour-blind mode it is a pre-coloured tile from alternateTiles, offset by 2,
                // with no tint.
                if (!colorBlindMode) {
                    chipImage = new LayeredSprite(c, normalTile, colorBlindTile, null);
                    chipImage.setBaseColor(unpressedColors[colorIndex]);
                } else {
                    chipImage = new LayeredSprite(c, (AtlasRegion) alternateTiles.get(2 + colorIndex), null, null);
                }
                chipImage.effects = animation;
                // Sprites draw at 0.4 of their region size (160 / 400).
                chipImage.setScale(160 / 400f);
                // payload links the node to its sprite; act and onPawnEvent read it back by
                // casting.
                c.payload = chipImage;

                WidgetDragSource dragSource = new WidgetDragSource(this, c); // listener to enable dragging
                chipImage.dragListener = dragSource;

                chipImage.addListener(new TileSelectListener(this, c));

                // Registering with dragAndDrop makes the pawn draggable; the same source is also
                // kept on the sprite as dragListener.
                dragAndDrop.addSource(dragSource);

                tileContainer.addActor(chipImage);
            }
            // Pawns are added after the backdrop, so they draw on top of it.
            rootX.addActor(tileContainer);
            rootX.addListener(new CardClickListener(this));
        }

        // create the center widget
        {
            CardPairLayout chain = new CardPairLayout();
            chain.setTransform(false);
            for (int i = 0; i < 2; i++) {
                // Two rows of tiles, normalTile first, then colorBlindTile, each with as many
                // images as bits set in groupMasks[0]; a mask of binary 1011 gives 3 per row, 6 in
                // all.
                for (int j = 0; j < Integer.bitCount(((VariantBoard) world).groupMasks[0]); j++) {
                    Actor bg = new Image(
                            new SpriteDrawable(
                                    new Sprite(i == 0
                                            ? normalTile
                                            : colorBlindTile)),
                            Scaling.fit);
                    bg.setScale(1.5f);
                    chain.addActor(bg);
                }
            }

            this.infoPanel = new DiceRollGroup(this, this, chain,
                    new ShaderLabel(starProgram, "", labelStyle),
                    starDrawable, ls15);
            infoPanel.listener = new AnchorLayout(layout);
            addActor(infoPanel);
        }

        // click handling
        addListener(new PopupClickListener(this));

        invalidateLayout();
    }

    @Override
    public final void setZoomMode(int zoomMode, boolean animate, boolean force) {
        // Stored before super runs, so it is already set for any pawn event handled during or
        // after the call, until the next act.
        selectedIndex = zoomMode;
        super.setZoomMode(zoomMode, animate, force);

        soundManager.playSound(this.moveSound);
    }

    @Override
    public final void computeBounds(Rectangle out) {
        out.set(0, 0, 52 * 8, 52 * 8);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);

        // Cleared after super.act, so a selection made by setZoomMode lasts at most until the next
        // frame.
        selectedIndex = -1;

        if (colorBlindMode != ((VariantBoard) world).spec.game.getPreferences().getBoolean("color.blind", false)) {
            colorBlindMode = ((VariantBoard) world).spec.game.getPreferences().getBoolean("color.blind", false);
            // update pawn regions
            for (int i = 0; i < ((VariantBoard) world).slots.items.size; i++) {
                Cell2 c = ((VariantBoard) world).slots.getItem(i);
                LayeredSprite pawn = (LayeredSprite) c.payload;
                int colorIndex = Integer.numberOfTrailingZeros(c.value >>> 1);
                if (!colorBlindMode) {
                    pawn.primary = normalTile;
                    pawn.secondary = colorBlindTile;
                    pawn.sprite = normalTile;
                    // Size is reset to the new region's original size and the origin re-centred,
                    // so the 0.4 scale set at construction stays centred; a null region leaves the
                    // size unchanged.
                    if (normalTile != null) {
                        pawn.setSize(normalTile.originalWidth, normalTile.originalHeight);
                        pawn.setOrigin(Align.center);
                    }
                    pawn.highlight = null;
                    pawn.setBaseColor(unpressedColors[colorIndex]);
                } else {
                    AtlasRegion tile = (AtlasRegion) alternateTiles.get(2 + colorIndex);
                    pawn.primary = tile;
                    pawn.secondary = null;
                    pawn.sprite = tile;
                    if (tile != null) {
                        pawn.setSize(tile.originalWidth, tile.originalHeight);
                        pawn.setOrigin(Align.center);
                    }
                    pawn.highlight = null;
                    // White leaves the pre-coloured alternate tile untinted.
                    pawn.setBaseColor(Color.WHITE);
                }
            }
        }
    }

    @Override
    public final void dispose() {
        // super.dispose runs first; then the slot listener registered in the constructor is
        // removed, so the slots stop calling back, and the info panel is disposed.
        super.dispose();
        ((VariantBoard) world).slots.removeListener(this);
        infoPanel.dispose();
    }

    @Override
    public final void onPawnEvent(ChainNode c, int dest, int _type, Object data) {
        // compute movement positions
        int x0 = ((VariantBoard) world).slots.slotOf(c.index);
        int x2 = ((VariantBoard) world).slots.slotOf(dest);
        PawnActor pawn = (PawnActor) c.payload;
        // Stops any running move, so the new animation starts from the pawn's current position.
        pawn.clearActions();
        // A path animation is tried only when a zoom mode was set this frame and the table reports
        // it active.
        if (selectedIndex != -1 && ((VariantBoard) world).table.isActive(selectedIndex)) {
            // path move
            IntArray path = ((VariantBoard) world).table.childrenOf(selectedIndex);
            // The path is used only if its last entry's target slot equals the pawn's slot x0;
            // otherwise control falls through to a straight move.
            if (((VariantBoard) world).slotView.getTarget(path.get(path.size - 1)) == x0) {
                pawn.toFront();
                // assemble the path
                Vector2Path path1 = new Vector2Path(path.size + 1);
                // source position
                path1.addPoint(new Vector2(pawn.getX(), pawn.getY()));
                // path positions
                for (int i = 0; i < path.size; i++) {
                    // Each path entry is mapped to its slot and positioned with point index 0; the
                    // path holds path.size + 1 points including the start, and the move takes 0.6.
                    hitTester.fetchPoint(((VariantBoard) world).slotView.getTarget(path.get(i)), 0, tempVector);
                    path1.addPoint(new Vector2(tempVector));
                }
                pawn.moveAlongPath(0, path1, 0.6f);
                return;
            }
        }
        // regular move
        tempVector.set(pawn.getX(), pawn.getY());
        // tempVector starts at the pawn's current position; fetchPoint then writes the slot
        // position, using the node index masked by elementMask as the point index within slot x0.
        hitTester.fetchPoint(x0, c.index & ((VariantBoard) world).slots.elementMask, tempVector);
        // The last argument is true when the slots of c.index and dest differ, or when data is
        // ViewPaneAccess.lock.
        pawn.moveXY(0, tempVector.x, tempVector.y, x0 != x2 || data == ViewPaneAccess.lock);
    }
}
