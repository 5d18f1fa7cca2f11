/*
 * Sets up a sliding-block puzzle screen. The constructor builds a root group holding a full-size
 * board and two copies at 0.45 scale, each with an overlay group at offset (194, 74), and adds the
 * root to the board group. Pawns 0 to 9 get drag listeners, while pawns 10 to 19 are only flagged
 * as highlighted. act() turns the root by 90 degrees when the widget is wider than it is tall, and
 * every zoom mode change plays the click sound.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.games.PuzzleBoard;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderGroup;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public final class KlotskiScreen extends BoardWidget {

    public static final int INITIAL_VALUE = 0;

    public final WidgetConfig redBlock;
    public final WidgetConfig blockB;
    public final WidgetConfig blockC;
    public final WidgetConfig blockD;
    public final WidgetConfig blockE;
    public final AssetRequest sound;

    public final Group root;
    public final Group leftHint;
    public final Group rightHint;
    public final ShaderGroup victoryIndicator;
    /**
     * The scale of the two side copies; it is also used to place them and to shift the rotated
     * root.
     */
    public final float scale;

    public KlotskiScreen(PuzzleBoard klotski,
                         SoundManager _soundManager,
                         WidgetConfig redSmall,
                         WidgetConfig redBlocks,
                         WidgetConfig blue5x1,
                         WidgetConfig angled,
                         WidgetConfig blue3x1,
                         ShaderProgram sprite,
                         AssetRequest _click,
                         AssetRequest _boardSound) {
        super(klotski, _soundManager, _boardSound);
        redBlock = redSmall;
        blockB = redBlocks;
        blockC = blue5x1;
        blockD = angled;
        blockE = blue3x1;
        sound = _click;
        root = new Group();

        leftHint = new Group();
        rightHint = new Group();
        victoryIndicator = new ShaderGroup(sprite);
        scale = 0.45f;
        // The loops below cast first-layer payloads to KlotskiPawnActor, the type that
        // createPawnActor returns.
        initBoard();
        final PuzzleBoard k0 = (PuzzleBoard) world;
        for (int i = 10; i < 20; i++) {
            ((KlotskiPawnActor) k0.firstLayer.getItem(i).payload).highlighted = true;
        }
        root.setTransform(true);
        root.setSize(redSmall.width, redSmall.height);
        final Group leftGroup = new Group();

        // With a board height of 800, the left copy sits at x = 32 + 14.4 = 46.4 and y = 752.
        leftGroup.setX(32.0f + 32f * scale);
        leftGroup.setY(redSmall.height - 48f);
        rightHint.setX(194f);
        rightHint.setY(74f);
        rightHint.setScale(1.35f, 1.4f);
        leftGroup.setScale(scale);
        leftGroup.addActor(new BoardWidget2(redSmall));
        leftGroup.addActor(rightHint);

        final Group rightGroup = new Group();
        // If the board is 480 wide, x = 480 − 32 − 512 × 0.45 = 217.6, so the 216-wide scaled copy
        // ends 46.4 from the right edge, mirroring the left copy.
        rightGroup.setX(redSmall.width - 32f - (32.0f + redSmall.width) * scale);
        rightGroup.setY(leftGroup.getY());
        victoryIndicator.setX(194f);
        victoryIndicator.setY(74f);
        victoryIndicator.setScale(1.35f, 1.4f);
        rightGroup.setScale(scale);
        rightGroup.addActor(new BoardWidget2(redSmall));
        rightGroup.addActor(victoryIndicator);

        leftHint.setX(194f);
        leftHint.setY(74f);
        leftHint.setScale(1.35f, 1.4f);
        root.addActor(new BoardWidget2(redSmall));
        root.addActor(leftHint);
        root.addActor(leftGroup);
        root.addActor(rightGroup);
        boardGroup.addActor(root);
        // Drag state is reset before listeners are attached, and only pawns 0 to 9 receive one.
        dragDrop.reset();
        for (int i = 0; i < 10; i++) {
            final KlotskiPawnActor actor = (KlotskiPawnActor) k0.firstLayer.getItem(i).payload;
            actor.addListener(new DragDropListener(this, actor));
        }
        invalidateLayout();
    }

    @Override
    public final void setZoomMode(int zoomMode, boolean animate, boolean temporary) {
        super.setZoomMode(zoomMode, animate, temporary);
        // The click sound follows every zoom change, whether animated or not.
        soundManager.playSound(sound);
    }

    @Override
    public final ViewPaneLimits createBoardView() {
        return new BoardLayout4(this, 2);
    }

    @Override
    public final PawnActor createPawnActor(ChainNode pawn) {
        return new KlotskiPawnActor(this, pawn);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        final float w = getWidth();
        final float h = getHeight();
        if (w <= h) {
            root.setRotation(0.0f);
            root.setPosition(0.0f, 0.0f);
        } else {
            root.setRotation(90.0f);
            // A 90-degree turn about the root's origin swings its content into negative x, so the
            // root is shifted right by (1 + scale) times its height; a height of 800 gives 1160.
            root.setPosition((scale + 1.0f) * root.getHeight(), 0.0f);
        }
    }
}
