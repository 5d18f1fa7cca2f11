/*
 * Builds the Awale board view and chooses moves from house taps. The constructor stacks layers
 * into a transformable root group: a back mesh layer, three images per player, a front mesh layer,
 * then the overlay. It then attaches the root to boardGroup and wires the selection callbacks and
 * a click dispatcher onto it. setZoomMode clears the animating flag while the base class applies a
 * move, then plays the move sound. playFirstMoveFromHouse turns a house index into the first
 * matching sowing move. act turns the root a quarter turn whenever the widget is taller than it is
 * wide.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import app.game.ChainNode;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.games.CrapetteGame3;

public final class AwaleGameScreen extends BoardWidget {

    public final AssetRequest moveSound;
    public final WidgetConfig board;
    public final AtlasRegion pawnDrawable;
    public final AtlasRegion seedDrawable;
    public final AtlasRegion emptyDrawable;
    public final ChildrenDrawer overlay;
    public final Group root;
    public final Drawable iconDrawable;
    /**
     * Stays true except while the base setZoomMode call in setZoomMode is running.
     */
    public       boolean animating;


    public AwaleGameScreen(
        final CrapetteGame3 awale,
        final SoundManager soundManager,
        final WidgetConfig config,
        final AtlasRegion pawnAnimations,
        final AtlasRegion seedAnimations,
        final AtlasRegion emptyAnimations,
        final Drawable icon,
        final AssetRequest moveSound,
        final AssetRequest errorSound) {
        super(awale, soundManager, errorSound);
        this.board = config;
        this.pawnDrawable = pawnAnimations;
        this.seedDrawable = seedAnimations;
        this.emptyDrawable = emptyAnimations;
        this.iconDrawable = icon;
        this.moveSound = moveSound;
        this.root = new Group();
        this.animating = true;
        this.initBoard();
        this.overlay = new ChildrenDrawer(this);
        this.root.setTransform(true);
        this.root.setSize(this.board.width, this.board.height);
        // Scene2d draws a Group's children in the order they were added, so this back layer sits
        // under the player images, and the front layer and overlay added later sit over them.
        final WidgetConfig backConfig = this.board;
        final String[] backLayers = new String[1];
        backLayers[0] = "Calque_3";
        final MeshCardSprite mesh = new MeshCardSprite(backConfig, backLayers);
        this.root.addActor(new BoardWidget2(mesh));
        int i;
        // Runs once for each of the two players; each pass adds a large player icon, a faded
        // shared icon and a smaller player icon.
        for (i = 0; i < 2; ++i) {
            final Image drawableImage = new Image(((CrapetteGame3) this.game).spec.getPlayer(i).playerIcon());
            int n;
            // In libGDX Align bits, 12 is bottom|left for player 0 and 20 is bottom|right for
            // player 1.
            if (i == 0) {
                n = 12;
            } else {
                n = 20;
            }
            drawableImage.setAlign(n);
            drawableImage.setScaling(Scaling.fit);
            // i = 0 gives x = 64; i = 1 gives x = 64 + 22.5 * 64 = 1504. Both sit at y = 64 with a
            // 96×96 box.
            drawableImage.setBounds(64.0f + 22.5f * i * 64.0f, 64.0f, 96.0f, 96.0f);
            drawableImage.setOrigin(Align.center);
            this.root.addActor(drawableImage);
            final Image image = new Image(this.iconDrawable);
            image.setAlign(Align.center);
            image.setScaling(Scaling.fit);
            // Player 0 gets (128, 336) and player 1 gets (1504, 848), each in a 32×32 box.
            image.setBounds(128.0f + 21.5f * i * 64.0f, 304.0f + 8.0f * i * 64.0f + 32.0f, 32.0f, 32.0f);
            image.setOrigin(Align.center);
            // Player 1's copy is turned 180 degrees, and both copies are drawn at quarter opacity.
            image.setRotation(i * 180);
            image.getColor().a = 0.25f;
            this.root.addActor(image);
            final Image drawableImage_2 = new Image(((CrapetteGame3) this.game).spec.getPlayer(i).playerIcon());
            drawableImage_2.setOrigin(Align.center);
            drawableImage_2.setScaling(Scaling.fit);
            // The 64×64 icon lands at (64, 320) for player 0 and at (1536, 832) for player 1.
            drawableImage_2.setBounds(64.0f + 23.0f * i * 64.0f, 320.0f + 8.0f * i * 64.0f, 64.0f, 64.0f);
            drawableImage_2.setOrigin(Align.center);
            this.root.addActor(drawableImage_2);
        }
        final WidgetConfig frontConfig = this.board;
        final String[] frontLayers = new String[1];
        frontLayers[0] = "Calque_2";
        final MeshCardSprite mesh_2 = new MeshCardSprite(frontConfig, frontLayers);
        this.root.addActor(new BoardWidget2(mesh_2));
        this.root.addActor(this.overlay);
        this.boardGroup.addActor(this.root);
        // The same tracker instance serves as the selection's local callback and is also handed to
        // the pawn move listener, so both see one shared state.
        final MoveDelayTracker callbacks = new MoveDelayTracker(this);
        this.selection.localCallback = callbacks;
        this.selection.localListener = new PawnMoveListener(this, callbacks);
        this.root.addListener(new ClickDispatcher(this, 0));
        this.invalidateLayout();
    }

    @Override
    public final void setZoomMode(final int move, final boolean animate, final boolean remote) {
        // The flag is false only for the duration of the base call, and it is set back to true
        // after the move sound is queued.
        this.animating = false;
        super.setZoomMode(move, animate, remote);
        this.soundManager.playSound(this.moveSound);
        this.animating = true;
    }

    /**
     * Does nothing while game.hasStage() is true. Otherwise it scans game.moves in order and keeps
     * only moves that sowings marks active. For each such move it looks up the owner of the first
     * child slot. The first move whose owner equals house is played with animation and not as a
     * remote move. When nothing matches, no move is played.
     */
    public static final void playFirstMoveFromHouse(final AwaleGameScreen screen, final int house) {
        final CrapetteGame3 game = ((CrapetteGame3) screen.world);
        if (game.hasStage()) {
            return;
        }
        game.flush();
        final IntArray moves = game.moves;
        for (int size = moves.size, k = 0; k < size; ++k) {
            final int move = moves.get(k);
            if (game.sowings.isActive(move)) {
                // get(0) assumes every active sowing move has at least one child slot.
                final int start = game.slotView.getOwner(game.sowings.childrenOf(move).get(0));
                if (start == house) {
                    screen.setZoomMode(move, true, false);
                    return;
                }
            }
        }
    }

    @Override
    public final void act(final float delta) {
        super.act(delta);
        // Landscape keeps the board as is, portrait turns it a quarter
        if (this.getWidth() > this.getHeight()) {
            this.root.setRotation(0.0f);
            this.root.setPosition(0.0f, 0.0f);
        } else {
            // Rotating 90 degrees counter-clockwise about the root's (0, 0) origin moves the board
            // into negative x. For a 1600×900 board it spans x from -900 to 0, and shifting by the
            // height of 900 brings it back to 0 to 900.
            this.root.setRotation(90.0f);
            this.root.setPosition(this.root.getHeight(), 0.0f);
        }
    }

    @Override
    public final PawnActor createPawnActor(final ChainNode pawn) {
        // Each pawn is drawn with the seed region, with the empty region as its other look.
        return new ColoredPolygonActor(this, pawn, this.seedDrawable, this.emptyDrawable);
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        return new BoardLayout4(this, 0);
    }

}
