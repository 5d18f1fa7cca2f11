/*
 * Plays a looping hint over a board built from a WidgetConfig: the board actor fades in at
 * (startX, startY), a hand image taps and drags it to (targetX, targetY), and a round-dots image
 * bursts where the hand presses. act waits until board, hand and roundDots all have no actions,
 * then bumps phase, and advancePhase schedules the next of three variants (full, slide, quick) on
 * all three. The start and target fields are read only when a variant is scheduled, so new values
 * show from the next cycle. dispose unloads the config and resets the background overlay.
 */
package org.welvidex.fpack.widgets;

import static com.badlogic.gdx.math.Interpolation.pow2Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Disposable;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import com.badlogic.gdx.assets.AssetManager;
import app.game2.GameAssets;
import app.game2.GameScreen;
import com.badlogic.gdx.utils.Align;

public class HintWidget extends WidgetGroup implements Disposable {
    public final Group content;
    public final AssetManager assets;
    public String resourceName;
    public BackgroundSwitcher overlay;
    public final PawnActor board;
    public final Image roundDots;
    public final Image hand;
    /**
     * Start and end of the shown move in content's coordinates, copied into the actions when a
     * variant is scheduled.
     */
    public float startX, startY, targetX, targetY;
    public int phase = 0;
    public final Rectangle localBounds = new Rectangle();
    public final Rectangle clipBounds = new Rectangle();
    /**
     * Hand and dot offsets are relative to the board actor's position; the constructor adds half
     * the board's size so they aim at its centre.
     */
    public float handOffsetX = -10f;
    public float handOffsetY = -128f;
    public float dotOffsetX = -32f;
    public float dotOffsetY = -32f;

    public HintWidget(GameScreen screen, String resourceName, SpriteActor2 board) {
        setTransform(true);
        setSize(256, 256);
        this.assets = screen.assets;
        handOffsetX += (0.5f * board.getWidth());
        handOffsetY += (0.5f * board.getHeight());
        dotOffsetX += (0.5f * board.getWidth());
        dotOffsetY += (0.5f * board.getHeight());
        overlay = new BackgroundSwitcher(screen.assets, screen.settings.background);
        overlay.setFillParent(true);
        overlay.locked = true;
        addActor(overlay);
        String file = resourceName;
        this.resourceName = resourceName;
        AssetManager assets = screen.assets;
        synchronized (assets) {
            assets.load(file, WidgetConfig.class, null);
        }
        // finishLoading blocks until the queue is loaded, so the get on the next line finds the
        // config.
        assets.finishLoading();
        WidgetConfig c = (WidgetConfig) assets.get(file);
        content = new Group();
        // The horses sprite file is split into three layers (board, colors-cw, overlays), each its
        // own BoardWidget2 stacked in that order; any other file becomes one widget.
        if (GameAssets.horsesSprites.fileName.equals(resourceName)) {
            MeshCardSprite l = new MeshCardSprite(c, new String[]{"board"});
            content.addActor(new BoardWidget2(l));
            l = new MeshCardSprite(c, new String[]{"colors-cw"});
            content.addActor(new BoardWidget2(l));
            l = new MeshCardSprite(c, new String[]{"overlays"});
            content.addActor(new BoardWidget2(l));
        } else {
            content.addActor(new BoardWidget2(c));
        }
        content.setSize(c.width, c.height);
        content.setOrigin(Align.center);
        addActor(content);

        content.setScale(1f);

        this.board = board;
        // Added after the layers so board, dots and hand draw above them; pawn ghosts added later
        // each cycle would land above the hand, which advancePhase undoes with toFront.
        content.addActor(board);

        Skin skin = screen.skin;
        roundDots = new Image(skin.getDrawable("round-dots"));
        roundDots.setOrigin(roundDots.getWidth() * 0.5f, roundDots.getHeight() * 0.5f);
        roundDots.setScale(1f);
        content.addActor(roundDots);

        hand = new Image(skin.getDrawable("hand"));
        hand.setScale(1f);
        content.addActor(hand);
    }

    /**
     * @see com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup#layout()
     */
    @Override
    public final void layout() {
        super.layout();
        float width = getWidth();
        float height = getHeight();
        Actor child = content;
        // Centres content in this widget; a 512-wide content in the 256-wide widget gets x = (256
        // - 512) / 2 = -128, and draw clips the overflow.
        child.setPosition((width - child.getWidth()) * 0.5f, (height - child.getHeight()) * 0.5f);
    }

    /**
     * @see com.badlogic.gdx.scenes.scene2d.Group#draw(com.badlogic.gdx.graphics.g2d.Batch, float)
     */
    @Override
    public final void draw(Batch batch, float parentAlpha) {
        if (getStage() == null) return;
        // The transform goes on first because calculateScissors reads the batch transform, so the
        // clip follows this widget's position and scale.
        applyTransform(batch, computeTransform());
        Rectangle localBounds = this.localBounds;
        localBounds.set(0, 0, getWidth(), getHeight());
        Stage stage = getStage();
        Rectangle scissors = this.clipBounds;
        stage.calculateScissors(localBounds, scissors);
        // pushScissors returns false for an empty clip area, and then no children are drawn. The
        // flush sends the clipped draws before the scissor is popped; without it they would reach
        // the screen later, unclipped.
        if (ScissorStack.pushScissors(scissors)) {
            drawChildren(batch, parentAlpha);
            batch.flush();
            ScissorStack.popScissors();
        }
        resetTransform(batch);
    }

    /**
     * Called every frame.
     *
     * @see com.badlogic.gdx.scenes.scene2d.Actor#act(float)
     */
    @Override
    public final void act(float delta) {
        super.act(delta);
        // Only board, hand and roundDots are checked, not the pawn ghost, so a cycle ends with the
        // longest of the three sequences, such as the board's 7.2 s in animateSlide.
        if (board.getActions().size <= 0 && hand.getActions().size <= 0 && roundDots.getActions().size <= 0) {
            // phase starts at 0 and is incremented before use, so the order is slide, quick, full:
            // 1, 2, then 3 % 3 = 0.
            phase++;
            advancePhase();
        }
    }

    public void advancePhase() {
        phase = phase % 3;
        if (phase == 0) {
            animateFull();
        } else if (phase == 1) {
            animateSlide();
        } else if (phase == 2) {
            animateQuick();
        }
        hand.toFront();
    }

    public void animateSlide() {
        // f = 256 starts the hand 256 left of and 128 below its press point. All three moveBy
        // steps start at 1.9 s: board 0.5 + 1.4, hand 0.7 + 0.5 + 0.1 + 0.1 + 0.5, dots 1.3 + 0.1
        // + 0.5, so they drag together.
        float f = 256;
        // Clearing drops any unfinished sequence so the new one starts from its own alpha and
        // position resets.
        board.getActions().clear();
        hand.getActions().clear();
        roundDots.getActions().clear();

        board.addAction(sequence(
                alpha(0),
                moveTo(startX, startY),
                fadeIn(0.5f),
                delay(1.4f),
                Actions.moveBy(targetX - startX, targetY - startY, 1f, pow2Out),
                delay(2.3f),
                fadeOut(1f),
                delay(1)
        ));

        hand.addAction(sequence(
                alpha(0),
                moveTo(startX + handOffsetX - f, startY + handOffsetY - f * 0.5f),
                delay(0.7f),
                parallel(fadeIn(0.1f), moveTo(startX + handOffsetX, startY + handOffsetY, 0.5f, pow2Out)),
                delay(0.1f),
                scaleTo(1, 0.9f, 0.1f),
                delay(0.5f),
                Actions.moveBy(targetX - startX, targetY - startY, 1f, pow2Out),
                scaleTo(1, 1, 0.1f),
                delay(1 - 0.1f),
                fadeOut(1f),
                delay(2f)
        ));


        // Dots start hidden at scale 0, pop to 1.5 at the press, ride along with the drag, then
        // spin 45 degrees and grow to 2.25 while fading over the last 0.2 s.
        roundDots.addAction(sequence(
                parallel(alpha(0), scaleTo(0, 0)),
                moveTo(startX + dotOffsetX, startY + dotOffsetY),
                delay(1.5f - 0.2f),
                parallel(alpha(1f), scaleTo(1.5f, 1.5f, 0.1f)),
                delay(0.5f),
                Actions.moveBy(targetX - startX, targetY - startY, 1f, pow2Out),
                parallel(scaleTo(2.25f, 2.25f, 0.5f), Actions.rotateBy(45f, 0.5f), delay(0.3f, fadeOut(0.2f)))
        ));
    }

    public void animateQuick() {
        board.getActions().clear();
        hand.getActions().clear();
        roundDots.getActions().clear();

        // A copy of the board actor blinks twice to half alpha at the target from 0.5 s to 2.5 s,
        // then removeActor takes it off content.
        Actor pawn = board.createActor();
        pawn.getColor().a = 0.0f;
        content.addActor(pawn);
        pawn.addAction(sequence(
                alpha(0f),
                moveTo(targetX, targetY),
                delay(0.5f),
                alpha(0.5f, 0.5f, pow2Out),
                fadeOut(0.5f, pow2Out),
                alpha(0.5f, 0.5f, pow2Out),
                fadeOut(0.5f, pow2Out),
                Actions.removeActor()
        ));

        board.addAction(sequence(
                alpha(0f),
                moveTo(startX, startY),
                fadeIn(0.5f),
                delay(1.5f),
                Actions.moveBy(targetX - startX, targetY - startY, 0.5f, pow2Out),
                delay(1.3f),
                fadeOut(1f),
                delay(1f)
        ));


        // The hand flies straight to the target and squashes at 0.7 + 0.5 + 0.7 = 1.9 s, when the
        // dots burst there, just before the board slides in at 2.0 s.
        hand.addAction(sequence(
                alpha(0),
                moveTo(targetX + handOffsetX - 256, targetY + handOffsetY - 128),
                delay(0.7f),
                parallel(fadeIn(0.1f), moveTo(targetX + handOffsetX, targetY + handOffsetY, 0.5f, pow2Out)),
                delay(0.7f),
                scaleTo(1, 0.9f),
                scaleTo(1, 1, 0.1f),
                delay(1 - 0.1f),
                fadeOut(1f)
        ));


        roundDots.addAction(sequence(
                alpha(0),
                scaleTo(1, 1),
                moveTo(targetX + dotOffsetX, targetY + dotOffsetY),
                delay(1.9f),
                parallel(alpha(1f), scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45f, 0.5f), delay(0.3f, fadeOut(0.2f)))
        ));
    }

    /**
     * Two taps: the hand squashes at the start at 0.7 + 0.5 + 0.2 = 1.4 s and at the target at 2.7
     * s, the dots burst at the same moments (1.4 s, then 1.4 + 0.5 + 0.8 = 2.7 s), and the board
     * slides from 2.8 s to 3.3 s.
     */
    public void animateFull() {
        board.getActions().clear();
        hand.getActions().clear();
        roundDots.getActions().clear();

        Actor pawn = board.createActor();
        pawn.getColor().a = 0.0f;

        content.addActor(pawn);
        pawn.addAction(sequence(
                alpha(0f),
                moveTo(targetX, targetY),
                delay(1.4f),
                alpha(0.5f, 0.5f, pow2Out),
                fadeOut(0.5f, pow2Out),
                alpha(0.5f, 0.5f, pow2Out),
                fadeOut(0.5f, pow2Out),
                Actions.removeActor()
        ));

        board.addAction(sequence(
                alpha(0f),
                moveTo(startX, startY),
                fadeIn(0.5f),
                delay(2.3f),
                Actions.moveBy(targetX - startX, targetY - startY, 0.5f, pow2Out),
                delay(1.3f),
                fadeOut(1f),
                delay(1f)
        ));


        hand.addAction(sequence(
                alpha(0),
                moveTo(startX + handOffsetX - 256, startY + handOffsetY - 128),
                delay(0.7f),
                parallel(fadeIn(0.1f), moveTo(startX + handOffsetX, startY + handOffsetY, 0.5f, pow2Out)),
                delay(0.2f),
                scaleTo(1, 0.9f),
                scaleTo(1, 1, 0.1f),
                delay(0.5f),
                Actions.moveBy(targetX - startX, targetY - startY, 0.5f, pow2Out),
                delay(0.2f),
                scaleTo(1, 0.9f),
                scaleTo(1, 1, 0.1f),
                delay(1 - 0.1f),
                fadeOut(1f)
        ));


        roundDots.addAction(sequence(
                alpha(0),
                scaleTo(1, 1),
                moveTo(startX + dotOffsetX, startY + dotOffsetY),
                delay(1.5f - 0.1f),
                parallel(alpha(1f), scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45f, 0.5f), delay(0.3f, fadeOut(0.2f))),
                scaleTo(1, 1),
                moveTo(targetX + dotOffsetX, targetY + dotOffsetY),
                delay(0.8f),
                parallel(alpha(1f), scaleTo(1.5f, 1.5f, 0.5f), Actions.rotateBy(45f, 0.5f), delay(0.3f, fadeOut(0.2f)))
        ));
    }

    @Override
    public final void dispose() {
        // Resetting the overlay and nulling both fields makes a second dispose call do nothing.
        if (overlay != null) {
            overlay.setBackground(-1);
        }
        if (resourceName != null) {
            assets.unload(resourceName);
        }
        resourceName = null;
        overlay = null;
    }
}
