/*
 * Draws a snakes-and-ladders board as a shadowed scene. The constructor builds spline slide paths
 * for four board layouts, one sprite per player bound to the model's firstLayer nodes, a pawn/hint
 * panel and a dice roller. It also registers itself as the model's listener. The model calls
 * onPawnEvent, which animates the moved pawn with updatePawn and re-places the other pawns in the
 * affected slots, since a slot's size decides pawn scale. stop switches between a dice phase (dice
 * shown, hint faded) and a pawn phase (dice hidden, hint showing the rolled rank). setZoomMode
 * plays move sounds before it throws the dice or passes the move on.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntArray;

import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.NullShadowRenderer;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShadowReceiverWidget;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.SpriteActor2;
import org.welvidex.bgl.ui.widgets.TimeLine;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import app.games.AnchorLayout;
import app.games.PyramidGame3;
import app.game.ChainNode;
import app.game.PawnListener;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;

/**
 * Relies on the inherited world/state model, animation group, hitTester point lookup and
 * tempVector. Each model node's payload is set to its actor, which links the game state to what is
 * drawn.
 */
public abstract class SnakeNLaddersScreen extends ShadowBoardWidget implements PawnListener, BoardCallbacks {

    // Snake slide paths, indexed by board layout and by entry of that board's trail table
    public final Path[][] paths = new CatmullRomSpline[4][9];
    /**
     * Pawn scale indexed by firstLayer.slotSize of the pawn's slot, so that value must stay within
     * 0–6. Larger sizes pick smaller scales, e.g. 3 gives 0.525.
     */
    public final float[] SCALES = {
            0.9f,
            0.9f,
            0.6f,
            0.525f,
            0.5f,
            0.4f,
            0.35f
    };
    /**
     * Panel item showing the pawn sprite and a label. Its origin of 64,64 is the centre of the
     * 128-pixel cell it gets in layout4.
     */
    public final ItemWidget pawnWidget;
    /**
     * Starts fully transparent. stop and moveTo give it rotation r − 1 for a rank r and fade it
     * in, and stop fades it out while throws are pending.
     */
    public final ModelPreviewActor hintImage;
    /**
     * Holds pawnWidget and hintImage side by side. ticker re-places it in act every frame.
     */
    public final Table layout4;
    /**
     * Shadow receiver for the dice, built with NullShadowRenderer. dispose frees its blobShadow
     * separately before the widget.
     */
    public final ShadowReceiverWidget diceView;
    /**
     * Full-screen dice overlay with this screen as its roll listener.
     */
    public final DiceRollerWidget diceRoller;
    /**
     * Anchor layout over the board layout that positions layout4.
     */
    public final AnchorLayout ticker;

    /**
     * Used only in setZoomMode. When startSound is null, no move sound plays, climb and slide
     * included.
     */
    public final AssetRequest startSound;
    public final AssetRequest climbUpSound;
    public final AssetRequest slideDownSound;

    /**
     * Converts points in cell units centred on the board to pixels and wraps them in an open
     * Catmull-Rom spline. Each vector is shifted by 4.5 and scaled by 64 in place, so the caller's
     * vectors change and are shared with the spline; (-3.5, 4.5) becomes (64, 576). At least two
     * points are needed, because the mirrored ends read the second and second-to-last entries.
     */
    public static CatmullRomSpline toCatmullSpline(Vector2[] vec2i) {
        // Scale and translate
        for(Vector2 v : vec2i) {
            v.add(4.5f, 4.5f).scl(64f);
        }
        // Mirror the end points as extra control points so the spline runs through the first and last point
        Vector2[] vec2 = new Vector2[vec2i.length+2];
        // Real points go to indexes 1..n, leaving 0 and n+1 for the mirrored ends.
        System.arraycopy(vec2i, 0, vec2, 1, vec2i.length);
        vec2[0] = new Vector2();
        // Reflects the second point through the first: 2·p1 − p2. For p1 = (64, 576) and p2 =
        // (76.8, 531.2) this gives (51.2, 620.8).
        vec2[0].set(vec2[1]).sub(vec2[2]).add(vec2[1]);
        vec2[vec2i.length+1] = new Vector2();
        // Same reflection at the far end: 2·last − second-to-last.
        vec2[vec2i.length+1].set(vec2[vec2i.length]).sub(vec2[vec2i.length-1]).add(vec2[vec2i.length]);
        // An open libGDX Catmull-Rom spline spans only its inner control points, and the mirrored
        // ends make those the first and last real points.
        return new CatmullRomSpline<>(vec2, false);
    }

    /**
     * skinSpec supplies both the hint view and the dice.
     */
    public SnakeNLaddersScreen(PyramidGame3 game,
                               SoundManager soundManager,
                               WidgetConfig config,
                               AtlasRegion ps,
                               Label.LabelStyle labelStyle,
                               ShaderProgram shader,
                               Drawable imgStyle,
                               Label.LabelStyle labelStyle2,
                               AssetRequest startSound,
                               AssetRequest climbUpSound,
                               AssetRequest slideDownSound,
                               AssetRequest errorSound,
                               AssetRequest rollSound,
                               String rollText, Drawable rollIcon,
                               Label.LabelStyle diceStyle,
                               SkinSpec skinSpec) {
        // errorSound goes only to the superclass. The other sounds are kept here or handed to the
        // dice roller.
        super(game, new GameBoardLayout(game, 5), soundManager, errorSound);

        // paths[b][i] is the slide for row i of board b's trail table, which updatePawn looks up.
        // Each list starts at the slide's higher end and finishes at its lower end. Board 0 fills
        // rows 0–5.
        paths[0][0] = toCatmullSpline(new Vector2[]{
                new Vector2(-3.5f, 4.5f),
                new Vector2(-3.3f, 3.8f),
                new Vector2(-2.8f, 4.1f),
                new Vector2(-1.5f, 3.1f),
                new Vector2(-1.1f, 2.1f),
                new Vector2(-0.2f, 1.8f),
                new Vector2(-0.2f,0.2f),
                new Vector2(-0.5f, -0.5f),
                new Vector2(-0.2f,-1.0f),
                new Vector2(-0.6f, -1.5f),
                new Vector2(-0.1f,-2.5f),
                new Vector2(-0.0f, -3.5f),
                new Vector2(0.5f,-3.8f),
                new Vector2(1.5f,-4.5f)
        });
        paths[0][1] = toCatmullSpline(new Vector2[]{
                new Vector2(3.5f, 4.5f),
                new Vector2(3.0f, 4.0f),
                new Vector2(3.0f, 3.2f),
                new Vector2(2.1f, 2.7f),
                new Vector2(2.2f, 1.8f),
                new Vector2(1.5f,0.4f),
                new Vector2(1.6f, -0.2f),
                new Vector2(1f,-1f),
                new Vector2(1f,-1.4f),
                new Vector2(.5f, -1.5f)
        });
        paths[0][2] = toCatmullSpline(new Vector2[]{
                new Vector2(-2.5f, 2.5f),
                new Vector2(-3.5f, 2.1f),
                new Vector2(-3.0f, 1.5f),
                new Vector2(-3.6f, 0.4f),
                new Vector2(-3.0f, -0.6f),
                new Vector2(-3.5f, -1.5f)
        });
        paths[0][3] = toCatmullSpline(new Vector2[]{
                new Vector2(2.5f, 2.5f),
                new Vector2(3.4f, 2.0f),
                new Vector2(2.5f, 1.5f),
                new Vector2(2.1f, 1.0f),
                new Vector2(2.5f, 0.5f)
        });
        paths[0][4] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, -1.5f),
                new Vector2(-2.2f, -1.6f),
                new Vector2(-2.2f, -2.5f),
                new Vector2(-1.7f, -3.0f),
                new Vector2(-1.5f, -3.5f)
        });
        paths[0][5] = toCatmullSpline(new Vector2[]{
                new Vector2(4.5f, -1.5f),
                new Vector2(3.5f, -1.4f),
                new Vector2(3.1f, -2f),
                new Vector2(3.2f, -2.7f),
                new Vector2(2.2f, -2.9f),
                new Vector2(2.1f, -3.5f),
                new Vector2(1.5f, -3.5f)
        });
        // Board 1 fills rows 0–8.
        paths[1][0] = toCatmullSpline(new Vector2[]{
                new Vector2(-2.5f, 4.5f),
                new Vector2(-3.5f, 4.0f),
                new Vector2(-3.25f, 3.25f),
                new Vector2(-4.5f, 2.5f)
        });
        paths[1][1] = toCatmullSpline(new Vector2[]{
                new Vector2(0.5f, 4.5f),
                new Vector2(0.5f, 4.0f),
                new Vector2(-0.1f, 3.5f),
                new Vector2(0.5f, 2.5f)
        });
        paths[1][2] = toCatmullSpline(new Vector2[]{
                new Vector2(4.5f, 4.5f),
                new Vector2(3.6f, 4.15f),
                new Vector2(3.5f, 3.5f),
                new Vector2(4.5f, 2.5f)
        });
        paths[1][3] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, 3.5f),
                new Vector2(-1.2f, 2.3f),
                new Vector2(-0.8f, 2.0f),
                new Vector2(0f, 1.1f),
                new Vector2(0.1f,0.1f),
                new Vector2(1.0f, -0.8f),
                new Vector2(1.1f, -1.7f),
                new Vector2(2.5f, -2.5f)
        });
        paths[1][4] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.6f, 1.4f),
                new Vector2(-2.5f, 1.8f),
                new Vector2(-2.9f, 1.0f),
                new Vector2(-2.75f, 0.2f),
                new Vector2(-3.5f, -0.5f)
        });
        paths[1][5] = toCatmullSpline(new Vector2[]{
                new Vector2(-3.6f, 0.5f),
                new Vector2(-3.4f, -0.2f),
                new Vector2(-2.8f, 0.1f),
                new Vector2(-2.4f, -0.5f),
                new Vector2(-2.8f, -0.9f),
                new Vector2(-2.8f, -1.2f),
                new Vector2(-3.5f, -1.5f),
                new Vector2(-3.4f, -2.5f),
                new Vector2(-3.5f, -3.5f)
        });
        paths[1][6] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, -.5f),
                new Vector2(-1.0f, -.8f),
                new Vector2(-1.0f, -1.8f),
                new Vector2(-0.3f, -2f),
                new Vector2(0.5f, -2.5f)
        });
        paths[1][7] = toCatmullSpline(new Vector2[]{
                new Vector2(4.5f, -1.5f),
                new Vector2(4.5f, -2.2f),
                new Vector2(3.8f, -2.5f),
                new Vector2(3.5f,-3),
                new Vector2(3.7f, -3.5f),
                new Vector2(3.5f, -4.5f)
        });
        paths[1][8] = toCatmullSpline(new Vector2[]{
                new Vector2(1.5f, -3.5f),
                new Vector2(.5f, -3.5f),
                new Vector2(0.1f, -4.5f),
                new Vector2(-.5f, -4.2f),
                new Vector2(-1.5f, -4.5f)
        });
        // Board 2 fills rows 0–7.
        paths[2][0] = toCatmullSpline(new Vector2[]{
                new Vector2(-3.5f, 4.5f),
                new Vector2(-2.8f, 4.0f),
                new Vector2(-3.2f, 3.3f),
                new Vector2(-2.5f, 2.5f)
        });
        paths[2][1] = toCatmullSpline(new Vector2[]{
                new Vector2(0.5f, 4.5f),
                new Vector2(0.5f, 4.0f),
                new Vector2(-0.1f, 3.5f),
                new Vector2(0.5f, 2.5f)
        });
        paths[2][2] = toCatmullSpline(new Vector2[]{
                new Vector2(2.5f, 4.5f),
                new Vector2(3.4f, 4.15f),
                new Vector2(3.5f, 3.5f),
                new Vector2(2.5f, 2.5f)
        });
        paths[2][3] = toCatmullSpline(new Vector2[]{
                new Vector2(1.5f, 3.5f),
                new Vector2(1.1f, 2.5f),
                new Vector2(0.5f, 1.8f),
                new Vector2(0.6f, 1.0f),
                new Vector2(-0.1f,0.3f),
                new Vector2(-0.5f, -0.5f),
                new Vector2(-0.1f,-1.1f),
                new Vector2(-0.9f, -1.8f),
                new Vector2(-1.5f, -2.5f)
        });
        paths[2][4] = toCatmullSpline(new Vector2[]{
                new Vector2(-3.6f, 1.5f),
                new Vector2(-3.4f, -0.8f),
                new Vector2(-2.8f, 1.1f),
                new Vector2(-2.4f, 0.5f),
                new Vector2(-2.8f, 0.1f),
                new Vector2(-2.8f, -0.2f),
                new Vector2(-3.5f, -0.5f),
                new Vector2(-3.4f, -1.5f),
                new Vector2(-3.5f, -2.5f)
        });
        paths[2][5] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, 1.5f),
                new Vector2(-2.5f, 1.2f),
                new Vector2(-2.8f, 0.7f),
                new Vector2(-3.5f, 0.8f),
                new Vector2(-4.5f, 0.5f)
        });
        paths[2][6] = toCatmullSpline(new Vector2[]{
                new Vector2(1.5f, 0.5f),
                new Vector2(2.3f, 0f),
                new Vector2(1.2f, -.7f),
                new Vector2(1.5f,-1.5f)
        });
        paths[2][7] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, -3.5f),
                new Vector2(-0.8f, -3.7f),
                new Vector2(-0.5f, -4.3f),
                new Vector2(0.7f, -4.2f),
                new Vector2(1.5f, -4.5f)
        });
        // Board 3 fills rows 0–7.
        paths[3][0] = toCatmullSpline(new Vector2[]{
                new Vector2(-0.5f, 4.5f),
                new Vector2(-1.2f, 4.0f),
                new Vector2(-2f, 3.8f),
                new Vector2(-2.5f, 3.0f),
                new Vector2(-3.5f, 3.0f),
                new Vector2(-4.5f, 2.5f)
        });
        paths[3][1] = toCatmullSpline(new Vector2[]{
                new Vector2(1.5f, 4.5f),
                new Vector2(1.6f, 3.8f),
                new Vector2(2.4f, 4.1f),
                new Vector2(2.5f, 3.0f),
                new Vector2(1.7f, 2.3f),
                new Vector2(1.7f, 1.0f),
                new Vector2(2.0f, 0.5f),
                new Vector2(2.0f, -0.5f),
                new Vector2(4.5f, -3.5f)
        });
        paths[3][2] = toCatmullSpline(new Vector2[]{
                new Vector2(3.5f, 3.5f),
                new Vector2(2.7f, 2.8f),
                new Vector2(4.5f, 1.5f)
        });
        paths[3][3] = toCatmullSpline(new Vector2[]{
                new Vector2(-3.5f, 3.5f),
                new Vector2(-2.9f, 2.9f),
                new Vector2(-2.9f, 1.9f),
                new Vector2(-3.5f, 0.5f)
        });
        paths[3][4] = toCatmullSpline(new Vector2[]{
                new Vector2(1.5f, 1.5f),
                new Vector2(0.2f, 1.2f),
                new Vector2(0.3f, 0.0f),
                new Vector2(-0.5f, -0.2f),
                new Vector2(-0.5f, -1.1f),
                new Vector2(-1.5f, -1.5f)
        });
        paths[3][5] = toCatmullSpline(new Vector2[]{
                new Vector2(-1.5f, -0.5f),
                new Vector2(-2.2f, -1.1f),
                new Vector2(0.5f, -3.5f)
        });
        paths[3][6] = toCatmullSpline(new Vector2[]{
                new Vector2(-4.5f, -0.5f),
                new Vector2(-3.7f, -0.8f),
                new Vector2(-3.75f, -1.7f),
                new Vector2(-4.1f, -1.9f),
                new Vector2(-4.5f, -2.5f)
        });
        paths[3][7] = toCatmullSpline(new Vector2[]{
                new Vector2(-2.5f, -2.5f),
                new Vector2(-2f, -3),
                new Vector2(-2f, -3.7f),
                new Vector2(-1.2f, -4f),
                new Vector2(-0.5f, -4.5f)
        });

        // Shared animation group. Each pawn actor receives it as its effects, and stop checks it
        // to delay the dice.
        animation = new BoardAnimationGroup(this);

        this.startSound = startSound;
        this.climbUpSound = climbUpSound;
        this.slideDownSound = slideDownSound;

        // One pawn actor per player, taken from the first entries of firstLayer.
        int noPawns = game.setup.players.size;
        // Children are added in draw order under shadowRoot: the board, the padded quad, then the
        // pawn group on top.
        shadowRoot.addActor(new BoardWidget2(config));
        PaddedQuadActor pimpActor = new PaddedQuadActor(-49);
        pimpActor.parentRelative = false;
        pimpActor.setSize(640f, 640f);
        shadowRoot.addActor(pimpActor);
        Group pawns = new Group();
        shadowRoot.addActor(pawns);
        shadowTarget = shadowRoot;
        for (int index = 0; index < noPawns; ++index) {
            ChainNode pieceNode = ((PyramidGame3) world).firstLayer.getItem(index);
            SpriteActor2 pieceActor = new SpriteActor2(pieceNode, ps);
            pieceActor.hitPadding = 64f;
            pieceActor.effects = this.animation;
            // updatePawn, placePieceActor and onPawnEvent reach the actor through this payload and
            // cast it to PawnActor.
            pieceNode.payload = pieceActor;
            pieceActor.addListener(new CellTapHandler(this, pieceNode));
            // The node value is used as a colour index. Values at or above the pawn count keep the
            // sprite's own colour.
            if (pieceNode.value < noPawns) {
                pieceActor.setBaseColor(((PyramidGame3) world).setup.getColor(pieceNode.value));
            }
            // The drag listener is stored on the actor and also registered with dragAndDrop.
            WidgetDragSource pieceDrag = (WidgetDragSource) (pieceActor.dragListener = new WidgetDragSource(this, pieceNode));
            dragAndDrop.addSource(pieceDrag);
            pawns.addActor(pieceActor);
        }

        // With no seat on side 2, the board layout is drawn at 90% scale.
        if (((PyramidGame3) world).setup.countSeatsOnSide(2) == 0) {
            layout.userScale = 0.9f;
        }

        ticker = new AnchorLayout(layout);
        ticker.sizing = 1;


        pawnWidget = new ItemWidget(this, new TextureRegionDrawable(ps), new ShaderLabel(shader, "", labelStyle), imgStyle, labelStyle2);
        pawnWidget.setOrigin(64f, 64f);

        hintImage = skinSpec.createView();
        hintImage.getColor().a = 0f;

        layout4 = new Table();
        // Both panel cells prefer 128 px with 8 px padding.
        layout4.add(pawnWidget).prefSize(128f).expand().fill().pad(8f);
        layout4.add(hintImage).prefSize(128f).expand().fill().pad(8f);

        Table layout5 = layout4;
        addActor(layout5);

        diceView = new ShadowReceiverWidget(new NullShadowRenderer());

        diceRoller = new DiceRollerWidget(soundManager, diceView, rollSound, rollText, rollIcon, diceStyle);
        diceRoller.setFillParent(true);
        diceRoller.addRollListener(this);
        // The roller starts invisible. stop fades it in once throws are pending.
        diceRoller.setVisible(false);
        diceRoller.setShown(true, false);
        diceRoller.addDice(skinSpec);
        addActor(diceRoller);
        ((PyramidGame3) world).firstLayer.addListener(this);
        addListener(new EmptyAreaClickListener2(this));
        invalidateLayout();
    }

    /**
     * Always false, so no board entry is selectable on this screen.
     */
    @Override
    public final boolean canSelect(int index) {
        return false;
    }

    /**
     * After the superclass stop, pending changes on wasteStack select the dice phase. Otherwise
     * the pawn-moving phase begins.
     */
    @Override
    public final void stop() {
        super.stop();
        PyramidGame3 state = (PyramidGame3) this.state;
        boolean pendingThrows = state.anyChanged(state.wasteStack);
        ModelPreviewActor layout3 = this.hintImage;
        if (pendingThrows) {
            layout3.clearActions();
            layout3.addAction(Actions.fadeOut(0.4f, Interpolation.fade));
            clearShadowActors();
            diceRoller.rerollAll();
            // Dice are enabled and reset only when hasAnyInMask finds nothing in activeMask.
            // Otherwise they are shown but disabled.
            if (!hasAnyInMask(state.activeMask)) {
                diceRoller.setDisabled(false);
                diceRoller.resetAllDice();
            } else {
                diceRoller.setDisabled(true);
            }
            // Turns the dice toward the side of the lowest set seat bit. For activeMask 0b0100
            // there are 2 trailing zeros, so the angle is side of seat 2 times 90 degrees.
            diceRoller.setTargetAngle(state.setup.sideOf(Integer.numberOfTrailingZeros(state.activeMask)) * 90, false);
            // A hidden roller is first made transparent so that the fade-in starts from zero
            // alpha.
            if (!diceRoller.isVisible()) {
                diceRoller.getColor().a = 0f;
            }
            diceRoller.clearActions();
            // Waits 0.5 s while a board animation runs, so the dice appear after the pawns settle.
            diceRoller.addAction(Actions.sequence(Actions.delay((animation.isAnimating() ? 0.5f : 0f)), Actions.show(), Actions.fadeIn(0.4f, Interpolation.fade)));
        } else {
            Gdx.app.log("SnakeNLaddersUI", "Move pawns");
            diceRoller.rerollAll();
            diceRoller.clearActions();
            diceRoller.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.hide()));
            // stock.values[0] holds the rank. A rank of 0 shows nothing, and rank r selects hint
            // rotation r − 1, e.g. 6 gives 5.
            int rank = state.stock.values[0];
            if (rank != 0) {
                layout3.setRotationIndex(rank - 1);
                layout3.addAction(Actions.fadeIn(0.4f, Interpolation.pow2Out));
            }
        }
    }

    /**
     * Acts only when enabling and when no seat in activeMask is flagged. Each die value is turned
     * into a move code with wasteStack.withValue, and every legal code is passed to setZoomMode
     * without animation or select mode.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        PyramidGame3 state = (PyramidGame3) this.state;
        if (hasAnyInMask(state.activeMask)) {
            return;
        }
        for (int i = 0; i < diceRoller.dice.size; i++) {
            int pd = state.wasteStack.withValue(i, diceRoller.getDiceValue(i));
            if (state.isLegal(pd))
                setZoomMode(pd, false, false);
        }
    }

    @Override
    public final void setZoomMode(int moveCode, boolean animated, boolean selectMode) {
        SoundManager audioPlayer = this.soundManager;
        PyramidGame3 state = (PyramidGame3) this.state;
        if (startSound != null) {
            // A slotView move plays only the start sound.
            if (state.slotView.isActive(moveCode)) {
                audioPlayer.playSound(startSound);
            }
        }
        if (startSound != null) {
            // For a foundationStack move, the last child move decides the extra sound. A target
            // slot above the owner slot plays climbUpSound after 0.5 s, and a lower one plays
            // slideDownSound after 0.3 s. Equal slots play neither.
            if (state.foundationStack.isActive(moveCode)) {
                audioPlayer.playSound(startSound);
                IntArray moves = state.foundationStack.childrenOf(moveCode);
                // Expects at least one child move, since libGDX IntArray.get checks its index
                // against size.
                int move = moves.get(moves.size - 1);
                int slotBefore = state.slotView.getOwner(move);
                int slotAfter = state.slotView.getTarget(move);
                if (slotAfter > slotBefore) {
                    // 0.5 s lines up with the start time updatePawn gives the ladder climb.
                    this.addAction(Actions.delay(0.5f, audioPlayer.createSoundAction(climbUpSound)));
                }

                if (slotAfter < slotBefore) {
                    // 0.3 s falls just before updatePawn starts the slide along its spline at 0.4
                    // s.
                    this.addAction(Actions.delay(0.3f, audioPlayer.createSoundAction(slideDownSound)));
                }
            }
        }
        // In select mode, a wasteStack move throws the dice instead of reaching the superclass.
        // The sounds above have already played by then.
        if (selectMode && state.wasteStack.isActive(moveCode)) {
            diceRoller.throwDice();
            return;
        }
        super.setZoomMode(moveCode, animated, selectMode);
    }

    @Override
    public final void reset() {
    }

    /**
     * Selection is unused here, in line with canSelect returning false.
     */
    @Override
    public final void select(int entry) {

    }

    @Override
    public final void clearSelection() {

    }


    @Override
    public final void act(float delta) {
        super.act(delta);
        // Re-anchors the panel every frame after the superclass update, so it follows changes to
        // the board layout.
        ticker.layoutActor(layout4);
    }

    @Override
    public final void computeBounds(Rectangle out) {
        // Fixed 640×640 bounds, the size given to the padded quad, whatever size the widget has.
        out.set(0, 0, 640f, 640f);
    }


    /**
     * Animates the pawn from the slot of entry to the slot of pawn.index and tweens its scale to
     * the SCALES value for its new slot size. A trail-table row matching the two slots is a ladder
     * or snake. A gap of 1–6 slots is walked step by step, and anything else is placed directly.
     */
    public final void updatePawn(ChainNode pawn, int entry) {
        PawnActor actor = (PawnActor) pawn.payload;
        PyramidGame3 state = (PyramidGame3) this.state;
        int scaleIdx = state.firstLayer.slotSize(state.firstLayer.slotOf(pawn.index));
        TimeLine timeLine = actor.getTimeLine();
        float scale = SCALES[scaleIdx];
        ScaleToAction action = Actions.scaleTo(scale, scale, 0.5f);
        // A 0.5 s scale tween at time 0 on the actor's timeline, so it runs alongside the move.
        timeLine.add(0f, 8, action);
        int from2 = state.firstLayer.slotOf(pawn.index);
        int to = state.firstLayer.slotOf(entry);
        // Trail table of the chosen board. Each row is compared as (start slot, end slot) against
        // to and from2.
        int[][] physicalTrail = state.layoutTable[state.setup.options.getInt(0, "board")];
        for(int i = 0; i < physicalTrail.length; i++) {
            int[] t = physicalTrail[i];
            if(to == t[0] && from2 == t[1]) {
                // An end slot above the start slot is a ladder. Otherwise the row is a snake.
                if(from2 > to) {
                    // Climb the ladder straight to its top
                    hitTester.fetchPoint(from2, pawn.index & state.firstLayer.elementMask, tempVector);
                    actor.moveXY(0.5f, tempVector.x, tempVector.y, true);
                } else {
                    // Slide down
                    hitTester.fetchPoint(from2, pawn.index & state.firstLayer.elementMask, tempVector);
                    int pathIdx = state.setup.options.getInt(0, "board");
                    // The spline row is i, the trail-table row, so paths[board] must match
                    // layoutTable[board] row for row at every slide. Going by the
                    // start-then-duration order moveXYWithHover uses below, the slide runs from
                    // 0.4 s for 0.8 s. The 0.1 s settle onto the cell point then starts at 1.2 s,
                    // as the slide ends.
                    actor.moveAlongPath(0.4f, paths[pathIdx][i], 0.8f);
                    actor.moveXYWithHover(1.2f, tempVector.x, tempVector.y,0.1f, true);
                }
                return;
            }
        }
        // Gaps of 1 to 6 slots are walked. Equal slots and longer jumps without a trail row fall
        // through to direct placement.
        if(to != from2 && Math.abs(from2 - to) <= 6) {
            // Normal move: walk cell by cell
            float delta = 0.5f / Math.abs(from2 - to);
            float startT = 0f;
            hitTester.fetchPoint(to, 0, tempVector);
            int last = to;
            // avDx/avDy hold the sign of the current run's direction. Starting both at 0 makes the
            // first real step open a new run.
            float avDx = 0f;
            float avDy = 0f;
            int steps = 0;

            // Write position animation and collapse adjacent concurrent X and/or Y moves as they end up colinear
            while(last != from2) {
                hitTester.fetchPoint(last, 0, tempVector);
                float origX = tempVector.x;
                float origY = tempVector.y;
                last += to < from2 ? 1 : -1;
                hitTester.fetchPoint(last, 0, tempVector);
                float newAvDx = Math.signum(tempVector.x - origX);
                float newAvDy = Math.signum(tempVector.y - origY);
                if (newAvDx == avDx && newAvDy == avDy) {
                    steps++;
                } else {
                    if (steps > 0) {
                        float d1 = steps * delta;
                        // Ends the finished run at origX/origY, the corner where the direction
                        // changes. It is shortened by 0.001 s so that it ends just before the next
                        // run starts at startT + d1.
                        actor.moveXYWithHover(startT, origX, origY, d1 - 0.001f, true);
                        startT += d1;
                    }
                    avDx = newAvDx;
                    avDy = newAvDy;
                    steps = 1;
                }
            }
            // Don't forget the last position
            if(steps > 0) {
                // The final run targets the end slot with the pawn's element offset, not the
                // offset 0 used for corner points.
                hitTester.fetchPoint(last, pawn.index & state.firstLayer.elementMask, tempVector);
                float d1 = steps * delta;
                actor.moveXYWithHover(startT, tempVector.x, tempVector.y, d1 - 0.001f, true);
            }
            return;
        }

        // Reached for equal slots, as when onPawnEvent re-places other pawns, or for a jump over 6
        // with no trail row. The pawn is moved straight to its cell point with 0 as the first
        // argument.
        hitTester.fetchPoint(from2, pawn.index & state.firstLayer.elementMask, tempVector);
        actor.moveXY(0f, tempVector.x, tempVector.y, true);
    }

    @Override
    public final void updateShadowsFor(ChainNode pawn) {
        super.updateShadowsFor(pawn);
        // After the superclass update for one pawn, the whole shadow set is rebuilt.
        rebuildShadows(0f);
    }

    /**
     * Sets the scale at once, unlike the 0.5 s tween in updatePawn, using the same SCALES lookup
     * by slot size.
     */
    @Override
    public final void placePieceActor(ChainNode pawn) {
        super.placePieceActor(pawn);
        int scaleIdx = ((PyramidGame3) world).firstLayer.slotSize(((PyramidGame3) world).firstLayer.slotOf(pawn.index));
        PawnActor actorPawn = (PawnActor) pawn.payload;
        actorPawn.setScale(SCALES[scaleIdx]);
    }

    /**
     * Removes the firstLayer subscription before freeing the dice and panel, so onPawnEvent is no
     * longer called on this screen. diceView's blobShadow is disposed before diceView itself.
     */
    @Override
    public void dispose() {
        super.dispose();
        PyramidGame3 state = (PyramidGame3) this.state;
        state.firstLayer.removeListener(this);
        diceRoller.dispose();
        ShadowReceiverWidget h = diceView;
        h.blobShadow.dispose();
        h.dispose();

        pawnWidget.dispose();
        hintImage.dispose();
    }

    /**
     * Animates the pawn with updatePawn(pawn, to). It then re-places every other pawn in the slots
     * of to and of pawn.index, found by walking prev links from each slot's head. Those calls pass
     * the node's own index, so each pawn is placed directly and rescaled for its slot's new size.
     */
    @Override
    public final void onPawnEvent(ChainNode pawn, int to, int mode, Object d) {
        PyramidGame3 state = (PyramidGame3) this.state;
        updatePawn(pawn, to);
        int placedSlot = state.firstLayer.slotOf(to);
        ChainNode node = state.firstLayer.slots[placedSlot];
        for (; node != null; node = node.prev) {
            if (node != pawn) {
                updatePawn(node, node.index);
            }
        }

        int fromSlot = state.firstLayer.slotOf(pawn.index);
        node = state.firstLayer.slots[fromSlot];
        for (; node != null; node = node.prev) {
            if (node != pawn) {
                updatePawn(node, node.index);
            }
        }
    }

    /**
     * Shows the hint for currentPiece as stop does: rank r uses rotation r − 1, and 0 leaves the
     * hint unchanged.
     */
    @Override
    public final void moveTo(int prevPiece, int currentPiece) {
        if (currentPiece != 0) {
            ModelPreviewActor actor = this.hintImage;
            actor.setRotationIndex(currentPiece - 1);
            actor.addAction(Actions.fadeIn(0.4f, Interpolation.pow2Out));
        }
    }
}
