/*
 * Drives a scene2d board for a five-dice scoring game: it lays out a 3D dice area, two side score
 * tables, an info panel and a touchable overlay, and keeps them in step with a YahtzeeLogic world.
 * State changes arrive through onChanged from the dice state listener and through the roll, select
 * and stop callbacks. Player actions become integer commands, which setZoomMode applies only when
 * hasChanged reports they would alter the world. Die positions are compared with five holding
 * slots from getDieSlot, and a die is rebuilt whenever its position and its held flag disagree.
 * Layout rescales the central score table and re-renders a frame-buffer atlas of die images each
 * time the board size changes, and updateScores fills all three tables from the same score rows.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import android.opengl.GLES20;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.font.PixelSnapLabel;
import com.badlogic.gdx.files.FileHandle;
import app.games.YahtzeeLogic;
import app.game.IntChangeListener;
import app.game.SyncState;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.AnimatedTextTable;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.DepthMapRenderer;
import org.welvidex.bgl.ui.widgets.DiceBoardRenderer;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.FadeVisibilityController;
import org.welvidex.bgl.ui.widgets.FireworkWidget;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.PawnPlacement;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.fpack.widgets.ShaderToggleButton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class YahtzeeBoard extends AnimatedGroup implements BoardCallbacks, IntChangeListener {
    public static final int ZERO = 0;

    /**
     * Scratch colour that updateScores reuses for each seat's icon tint, so no Color is allocated
     * per refresh.
     */
    public final Color                                      tint      = new Color();
    /**
     * Shared scratch vectors: tempPosition holds a die translation, and tempPoint is the object
     * that every getDieSlot call returns and overwrites, so a slot must be used before the next
     * getDieSlot call.
     */
    public final Vector3                                    tempPosition = new Vector3();
    public final Vector2                                    tempPoint    = new Vector2();

    /**
     * Tinted copies of the overlay drawable, made in the constructor: white at quarter alpha, and
     * a magenta tint at three-quarter and at quarter alpha.
     */
    public final SpriteDrawable                             dimDrawable, hoverDrawable, shadeDrawable;
    /**
     * Twelve die images cut from tileCache by renderDiceTexture: six single faces at indices 0 to
     * 5, then six groups of two to five half-size dice.
     */
    public final TextureRegionDrawable[]                    diceDrawables;
    public final DepthMapRenderer                           depthMapRenderer;
    public final ShaderProgram                              screen;

    public final Label.LabelStyle                           titleStyle, bigTitleStyle;
    public final FileHandle                                 particleAtlas;
    public final AssetRequest                               rollSound;
    public final TextureRegionDrawable                      drawableFactory;

    public final Actor                                      overlay;
    public final ScoreCell                             scoreTable;
    public final ScoreTable                                 sideLeft, sideRight;
    public final DiceRollerWidget                           diceBoard;
    public final DepthTestGroup                             rotatingGroup;
    public final Label                                      rollLabel;
    public final ModalBackground                            messageOverlay;

    public SkinSpec                                         diceSource;
    /**
     * Frame buffer holding the die image atlas; null until the first renderDiceTexture call, and
     * replaced there when the needed width changes.
     */
    public FrameBuffer                                      tileCache;
    public final TextureAtlas                                particleFx;

    /**
     * Size seen by the last layout pass; the starting value of -1 makes the first layout always
     * rescale and render.
     */
    public float                                            lastWidth = -1, lastHeight = -1;

    public final I18NBundle bundle;
    public final DiceItemWidget infoPanel;

    /**
     * Builds the actor tree inside one fill-parent depthGroup: the dice widget, the touchable
     * overlay, the info panel and both side tables, while the central score table sits in a scroll
     * pane on messageOverlay. It registers for dice state changes and roll events, and dispose
     * removes the state listener again.
     */
    public YahtzeeBoard(final YahtzeeLogic yahtzee,
                        final SoundManager soundManager,
                        final Label.LabelStyle titleStyle,
                        final Label.LabelStyle bigTitleStyle,
                        final ScrollPane.ScrollPaneStyle scrollPaneStyle,
                        final ShaderProgram w,
                        final Drawable background,
                        final Label.LabelStyle infoLabelStyle,
                        final AssetRequest soundsTable,
                        final AssetManager w1,
                        final AssetRequest gpuData,
                        final AssetRequest texture_array,
                        final AssetRequest indexData,
                        final AssetRequest soundKey,
                        final AssetRequest soundTable2,
                        final String rerollText,
                        final TextureRegionDrawable overlayDrawable,
                        final Drawable overlayBackground,
                        final Label.LabelStyle overlayLabelStyle,
                        final SkinSpec b,
                        final Group overlayActor,
                        final ShaderToggleButton originalFormat,
                        final String ctx,
                        final FileHandle series,
                        final TextureAtlas particleFX) {
        super(yahtzee, soundManager, soundsTable);
        animation = new YahtzeeAnimation(this);

        // From here on, every dice state change calls onChanged.
        yahtzee.diceState.addListener(this);

        this.particleFx = particleFX;
        particleAtlas = series;
        rollSound = soundTable2;
        screen = w;
        diceSource = b;
        this.titleStyle = titleStyle ;
        this.bigTitleStyle = bigTitleStyle;
        drawableFactory = overlayDrawable;

        dimDrawable = (SpriteDrawable) overlayDrawable.tint(new Color(1f, 1f, 1f, .25f));
        hoverDrawable = (SpriteDrawable) overlayDrawable.tint(new Color(1f, .5f, 1f, .75f));
        shadeDrawable = (SpriteDrawable) overlayDrawable.tint(new Color(1f, .5f, 1f, .25f));
        bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");

        final WidgetGroup depthGroup = new WidgetGroup();
        depthGroup.setTransform(false);
        depthGroup.setFillParent(true);
        addActor(depthGroup);
        depthMapRenderer = new DepthMapRenderer(new DiceBoardRenderer(w1, gpuData, texture_array, indexData));
        diceBoard = new DiceRollerWidget(soundManager, depthMapRenderer, soundKey, rerollText, overlayBackground, overlayLabelStyle);
        diceBoard.addRollListener(this);
        // Five dice, matching the five holding slots that getDieSlot, isSlotFree and moveDieToSlot
        // loop over.
        for(int i = 0; i < 5; i++) {
            diceBoard.addDice(b);
        }
        depthGroup.addActor(diceBoard);

        rotatingGroup = new DepthTestGroup(this);
        rotatingGroup.setPosition(.0f, -10f);
        // rotatingGroup is scaled by 0.0328125, so a local coordinate divided by that scale lands
        // at that many board units; both the markers below and updateRollLabel rely on this.
        rotatingGroup.setScale(0.032812502f);
        for(int i = 0; i < diceBoard.dice.size; i++) {
            Label l = new Label("\u25A1", bigTitleStyle);
            // One marker per die, about 211.8 × 0.0328 ≈ 6.95 board units out, with the same 1.2
            // spacing around index 2 that getDieSlot uses. Example: die 0 gets (-2.4 - 0.05) /
            // 0.0328 ≈ -74.7 local units, which is -2.45 board units.
            l.setPosition(211.80951f, ((i-2)*1.2f-0.05f)/0.032812502f, Align.center);
            rotatingGroup.addActor(l);
        }

        rollLabel = new Label("", bigTitleStyle);
        // Half alpha keeps the roll counter text faint.
        rollLabel.getColor().a = 0.5f;
        rollLabel.pack();
        rotatingGroup.addActor(rollLabel);
        diceBoard.addActor(rotatingGroup);

        // The twelve entries match the twelve regions that renderDiceTexture cuts. The first
        // render uses 16-pixel tiles in a 64 by 64 buffer until layout calls resizeBoard with the
        // real size.
        diceDrawables = new TextureRegionDrawable[12];
        renderDiceTexture(16);

        overlay = overlayActor;
        overlayActor.setTouchable(Touchable.enabled);
        // Taps on the overlay go to a RotateClickListener bound to this board; stop later switches
        // the overlay's touchability and fade.
        overlayActor.addListener(new RotateClickListener(this));
        depthGroup.addActor(overlayActor);

        ModelPreviewActor icon = b.createView();
        icon.initCamera();
        infoPanel = new DiceItemWidget(this, this, icon, new ShaderLabel(screen, "", titleStyle), background, infoLabelStyle);
        depthGroup.addActor(infoPanel);

        // Both side tables have one column per seat, and stop shows at most one of them, chosen by
        // the rotation index.
        sideLeft = new ScoreTable(this, 0, yahtzee.spec.seats.size, false);
        sideRight = new ScoreTable(this, 1, yahtzee.spec.seats.size, false);
        // Transform is needed because stop rotates and scales these tables.
        sideLeft.setTransform(true);
        sideRight.setTransform(true);
        depthGroup.addActor(sideLeft);
        depthGroup.addActor(sideRight);

        scoreTable = new ScoreCell(this, yahtzee.spec.seats.size);
        scoreTable.setTransform(true);

        // Full-screen black-tinted layer that carries the central score table, a divider, the
        // toggle button and the title.
        messageOverlay = new ModalBackground(overlayDrawable.tint(Color.BLACK));
        messageOverlay.addTransitionListener(new FadeVisibilityController(depthGroup));

        ScrollPane scroll = new ScrollPane(scoreTable, scrollPaneStyle);
        // Only vertical scrolling is allowed for the central table.
        scroll.setScrollingDisabled(true, false);

        Table root = new Table();
        root.setFillParent(true);
        root.add(scroll).expand().center().row();
        root.add(new Image(overlayDrawable)).expandX().height(1f).fill().pad(2.0f, 0, 2.0f, 0).row();
        Label title = new PixelSnapLabel(ctx, overlayLabelStyle);
        title.setAlignment(Align.center);
        root.add(originalFormat).center().row();
        root.add(title).expandX().center().row();
        messageOverlay.addActor(root);

        originalFormat.addListener(new RotateClickListener(this));

        // The dice widget is moved to the top of depthGroup and then the overlay above it, so the
        // overlay draws over everything and receives touches first.
        diceBoard.toFront();
        overlayActor.toFront();

        // Runs the base invalidation and then onChanged(-1), which syncs every die with the world
        // before the first frame.
        invalidateLayout();
    }

    /**
     * Applies the command stored for score row level on behalf of player. This happens only for
     * rows 0 to 12, only when the board holds that player's flag bit and the player is active, and
     * only if the command would change the world. The command is sent with aggressive set to true,
     * and the message overlay is then hidden.
     */
    public static void selectIfValid(final YahtzeeBoard yahtzeeBoard, final int player, final int level, final boolean piece) {
        if(level <= 12) {
            final YahtzeeLogic y = (YahtzeeLogic) yahtzeeBoard.world;
            final int command = y.fixedDiceCommand.getValue(level);

            if((yahtzeeBoard.hasFlag(1 << player) && y.isActive(player)) && y.hasChanged(command)) {
                final ModalBackground mo = yahtzeeBoard.messageOverlay;
                if(piece) {
                    yahtzeeBoard.setZoomMode(command, true, false);
                    mo.hide();
                } else {
                    yahtzeeBoard.setZoomMode(command, true, false);
                    mo.hide();
                }
            }
        }
    }

    /**
     * For die n: returns false while any die is still moving or while hasAnyInMask reports a bit
     * of the world's active mask. Otherwise, a die within √0.5 ≈ 0.71 units of a slot that no
     * other die occupies snaps to that slot's x and z, keeps its height, and gets a command value
     * of 1 (held); any other die gets 0. Returns true whenever those checks pass, even if the
     * command changes nothing.
     */
    @Override public final boolean canSelect(int n) {
        if(diceBoard.hasActiveDice()) {
            return false;
        } else {
            YahtzeeLogic c = (YahtzeeLogic) world;
            if(hasAnyInMask(c.activeMask)) {
                return false;
            }

            PawnPlacement dice = diceBoard.getDice(n);
            Matrix4 m = dice.instance.modelInstance.transform;
            Vector3 t = tempPosition;
            m.getTranslation(t);

            // Check if dice is over a valid slot
            int slot = 0;
            // The first free slot in range wins, and the break stops a die from matching two
            // slots.
            for(int i = 0; i < diceBoard.dice.size; i++) {
                Vector2 s = getDieSlot(i);
                if(Vector2.len2(t.x - s.x, t.z - s.y) < 0.5f && isSlotFree(i, n)) {
                    slot = 1;
                    Vector2 target = s;
                    dice.instance.setBodyTransform(dice.instance.modelInstance.transform.setTranslation(target.x, t.y, target.y));
                    break;
                }
            }

            int command = c.rerollCommand.withValue(n, slot);
            if(c.hasChanged(command)) {
                setZoomMode(command, false, false);
            }
            return true;
        }
    }

    /**
     * Updates the board after the base stop. It enables or restarts the roll, then lays everything
     * out for the current rotation index, turning the dice view, the slot markers, the info panel
     * and the overlay by index × 90 degrees and placing one side table along an edge with a
     * matching rotation.
     */
    @Override public final void stop() {
        super.stop();
        YahtzeeLogic r = (YahtzeeLogic) world;

        // Rolling is allowed only when some finish command is possible and the board holds no
        // active-mask bit; otherwise the dice widget is disabled.
        if(r.anyChanged(r.finishCommand) && !hasAnyInMask(r.activeMask)) {
            diceBoard.setDisabled(hasAnyInMask(r.activeMask));

            // heldCount ends up as the number of dice that are not held, which are the dice taking
            // part in the roll. If the widget's count of finished dice differs, a new roll starts
            // and each of those dice is reset.
            int heldCount = 0;
            for(int i = 0; i < diceBoard.dice.size; i++) {
                if(!r.isHeld(i)) {
                    heldCount++;
                }
            }
            if(diceBoard.countFinishedDice() != heldCount) {
                diceBoard.restartRoll();
                if(!hasAnyInMask(r.activeMask)) {
                    for(int i = 0; i < diceBoard.dice.size; i++) {
                        if(!r.isHeld(i)) {
                            diceBoard.resetDice(i);
                        }
                    }
                }
            }
        } else {
            diceBoard.setDisabled(true);
        }


        // Example: index 1 gives 90 degrees for both the dice widget target angle and the marker
        // group. Once the active mask is zero, getDieSlot takes its angle from that group
        // rotation.
        int index  = getRotationIndex();
        int rotation = index * 90;
        diceBoard.setTargetAngle(rotation, false);
        rotatingGroup.setRotation(rotation);
        final float w = getWidth(), h = getHeight();

        // Side score tables
        final Actor right = sideRight,
                left = sideLeft;
        // Both tables are hidden first, so only the one chosen by the switch is shown.
        right.setVisible(false);
        left.setVisible(false);

        // Landscape: the side table is scaled to the full height and the dice widget takes the
        // width left over. Example: h = 720 and a 200 by 400 left table give scale 1.8 and
        // leftSize 360. The right table is rotated 90 degrees, so it scales by h over its width
        // and its on-screen width is h / width × height. Using the larger of the two keeps the
        // dice area the same whichever table is shown.
        if(w > h) {
            // Landscape mode
            float scale = (h / left.getHeight());
            float leftSize = left.getWidth() * scale;
            float rightSize = h / right.getWidth() * right.getHeight();
            float d = Math.max(leftSize, rightSize);
            diceBoard.setBounds(d, 0, w - d, h);
            switch(index) {
                case 0:
                    left.setVisible(true);
                    left.setScale(h / left.getHeight());
                    left.setRotation(0.0f);
                    left.setPosition(0.0f, 0.0f);
                    break;

                case 1:
                    right.setVisible(true);
                    right.setScale(h / right.getWidth());
                    right.setRotation(90.0f);
                    // A 90 degree turn about the bottom-left origin swings the table into negative
                    // x, so it is shifted right by its scaled height.
                    right.setPosition(right.getHeight() * right.getScaleX(), 0.0f);
                    break;

                case 2:
                    left.setVisible(true);
                    left.setScale(h / left.getHeight());
                    left.setRotation(180.0f);
                    // At 180 degrees the table extends left and down from its origin, so the
                    // origin moves to its scaled width and the full height.
                    left.setPosition(left.getWidth() * left.getScaleX(), h);
                    break;

                case 3:
                    right.setVisible(true);
                    right.setScale(h / right.getWidth());
                    right.setRotation(270.0f);
                    // At 270 degrees the table hangs below its origin by its scaled width, which
                    // equals h, so the origin goes to the top-left corner.
                    right.setPosition(0.0f, h);
                    break;
            }

        } else {
            // portrait mode
            float d = Math.max(right.getHeight() * w / right.getWidth(),
                                                left.getWidth() * w / left.getHeight());
            diceBoard.setBounds(0, 0, w, h - d);
            switch(index) {
                case 0:
                    right.setVisible(true);
                    right.setScale(w / right.getWidth());
                    right.setRotation(0.0f);
                    // Unrotated, the origin is lowered by the scaled height so that the table's
                    // top touches the top edge.
                    right.setPosition(0, h - right.getHeight() * right.getScaleY());
                    break;

                case 1:
                    left.setVisible(true);
                    left.setScale(w / left.getHeight());
                    left.setRotation(90.0f);
                    // At 90 degrees the table extends left of its origin by its scaled height,
                    // which equals w, so the origin sits on the right edge, lowered by the scaled
                    // width.
                    left.setPosition(w, h - left.getWidth() * left.getScaleY());
                    break;

                case 2:
                    right.setVisible(true);
                    right.setScale(w / right.getWidth());
                    right.setRotation(180.0f);
                    // At 180 degrees the table extends left and down, so anchoring it at the
                    // top-right corner puts it along the top edge.
                    right.setPosition(w, h);
                    break;

                case 3:
                    left.setVisible(true);
                    left.setScale(w / left.getHeight());
                    left.setRotation(270.0f);
                    // At 270 degrees the table spans x from 0 to w and hangs below its origin, so
                    // the origin goes to the top-left corner.
                    left.setPosition(0.0f, h);
                    break;
            }
        }

        // One sixth of the dice area's shorter side; for example, a 1080 by 600 area gives 100.
        // This sizes the info panel and the overlay placed in its two top corners.
        float diceSize = Math.min(diceBoard.getWidth(), diceBoard.getHeight()) / 6.0f;

        // Info Panel
        final Actor panel = infoPanel;
        panel.setSize(diceSize, diceSize);
        panel.setOrigin(Align.center);
        panel.setRotation(rotation);
        panel.setPosition(diceBoard.getX(), diceBoard.getY(Align.top), Align.left | Align.top);

        overlay.setSize(diceSize, diceSize);
        overlay.setOrigin(Align.center);
        overlay.setRotation(rotation);
        overlay.setPosition(diceBoard.getX(Align.right), diceBoard.getY(Align.top), Align.right | Align.top);
        overlay.clearActions();
        // The overlay fades in and accepts touches only when hasFlag holds for the active mask and
        // some fixed-dice command is available. clearActions first stops any fade still running
        // from an earlier stop.
        if(hasFlag(r.activeMask) && r.anyChanged(r.fixedDiceCommand)) {
            overlay.setTouchable(Touchable.enabled);
            overlay.addAction(Actions.fadeIn(0.4f, Interpolation.fade));
        } else {
            overlay.setTouchable(Touchable.disabled);
            overlay.addAction(Actions.fadeOut(0.4f, Interpolation.fade));
        }

        updateScores();
    }

    /**
     * When called with true and the board holds no active-mask bit, packs the five shown die faces
     * into a finish command and applies it if it would change the world. When called with false,
     * it does nothing.
     */
    @Override public final void setEnabled(final boolean disabled) {
        if(disabled) {
            final YahtzeeLogic d = (YahtzeeLogic) world;
            if(!hasAnyInMask(d.activeMask)) {
                final DiceRollerWidget diceRollerWidget = diceBoard;
                int p = d.finishCommand.withValues5(diceRollerWidget.getDiceValue(0), diceRollerWidget.getDiceValue(1), diceRollerWidget.getDiceValue(2), diceRollerWidget.getDiceValue(3), diceRollerWidget.getDiceValue(4));
                if(d.hasChanged(p)) {
                    setZoomMode(p, false, false);
                }
            }
        }
    }

    /**
     * Applies command layer. A reverse finish command only throws the dice. Every other call
     * reaches the base class, after a celebration if layer is a finish command whose five packed
     * dice values are all equal.
     */
    @Override
    public final void setZoomMode(int layer, boolean aggressive, boolean reverse) {
        final SyncState world = this.world;

        // A reverse on a finish command throws the dice and does not reach super.setZoomMode.
        if(reverse && ((YahtzeeLogic) world).finishCommand.isActive(layer)) {
            diceBoard.throwDice();
        } else {
            final YahtzeeLogic e = (YahtzeeLogic) world;
            if(e.finishCommand.isActive(layer)) {
                // Yahtzee !!!
                int val = e.finishCommand.extract(layer, 0);
                if(val == e.finishCommand.extract(layer, 1) && val == e.finishCommand.extract(layer, 2)
                        && val == e.finishCommand.extract(layer, 3) && val == e.finishCommand.extract(layer, 4)) {
                    soundManager.playSound(rollSound);

                    // Large "Yatzy !!!" title
                    String ctx = "Yatzy !!!";
                    int rotationIndex = getRotationIndex();
                    float ratio = getHeight() / getWidth();
                    // Text scale: the height-to-width ratio, inverted for rotation index 1 or 2,
                    // is compared with 0.125; above it the scale is width / 256, otherwise height
                    // / 32. Example: 1024 by 768 at index 0 gives a ratio of 0.75, so the scale is
                    // 4.
                    ratio = (rotationIndex==1 || rotationIndex==2? 1/ratio:ratio) > 0.125f? getWidth() / 256.0f:getHeight() / 32.0f;
                    final AnimatedTextTable text = new AnimatedTextTable(screen, bigTitleStyle,
                                                                            ctx,
                                                                            ratio,
                                                                            0, true);
                    text.setTransform(true);
                    // The title is turned by the same index × 90 degrees as the board layout.
                    text.setRotation(rotationIndex*90.0f);

                    // Dim the board
                    final ModalBackground modal = new ModalBackground(drawableFactory.tint(new Color(0, 0, 0, 0.5f)));
                    // The counter is raised before the modal is shown and balanced by the
                    // decrement at the end of the hide sequence below.
                    animation.increment();
                    modal.showOnStage(getStage());
                    // The dimmed layer stays 5.5 s, fades over 0.4 s and then ends the animation
                    // counted above.
                    modal.hide(Actions.sequence(Actions.delay(5.5f),
                                                Actions.fadeOut(0.4f, Interpolation.fade),
                                                Actions.run(() -> animation.decrement())));
                    modal.addActor(text);

                    TextureAtlas atlas = particleFx;
                    FileHandle atlas_particle = particleAtlas;
                    // Adds three fireworks along one edge of the modal, with offsets given as
                    // fractions of its size, aimed across it; the middle one fires 0.7 s after the
                    // two outer ones. Example: index 0 puts them at x = 0, 0.5 and 1 on the bottom
                    // edge, aiming up and slightly toward the middle. An index outside 0 to 3 adds
                    // none.
                    switch(rotationIndex) {
                        case 0:
                            FireworkWidget fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 0;
                            fw.offsetY = 0;
                            fw.setDirection(1/8f, 4/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 4/8f;
                            fw.offsetY = 0;
                            fw.setDirection(0, 4/8f);
                            fw.fireDelay = 0.7f;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 8/8f;
                            fw.offsetY = 0;
                            fw.setDirection(-1/8f, 4/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            break;
                        case 1:
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 8/8f;
                            fw.offsetY = 0;
                            fw.setDirection(-4/8f, 1/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 8/8f;
                            fw.offsetY = 4/8f;
                            fw.setDirection(-4/8f, 0);
                            fw.fireDelay = 0.7f;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 8/8f;
                            fw.offsetY = 8/8f;
                            fw.setDirection(-4/8f, -1/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            break;
                        case 2:
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 0;
                            fw.offsetY = 8/8f;
                            fw.setDirection(1/8f, -4/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 4/8f;
                            fw.offsetY = 8/8f;
                            fw.setDirection(0, -4/8f);
                            fw.fireDelay = 0.7f;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 8/8f;
                            fw.offsetY = 8/8f;
                            fw.setDirection(-1/8f, -4/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            break;
                        case 3:
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 0;
                            fw.offsetY = 0;
                            fw.setDirection(4/8f, 1/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 0;
                            fw.offsetY = 4/8f;
                            fw.setDirection(4/8f, 0);
                            fw.fireDelay = 0.7f;
                            modal.addActor(fw);
                            fw = new FireworkWidget(atlas_particle, atlas);
                            fw.offsetX = 0;
                            fw.offsetY = 8/8f;
                            fw.setDirection(4/8f, -1/8f);
                            fw.fireDelay = 0;
                            modal.addActor(fw);
                            break;
                    }
                }
            }
            // Reached for every non-reverse command and for every reverse command that is not a
            // finish command.
            super.setZoomMode(layer, aggressive, reverse);
        }
    }

    /**
     * Syncs the dice with the world after a state change. A change of -1 or 1 refreshes every die
     * and i + 2 refreshes only die i, while any other value only updates visibility, scores and
     * the roll label. The dice widget is shown while state value 0 is non-zero.
     */
    @Override public final void onChanged(final int change) {
        YahtzeeLogic r = (YahtzeeLogic) world;
        diceBoard.setShown(r.diceState.values[0] != 0, true);
        updateScores();
        for(int i = 0; i < diceBoard.dice.size; i++) {
            if(change == -1 || change == i + 2 || change == 1) {
                PawnPlacement d = diceBoard.getDice(i);
                int val = r.diceValue(i);
                // -1 means the world holds no value for this die. rerollDice is called only if the
                // die is moving and not parked, and its face is left alone.
                if(val == -1) {
                    if(!d.isIdle() && !d.parked) {
                        diceBoard.rerollDice(i);
                    }
                    continue;
                } else if(diceBoard.getDice(i).parked || diceBoard.getDice(i).stage != val) {
                    diceBoard.rerollDice(i);
                    diceBoard.settleDice(i);
                    diceBoard.setDiceFace(i, val);
                    if(r.isHeld(i)) {
                        moveDieToSlot(i);
                    }
                    continue;
                }

                // When the face already matches, the die is rebuilt only if its held flag
                // disagrees with whether it lies within √0.5 of any slot, for example a held die
                // left on the open table.
                boolean held = r.isHeld(i);
                boolean inHoldingArea = false;
                final Matrix4 m = diceBoard.getDice(i).instance.modelInstance.transform;
                final Vector3 t = tempPosition;
                m.getTranslation(t);
                for(int j = 0; j < 5; j++) {
                    Vector2 s = getDieSlot(j);
                    if(Vector2.len2(t.x - s.x, t.z - s.y) < 0.5f) {
                        inHoldingArea = true;
                        break;
                    }
                }

                if(held != inHoldingArea) {
                    diceBoard.rerollDice(i);
                    diceBoard.settleDice(i);
                    diceBoard.setDiceFace(i, val);
                    if(r.isHeld(i)) {
                        moveDieToSlot(i);
                    }
                }
            }
        }
        updateRollLabel();
    }

    /**
     * Returns 0 in portrait. In landscape it returns the larger on-screen width of the two side
     * tables; the rotated right table contributes its height times its scale.
     */
    @Override public final float getZoomLevel() {
        return getWidth() < getHeight() ? 0
                : Math.max(sideLeft.getWidth() * sideLeft.getScaleX(), sideRight.getHeight() * sideRight.getScaleX());
    }

    /**
     * Moves each held die into the first free slot; dice that are not held stay where they are.
     */
    @Override public final void reset() {
        for(int i = 0; i < diceBoard.dice.size; i++) {
            if(((YahtzeeLogic) world).isHeld(i)) {
                moveDieToSlot(i);
            }
        }
    }

    @Override public final void moveTo(int d1, int d2) {
    }

    /**
     * Removes the state listener added in the constructor so the world stops calling onChanged. It
     * then releases the renderers, the info panel, the frame buffer if one was made, and the info
     * panel's preview model.
     */
    @Override public final void dispose() {
        super.dispose();
        ((YahtzeeLogic) world).diceState.removeListener(this);
        diceBoard.dispose();
        depthMapRenderer.shadowEffect.dispose();
        depthMapRenderer.dispose();
        infoPanel.dispose();

        if(tileCache != null) tileCache.dispose();
        final ModelPreviewActor model = (ModelPreviewActor) infoPanel.icon2;
        model.dispose();
    }

    /**
     * validate can reach resizeBoard and renderDiceTexture, which bind a frame buffer and draw
     * their own Stage. The batch is therefore ended around validate and begun again for the normal
     * draw.
     */
    @Override public final void draw(Batch batch, float parentAlpha) {
        // Finish a pending layout outside of the batch
        if(needsLayout()) {
            batch.end();
            validate();
            batch.begin();
        }

        // Draw everything
        super.draw(batch, parentAlpha);
    }

    @Override public final void computeBounds(Rectangle r) {
    }

    /**
     * Acts only on a size change: it rescales the central score table and re-renders the die
     * images. The scale is max(autoScaleY, min(autoScaleX, scale)); autoScaleY and autoScaleX fit
     * the table's preferred height and width into the shorter side, and scale grows with screen
     * density and with 4 plus the seat count. Example: 800 by 600, a preferred size of 300 by 1200
     * and scale 1 give 0.5 and 2, so the result is max(0.5, min(2, 1)) = 1.
     */
    @Override public final void layout() {
        super.layout();
        float w = getWidth();
        float h = getHeight();

        if(w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;
            ScoreCell s = scoreTable;
            s.setScale(1);
            float autoScale = Math.min(w, h);
            float autoScaleY = autoScale / s.getPrefHeight();
            float autoScaleX = autoScale / s.getPrefWidth();
            final Stage stage = getStage();
            float scale = stage.getViewport().getWorldWidth() / Gdx.graphics.getWidth() * Gdx.graphics.getDensity() * (4 + ((YahtzeeLogic) world).spec.seats.size) / s.getPrefWidth();
            autoScale = Math.max(autoScaleY, Math.min(autoScaleX, scale));
            s.setScale(autoScale);
            resizeBoard(diceSource);
        }
    }

    /**
     * Every invalidation also resyncs all dice through onChanged(-1).
     */
    @Override public final void invalidateLayout() {
        super.invalidateLayout();
        onChanged(-1);
    }

    /**
     * Toggles hold on die n: a held die gets value 0 and a free die gets 1, and the command is
     * applied if it changes the world. The call is ignored while dice move or while the board
     * holds an active-mask bit, and the click sound plays only after those checks pass.
     */
    @Override public final void select(int n) {
        if(diceBoard.hasActiveDice()) {
            return;
        }
        final YahtzeeLogic c = (YahtzeeLogic) world;
        if(hasAnyInMask(c.activeMask)) {
            return;
        }


        soundManager.playClick();

        int command = c.rerollCommand.withValue(n, c.isHeld(n) ? 0 : 1);
        if(c.hasChanged(command)) {
            setZoomMode(command, false, false);
        }
    }

    /**
     * Returns 0 unless the active mask is non-zero and countDistinctActive is above one; in that
     * case it returns the side of the lowest set bit. Example: mask 0b1100 has 2 trailing zeros,
     * so the index is sideOf(2).
     */
    public final int getRotationIndex() {
        int index = 0;
        SyncState s = world;
        if(((YahtzeeLogic) s).activeMask != 0) {
            if(((YahtzeeLogic) s).spec.countDistinctActive() > 1) {
                int firstSetBit = Integer.numberOfTrailingZeros(((YahtzeeLogic) s).activeMask);
                index = ((YahtzeeLogic) s).spec.sideOf(firstSetBit);
            }
        }
        return index;
    }

    @Override public final void clearSelection() {
        updateScores();
        updateRollLabel();
    }

    public final Vector2 getDieSlot(final int index) {
        int group_rotation = (int) (((YahtzeeLogic) world).activeMask > 0 ? getRotationIndex() * 90 : rotatingGroup.getRotation());
        float offset = 1.2f;
        float radius = 6.9f;
        Vector2 slot = tempPoint;
        switch(group_rotation) {
            case 0:
                return slot.set(radius, (index - 2) * offset);
            case 90:
                return slot.set((index - 2) * offset, -radius);
            case 180:
                return slot.set(-radius, (index - 2) * offset);
            case 270:
                return slot.set((index - 2) * offset, radius);
            default:
                throw new GdxRuntimeException("Invalid rotation for board group");
        }
    }

    /**
     * Returns true when no die other than exclude lies within √0.5 ≈ 0.71 units of slot index;
     * dice 0 to 4 are checked.
     */
    public final boolean isSlotFree(int index, int exclude) {
        Vector2 s = getDieSlot(index);
        for(int i = 0; i < 5; i++) {
            if(i != exclude) {
                Matrix4 m = diceBoard.getDice(i).instance.modelInstance.transform;
                // A fresh vector leaves tempPosition alone, which canSelect still reads after
                // calling this.
                final Vector3 t = new Vector3();
                m.getTranslation(t);
                if(Vector2.len2(t.x - s.x, t.z - s.y) < 0.5f) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Puts die n into the first free slot, trying slots 0 to 4 in order. The die is switched to
     * kinematic and moved by the x and z difference, so its height stays. If other dice take every
     * slot, the die stays where it is.
     */
    public final void moveDieToSlot(final int n) {
        for(int i = 0; i < 5; i++) {
            if(isSlotFree(i, n)) {
                Vector2 s2 = getDieSlot(i);
                DiceRollerWidget b = diceBoard;
                b.getDice(n).instance.setKinematic(true);
                Matrix4 m = b.getDice(n).instance.modelInstance.transform;
                final Vector3 t = tempPosition;
                m.getTranslation(t);
                b.getDice(n).instance.setBodyTransform(b.getDice(n).instance.modelInstance.transform.trn(s2.x-t.x, 0, s2.y-t.z));
                break;
            }
        }
    }

    /**
     * Renders the twelve die images into a square frame buffer of 4 by 4 tiles, where tile i sits
     * at column i & 3 and row i >> 2. The tile side is min rounded up to a power of two and capped
     * at 2048, and half of it sizes the small dice. Example: min 50 gives 64-pixel tiles in a 256
     * by 256 buffer, with 32-pixel small dice.
     */
    public final void renderDiceTexture(float min) {
        final ModelPreviewActor[] preview = new ModelPreviewActor[5];
        int tileSize = MathUtils.nextPowerOfTwo((int) min);
        if(tileSize > 2048) {
            tileSize = 2048;
        }
        int remainderSize = tileSize >> 1;
        // The buffer is reused when its width already matches, so calls at an unchanged size only
        // redraw.
        if(tileCache != null && tileCache.getWidth() != tileSize * 4) {
            tileCache.dispose();
            tileCache = null;
        }
        if(tileCache == null) {
            tileCache = new FrameBuffer(Pixmap.Format.RGBA8888, tileSize * 4, tileSize * 4, false);
        }
        tileCache.begin();
        int offset = 0;

        // A temporary Stage sized to the buffer draws the preview actors; the Stage and the
        // previews are disposed at the end.
        final Stage stage = new Stage();
        stage.getViewport().setWorldSize(tileCache.getWidth(), tileCache.getHeight());
        stage.getViewport().update(tileCache.getWidth(), tileCache.getHeight(), true);
        GLES20.glViewport(0, 0, tileCache.getWidth(), tileCache.getHeight());
        GLES20.glClearColor(0, 0, 0, 0);
        // The buffer is cleared once. Later stage.draw calls add to it, so tiles drawn earlier
        // stay while the actors move on to the next tile.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        for(int idx = 0; idx < 5; idx++) {
            preview[idx] = diceSource.createView();
            // Previews start hidden and keep their visibility between passes, so each pass must
            // show or hide every preview it depends on.
            preview[idx].setVisible(false);
            stage.addActor(preview[idx]);
        }

        // one full size die per face
        for(int i = 0; i < 6; i++) {
            // Worked: offset 5 maps to column 1 and row 1, so the die is placed at (tileSize,
            // tileSize).
            preview[0].setPosition((offset & 3) * tileSize, (offset >> 2) * tileSize);
            preview[0].setVisible(true);
            preview[0].setSize(tileSize, tileSize);
            preview[0].setRotationIndex(i);
            TextureRegion region = new TextureRegion(tileCache.getColorBufferTexture(), (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize, tileSize);
            diceDrawables[offset] = new TextureRegionDrawable(region);
            // The frame buffer's colour texture is upside down relative to scene2d images, so each
            // region is flipped vertically.
            diceDrawables[offset].getRegion().flip(false, true);
            stage.draw();
            offset++;
        }

        // three half size dice
        for(int i = 0; i < 3; i++) {
            preview[i].setVisible(true);
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex(3);
            // Fills three quarters of tile 6, relative to the tile: i = 0 at (half, half), 1 at
            // (half, 0) and 2 at (0, half), leaving the lower-left quarter empty.
            preview[i].setPosition(remainderSize - (i >> 1) * remainderSize + (offset & 3) * tileSize, remainderSize - (i & 1) * remainderSize + (offset >> 2) * tileSize);
        }
        TextureRegion region = new TextureRegion(tileCache.getColorBufferTexture(), (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();
        offset++;

        // four half size dice in a 2x2 grid
        for(int i = 0; i < 4; i++) {
            preview[i].setVisible(true);
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex(1);
            // Tile 7 is a 2 by 2 block, where i & 1 picks the column and i >> 1 the row.
            preview[i].setPosition((offset & 3) * tileSize + (i & 1) * remainderSize, (offset >> 2) * tileSize + (i >> 1) * remainderSize);
        }
        region = new TextureRegion(tileCache.getColorBufferTexture(), (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();
        offset++;

        // five half size dice on a one and a half wide tile
        for(int i = 0; i < 5; i++) {
            preview[i].setVisible(true);
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex((i&1) == 0 ? 3 : 1);
            // Tile 8 is 1.5 tiles wide: dice 0 and 1 sit at x = tileSize, dice 2 and 3 at half a
            // tile, and die 4 at 0 in the upper half.
            preview[i].setPosition(tileSize - (i >> 1) * remainderSize + (offset & 3) * tileSize, remainderSize - (i & 1) * remainderSize + (offset >> 2) * tileSize);
        }
        region = new TextureRegion(tileCache.getColorBufferTexture(), (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize + remainderSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();
        offset++;

        // four half size dice in a 2x2 grid, shifted by half a tile
        preview[4].setVisible(false);
        for(int i = 0; i < 4; i++) {
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex(i);
            preview[i].setPosition(remainderSize + (offset & 3) * tileSize + (i & 1) * remainderSize, remainderSize - (i >> 1) * remainderSize + (offset >> 2) * tileSize);
        }
        // The region starts half a tile to the right, just after tile 8's extra half. Example:
        // offset 9 is column 1 of row 2, so the region starts at 1.5 tiles.
        region = new TextureRegion(tileCache.getColorBufferTexture(), remainderSize + (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();
        offset++;

        // five half size dice in two rows
        for(int i = 0; i < 5; i++) {
            preview[i].setVisible(true);
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex(i);
            // An upper row of three dice at x = half, 2·half and 3·half, and a lower row of two at
            // 2·half and 3·half, shifted by one die. The region starts at 2.5 tiles in row 2 and
            // is 1.5 tiles wide, so it reaches the buffer's right edge at 4 tiles.
            preview[i].setPosition(remainderSize + (offset & 3) * tileSize + (i % 3) * remainderSize + (i > 2 ? remainderSize : 0),
                                     (offset >> 2) * tileSize + remainderSize - (i / 3) * remainderSize);
        }
        region = new TextureRegion(tileCache.getColorBufferTexture(), remainderSize + (offset & 3) * tileSize, (offset >> 2) * tileSize, tileSize + remainderSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();
        offset++;

        // five half size dice, drawn one tile further as the previous region is wider
        int tile = offset + 1;
        for(int i = 0; i < 5; i++) {
            preview[i].setVisible(true);
            preview[i].setSize(remainderSize, remainderSize);
            preview[i].setRotationIndex(4);
            preview[i].setPosition(tileSize - (i >> 1) * remainderSize + (tile & 3) * tileSize, remainderSize - (i & 1) * remainderSize + (tile >> 2) * tileSize);
        }

        region = new TextureRegion(tileCache.getColorBufferTexture(), (tile & 3) * tileSize, (tile >> 2) * tileSize, tileSize + remainderSize, tileSize);
        diceDrawables[offset] = new TextureRegionDrawable(region);
        diceDrawables[offset].getRegion().flip(false, true);
        stage.draw();


        stage.dispose();
        for(int i = 0; i < 5; i++) {
            preview[i].dispose();
        }

        final int w = Gdx.graphics.getBackBufferWidth();
        final int h = Gdx.graphics.getBackBufferHeight();
        // Binds the default frame buffer and restores the back-buffer viewport, so later drawing
        // goes to the screen at full size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, w, h);
    }

    /**
     * Stores the new skin, picks a tile size, re-renders the die images, then refreshes the icons
     * of all three tables. For positive sizes the max picks the shorter side / 14, for example 700
     * → 50, and the central table's preferred height / 19.5 acts as a lower bound.
     */
    public final void resizeBoard(SkinSpec wm) {
        diceSource = wm;
        float w = getWidth();
        float h = getHeight();
        float s = w > h ? Math.max(h / 19.5f, h / 14f) : Math.max(w / 19.5f, w / 14f);

        ScoreCell table = scoreTable;
        float diceSize = table.getPrefHeight() / 19.5f;
        s = Math.max(s, diceSize);

        renderDiceTexture(s);

        sideLeft.refreshIcons();
        sideRight.refreshIcons();
        table.refreshIcons();
    }


    /**
     * Roll counter taken from state value 0, plus one while dice are moving, and clamped to at
     * least 1. Below 3 it shows the yahtzee.roll string formatted with the count and 3, for
     * example a value of 1 with dice moving gives 2; from 3 on it shows the ended text.
     */
    public final void updateRollLabel() {
        int i = ((YahtzeeLogic) world).diceState.values[0];
        if(diceBoard.hasActiveDice()) {
            i++;
        }
        if(i < 1) {
            i = 1;
        }

        final I18NBundle e = bundle;
        final Label r = rollLabel;
        if(i < 3) {
            r.setText(e.format("yahtzee.roll", i, 3));
        } else {
            r.setText(e.get("yahtzee.roll.ended"));
        }
        r.pack();
        // Centred at -6.5 board units: dividing by the parent's scale of 0.0328125 gives about
        // -198 local units.
        r.setPosition(0, -6.5f / r.getParent().getScaleX(), Align.center);
    }

    /**
     * Writes 18 rows for every seat into all three tables. Rows 0 to 12 come from scoreLine. For
     * rows 13 to 17, a negative scoreLine value is replaced by a live figure: 13 is the upper sum,
     * 14 a bonus of 35 once that sum reaches 63, 15 the sum with the bonus, 16 totalScore, and 17
     * rows 15 and 16 added. Example: an upper sum of 65 and a total of 120 give 65, 35, 100, 120
     * and 220.
     */
    public final void updateScores() {
        final YahtzeeLogic yatzhee = (YahtzeeLogic) world;
        // Previews are shown only when some fixed-dice command is available and no die is moving.
        final boolean showPreview = yatzhee.anyChanged(yatzhee.fixedDiceCommand) && !diceBoard.hasActiveDice();

        for(int seat = 0; seat < yatzhee.spec.seats.size; seat++) {
            for(int i = 0; i < 18; i++) {
                int scoreValue = yatzhee.scoreLine(seat, i);
                switch(i) {
                    case 13:
                        if(scoreValue < 0) {
                            scoreValue = yatzhee.upperSum(seat); // live subtotal preview
                        }
                        break;

                    case 14:
                        if(scoreValue < 0) {
                            scoreValue = yatzhee.upperSum(seat) >= 63 ? 35 : -1;
                        }
                        break;

                    case 15:
                        if(scoreValue < 0) {
                            scoreValue = yatzhee.upperSum(seat);
                            if(scoreValue >= 63) scoreValue += 35;
                        }
                        break;

                    case 16:
                        if(scoreValue < 0) {
                            scoreValue = yatzhee.totalScore(seat); // live subtotal preview
                        }
                        break;

                    case 17:
                        if(scoreValue < 0) {
                            scoreValue = yatzhee.upperSum(seat);
                            if(scoreValue >= 63) scoreValue += 35;
                            scoreValue += yatzhee.totalScore(seat);
                        }
                        break;

                    default:
                        break;
                }

                final String s;
                final boolean preview;
                // An unset row shows, during a preview, the score the current dice would give for
                // rows 0 to 12 of an active seat; any other unset row shows a dash.
                if(scoreValue == -1) {
                    preview = showPreview && i <= 12 && yatzhee.isActive(seat);
                    s = preview ? Integer.toString(yatzhee.scoreFor(seat, i)) : "-";
                } else {
                    preview = false;
                    s = Integer.toString(scoreValue);
                }
                sideRight.setScoreText(seat, i, s, preview);
                sideLeft.setScoreText(seat, i, s, preview);
                scoreTable.setScoreText(seat, i, s, preview);
            }

            Color color = yatzhee.spec.getColor(seat);
            tint.set(color);
            // An inactive seat's colour and alpha are halved, then clamped.
            if(!yatzhee.isActive(seat)) {
                tint.r *= 0.5f;
                tint.g *= 0.5f;
                tint.b *= 0.5f;
                tint.a *= 0.5f;
                tint.clamp();
            }
            sideLeft.setIconAt(seat, yatzhee.spec.getSeat(seat), tint);
            sideRight.setIconAt(seat, yatzhee.spec.getSeat(seat), tint);
            scoreTable.setIconAt(seat, yatzhee.spec.getSeat(seat), tint);
        }
    }
}
