/*
 * Drives a three-die game screen and keeps it in step with the game state held in world: a 3D dice
 * roller, a rotating group holding slot markers and a roll counter, a dice tray, two side score
 * panels and a modal info overlay. Settings changes arrive through onChanged, which brings each
 * die's face and slot position in line with the state. stop re-decides which dice are enabled, the
 * board rotation, the overlay text and where every panel sits. The rotation follows the seat of
 * the lowest set bit of activeMask, and getSlotPosition, isSlotFree and moveDieToSlot all use it
 * to find the three slots. Die face icons are pre-rendered into a frame buffer sized from the
 * on-screen scale and rebuilt by layout whenever the widget's size changes.
 */
package org.welvidex.bgl.ui.games;

import android.opengl.GLES20;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.PyramidGame2;
import app.game.IntChangeListener;
import app.game.PlayerProfile;
import app.game.SyncState;
import com.badlogic.gdx.assets.AssetManager;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.DepthMapRenderer;
import org.welvidex.bgl.ui.widgets.DiceBoardRenderer;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.PawnPlacement;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class ZanzibarWidget extends AnimatedGroup implements BoardCallbacks, IntChangeListener {
    /**
     * Scratch vectors shared by several methods to avoid allocation; getSlotPosition returns
     * tempPoint itself, so its result is overwritten by the next getSlotPosition call.
     */
    public final Vector3 tempPosition = new Vector3();
    public final Vector2 tempPoint = new Vector2();
    public final Label.LabelStyle infoLabelStyle;
    public final Label.LabelStyle rollLabelStyle;
    public final I18NBundle bundle;
    public final DepthTestGroup2 rotatingGroup;
    public final DiceRollerWidget diceGroup;
    public final Actor playerMarkerOne;
    public final Actor playerMarkerTwo;
    public final ScoreTable2 infoPanelA;
    public final ScoreTable2 infoPanelB;
    public final Label[] slotLabels;
    public final Label rollLabel;
    public final Label infoLabel;
    public final ModalBackground infoOverlay;
    public final ScoreTable2 centerInfoPanel;
    public final RotatingCountLabel diceTray;
    public final TextureRegionDrawable spriteFactory;
    /**
     * Sized for twelve entries, but renderDiceIcons fills only indices 0 to 5.
     */
    public final TextureRegionDrawable diceIcons[];
    public SkinSpec diceSource;
    public final SpriteDrawable dimmedIndicator;
    public final SpriteDrawable highlightIndicator;
    public final DepthMapRenderer boardRenderer;
    /**
     * Created by renderDiceIcons, recreated there when the icon size changes, and released in
     * dispose.
     */
    public FrameBuffer diceIconBuffer;
    /**
     * The -1 starting values make the first layout always see a size change and build the icons.
     */
    public float lastWidth = -1f;
    public float lastHeight = -1f;
    public final ShaderProgram fontShader;
    /** The board's logic, typed: the same object as AnimatedGroup.world. */
    public final PyramidGame2 world;

    public ZanzibarWidget(PyramidGame2 world,
        SoundManager soundManager,
        Label.LabelStyle scoreLabelStyle,
        Label.LabelStyle rollLabelStyle,
        ShaderProgram fontShader,
        Drawable diceTrayDrawable,
        Label.LabelStyle numberStyle,
        AssetRequest rendererMeshRequest,
        AssetManager assetStore,
        AssetRequest groundRequest,
        AssetRequest frameRequest,
        AssetRequest cloth1Request,
        AssetRequest rollSoundReq,
        String rollSoundName,
        TextureRegionDrawable spriteFactory,
        Drawable dieFaceDrawable,
        Label.LabelStyle infoLabelStyle,
        Drawable dialogDrawable,
        Table infoButtons,
        Group onePlayer,
        Group twoPlayers,
        SkinSpec dieSpec) {
        super(world, soundManager, rendererMeshRequest);
        this.world = world;
        animation = new AnimatingWidget2(this);

        // Registers this widget so settings changes reach onChanged; dispose removes the listener
        // again.
        world.settings.addListener(this);

        this.fontShader = fontShader;
        this.diceSource = dieSpec;
        this.infoLabelStyle = infoLabelStyle;
        this.rollLabelStyle = rollLabelStyle;
        this.spriteFactory = spriteFactory;

        playerMarkerOne = onePlayer;
        playerMarkerTwo = twoPlayers;
        // Both indicators are tinted copies of the shared sprite: a quarter-alpha white and a
        // three-quarter-alpha pink; the casts hold only if tint returns a SpriteDrawable.
        dimmedIndicator = (SpriteDrawable) spriteFactory.tint(new Color(1f, 1f, 1f, 0.25f));
        highlightIndicator = (SpriteDrawable) spriteFactory.tint(new Color(1f, 0.5f, 1f, 0.75f));

        // Strings for the roll label and the info overlay are looked up in this bundle by key.
        bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");

        onePlayer.addListener(new DiceButtonListener(this));
        twoPlayers.addListener(new BoardClickListener5(this));

        //
        // Dice Rendering
        //
        boardRenderer = new DepthMapRenderer(
            new DiceBoardRenderer(assetStore, groundRequest, frameRequest, cloth1Request));
        diceGroup = new DiceRollerWidget(
            soundManager, boardRenderer, rollSoundReq, rollSoundName, dieFaceDrawable, infoLabelStyle);
        diceGroup.addRollListener(this);
        // Three dice are added; several loops below hard-code three slots, so this count and the
        // slot count must stay equal.
        for (int i = 0; i < 3; i++) {
            diceGroup.addDice(dieSpec);
        }
        addActor(diceGroup);

        //
        // 3D UI elements
        //
        rotatingGroup = new DepthTestGroup2(this);
        // This scale converts between label units and board units: the slot label x of 211.80951
        // times 0.0328125 is about 6.95, next to the 6.9 slot x in getSlotPosition.
        rotatingGroup.setPosition(0, -10f);
        rotatingGroup.setScale(0.032812502f);

        slotLabels = new Label[3];
        // Labels to mark the target placement areas
        for (int i = 0, len = diceGroup.dice.size; i < len; i++) {
            Label label = new Label("\u25A1", rollLabelStyle);
            // Dividing by the group scale puts slot labels 0, 1 and 2 at -1.25, -0.05 and 1.15
            // board units, matching the 1.2 spacing of getSlotPosition shifted by 0.05.
            label.setPosition(211.80951f, (((i - 1f) * 1.2f) - 0.05f) / 0.032812502f, Align.center);
            // Labels start fully transparent; updateRollLabel fades them to half alpha when slots
            // apply.
            label.getColor().a = 0f;
            rotatingGroup.addActor(label);
            slotLabels[i] = label;
        }

        rollLabel = new Label("", rollLabelStyle);
        rollLabel.getColor().a = 0f;
        rollLabel.pack();
        rotatingGroup.addActor(rollLabel);
        // The rotating group is a child of diceGroup, so it is drawn and moved with the dice
        // layer.
        diceGroup.addActor(rotatingGroup);

        //
        // Prepare dice icons
        //
        diceIcons = new TextureRegionDrawable[12];
        // If the widget has no stage yet, renderDiceIcons falls back to the 20-pixel default size;
        // layout rebuilds the icons at the real scale once the size is known.
        renderDiceIcons();
        ModelPreviewActor pa = dieSpec.createView();
        pa.initCamera();

        //
        // Dice tray
        //
        diceTray = new RotatingCountLabel(
            this,
            this,
            pa,
            new ShaderLabel(this.fontShader, "", scoreLabelStyle),
            diceTrayDrawable,
            numberStyle);
        // The tray, then the two markers, are added after the dice group; diceGroup.toFront below
        // puts the dice back above all of them.
        addActor(diceTray);

        //
        // Placement markers
        //
        addActor(onePlayer);
        addActor(twoPlayers);

        //
        // Dice on top
        //
        diceGroup.toFront();

        //
        // Addition 2D UI elements
        //
        infoPanelA = new ScoreTable2(this, 0, 1);
        infoPanelB = new ScoreTable2(this, 1, 1);
        addActor(infoPanelA);
        addActor(infoPanelB);

        centerInfoPanel = new ScoreTable2(this, 1, 3);
        infoLabel = new Label("", infoLabelStyle);
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);
        // The overlay dims everything behind it with 75% black.
        infoOverlay = new ModalBackground(spriteFactory.tint(new Color(0f, 0f, 0f, 0.75f)));
        Table panel = new Table();
        panel.setBackground(dialogDrawable);
        panel.defaults().pad(3f);
        panel.add(centerInfoPanel).center().row();
        panel.add(infoLabel).minWidth(256f).center().fill();

        Table cont = new Table();
        // The dialog panel takes the lower edge of the upper expanding cell and the buttons are
        // centred in the lower cell.
        cont.add(panel).expand(true, true).bottom().row();
        cont.add(infoButtons).expand(true, true).center().row();
        cont.setFillParent(true);
        infoOverlay.addActor(cont);

        // One listener instance handles both the buttons and taps on the dimmed background.
        CardCancelListener ccl = new CardCancelListener(this);
        infoButtons.addListener(ccl);
        infoOverlay.addListener(ccl);

        // invalidateLayout also calls onChanged(-1), so every die is synced with the game state at
        // construction.
        invalidateLayout();
    }

    /**
     * Multiplies the scaleX of the actor by the scaleX of every ancestor, recursively; a null
     * actor counts as 1. Example: an actor at 0.5 inside a root group at 2 gives 1.0. Rotation is
     * not taken into account.
     */
    public static float getTotalScaleX(Actor a) {
        if (a == null) {
            return 1f;
        }
        Group parent = a.getParent();
        if (parent == null) {
            return a.getScaleX();
        } else {
            return a.getScaleX() * getTotalScaleX(parent);
        }
    }

    /**
     * Returns false while dice still move or the active seat is busy; otherwise snaps die i to the
     * centre of the first free slot it lies in, turns the result into a card action, applies it if
     * allowed, and returns true whether or not an action ran.
     */
    @Override
    public boolean canSelect(int i) {
        if (diceGroup.hasActiveDice()) {
            return false;
        }
        PyramidGame2 w = world;
        if (isBusy(w.activeMask)) {
            return false;
        }

        PawnPlacement d = diceGroup.getDice(i);

        Matrix4 transform = d.instance.modelInstance.transform;
        Vector3 curPos = tempPosition;
        transform.getTranslation(curPos);

        int ok = 0;
        for (int j = 0; j < diceGroup.dice.size; j++) {
            Vector2 pos = getSlotPosition(j);
            // Squared distance on the table plane: the die's 3D z is compared with the slot's 2D
            // y, and 0.5 means within about 0.707 units of the slot centre.
            float dist = Vector2.len2(curPos.x - pos.x, curPos.z - pos.y);
            if (dist < 0.5f &&
                // This position is not occupied by another die
                isSlotFree(j, i)) {
                ok = 1;
                // Only x and z move to the slot centre; the die keeps its current height y.
                transform = d.instance.modelInstance.transform; // Reset the dice to the center of this slot
                d.instance.setBodyTransform(transform.setTranslation(pos.x, curPos.y, pos.y));
                break;
            }
        }
        // ok is 1 when the die was dropped into a slot and 0 when it was left outside all of them.
        int actions = w.cardMoves.actionFor(i, ok);
        if (w.isAllowed(actions)) {
            setZoomMode(actions, false, false);
        }
        return true;
    }

    @Override
    public void stop() {
        // Re-applies all state-driven UI after the superclass stop: dice enablement, marker
        // visibility, rotation, the instruction overlay, then panel and tray placement.
        super.stop();

        float w = getWidth();
        float h = getHeight();
        final int rotIdx = getRotationIndex();

        // Place the UI elements
        PyramidGame2 game = world;
        // Dice are enabled only when some pile move changed and the active seat is not busy;
        // otherwise they are disabled.
        if (game.anyChanged(
            game.pileMoves) && !isBusy(game.activeMask)) {
            diceGroup.setDisabled(false);
            // Outside mode 0, dice without a flag are the ones still to roll. If the count of
            // finished dice differs, the roll restarts and those dice reset. Example: flags on
            // dice 0 and 2 give flagCount 1, so countFinishedDice returning 3 restarts the roll.
            if (game.getMode() != 0) {
                int flagCount = 0;
                for (int i = 0; i < diceGroup.dice.size; i++) {
                    if (!game.hasFlag(i)) {
                        flagCount++;
                    }
                }
                int rc = diceGroup.countFinishedDice();
                if (rc != flagCount) {
                    diceGroup.restartRoll();
                    if (!isBusy(game.activeMask)) {
                        diceGroup.setDisabled(false);
                        for (int i = 0; i < diceGroup.dice.size; i++) {
                            if (!game.hasFlag(i)) {
                                diceGroup.resetDice(i);
                            }
                        }
                    } else {
                        diceGroup.setDisabled(true);
                    }
                }
            } else {
                // Mode 0 handles die 0 apart from dice 1 and 2: die 0 is settled and, for a local
                // seat, reset, while 1 and 2 are rerolled.
                diceGroup.settleDice(0);
                diceGroup.rerollDice(1);
                diceGroup.rerollDice(2);
                diceGroup.restartRoll();
                if (!isBusy(game.activeMask)) {
                    diceGroup.setDisabled(false);
                    diceGroup.resetDice(0);
                } else {
                    diceGroup.setDisabled(true);
                }
            }
        } else {
            diceGroup.setDisabled(true);
        }

        playerMarkerOne.setVisible(game.isAllowed(game.foundationAction));
        playerMarkerTwo.setVisible(game.isAllowed(game.wasteAction));
        playerMarkerOne.toFront();
        playerMarkerTwo.toFront();

        // Rotation to rotIdx
        diceGroup.setTargetAngle(rotIdx * 90, true);
        // The dice appear only once settings value 3, which updateRollLabel uses as the roll
        // count, is non-zero.
        diceGroup.setShown(game.settings.values[3] != 0, true);

        diceGroup.setPosition(0, 0);
        diceGroup.setSize(w, h);

        // Rotate the group
        Actor g = rotatingGroup;
        // Any unfinished turn animation is cancelled first. When the angle already matches, no new
        // sequence is queued, so repeated stop calls cause no flicker; otherwise the group fades
        // out, turns while hidden, and fades back in.
        g.clearActions();
        float rotation = g.getRotation();
        if (rotation != (float) (rotIdx * 90)) {
            g.addAction(Actions.sequence(
                Actions.fadeOut(0.4f),
                Actions.delay(0.3f),
                Actions.rotateTo(rotIdx * 90f),
                Actions.fadeIn(0.3f)
            ));
        }

        // The game is flushed before the changed list is read.
        game.flush();

        // Show the modal instructions
        if (game.changed.size == 1) {
            game.flush();
            if (game.changed.first() == game.waitAction) {
                int mode = game.getMode();
                PlayerProfile currentPlayerProfile = game.spec.getPlayer(Integer.numberOfTrailingZeros(game.activeMask));
                switch (mode) {
                    case 0: { // FIRST_PLAYER
                        centerInfoPanel.rebuild(0);
                        infoLabel.setText(bundle.format("zanzibar.info.first.player",
                                                        currentPlayerProfile.name));
                        break;
                    }
                    case 1: { // CHARGE
                        // The charge text is built from the current player's name, the maximum
                        // score gain for the playable sum, and the sum itself.
                        int s = game.sumPlayable();
                        centerInfoPanel.rebuild(3);
                        infoLabel.setText(bundle.format("zanzibar.info.charge",
                                                        currentPlayerProfile.name, game.maxScoreGain(s),
                                                        s));
                        break;
                    }
                    case 2: { // DISCHARGE
                        // The discharge text names the player of the highest-scoring column, that
                        // column's maximum gain, and the current player.
                        int maxCol = game.findMaxScoreColumn();
                        PlayerProfile wh = game.spec.getPlayer(maxCol);
                        centerInfoPanel.rebuild(3);
                        int mx = game.maxScoreGain(
                            game.scorer.getValue(maxCol));
                        infoLabel.setText(bundle.format("zanzibar.info.discharge",
                                                        wh.name, mx,
                                                        currentPlayerProfile.name));
                        break;
                    }
                }
                ScoreTable2.refreshRows(centerInfoPanel);
                infoOverlay.showIn(this);
            } else {
                infoOverlay.hide();
            }
        } else {
            infoOverlay.hide();
        }

        // Both side panels are hidden, then exactly one is shown for rotations 0 to 3. In
        // landscape, A is used for 0 and 180 degrees and B for 90 and 270. Portrait reverses this.
        infoPanelB.setVisible(false);
        infoPanelB.pack();
        infoPanelA.setVisible(false);
        infoPanelA.pack();
        if (w > h) {
            switch (rotIdx) {
                case 0:
                    infoPanelA.setVisible(true);
                    infoPanelA.setRotation(0f);
                    infoPanelA.setPosition(w, h, Align.top | Align.right);
                    break;
                case 1:
                    infoPanelB.setVisible(true);
                    // Turning 90 degrees about the bottom-left origin makes the panel's width run
                    // upward and its height leftward. Putting the origin at (w, h - width) keeps
                    // the panel in the top-right corner.
                    infoPanelB.setRotation(90f);
                    infoPanelB.setPosition(w, h - infoPanelB.getWidth());
                    break;
                case 2:
                    infoPanelA.setVisible(true);
                    infoPanelA.setRotation(180f);
                    // At 180 degrees the panel extends left and down from its origin, so the
                    // origin goes at the top-right corner itself.
                    infoPanelA.setPosition(w, h);
                    break;
                case 3:
                    infoPanelB.setVisible(true);
                    infoPanelB.setRotation(270f);
                    // At 270 degrees the width runs downward and the height rightward, so the
                    // origin moves left by the height.
                    infoPanelB.setPosition(w - infoPanelB.getHeight(), h);
                    break;
            }
        } else {
            switch (rotIdx) {
                case 0:
                    infoPanelB.setVisible(true);
                    infoPanelB.setRotation(0f);
                    infoPanelB.setPosition(w, h, Align.top | Align.right);
                    break;
                case 1:
                    infoPanelA.setVisible(true);
                    infoPanelA.setRotation(90f);
                    infoPanelA.setPosition(w, h - infoPanelA.getWidth());
                    break;
                case 2:
                    infoPanelB.setVisible(true);
                    infoPanelB.setRotation(180f);
                    infoPanelB.setPosition(w, h);
                    break;
                case 3:
                    infoPanelA.setVisible(true);
                    infoPanelA.setRotation(270f);
                    infoPanelA.setPosition(w - infoPanelA.getHeight(), h);
                    break;
            }
        }

        // The tray is one sixth of the dice area's shorter side, and the margin is an eighth of
        // that, capped at 8. Example: 600 by 900 gives s = 100, lm = 8 and markers of 84.
        float s = Math.min(diceGroup.getWidth(), diceGroup.getHeight()) / 6f;
        float lm = Math.min(8f, s / 8f);
        diceTray.setSize(s, s);
        diceTray.setOrigin(Align.center);
        diceTray.setRotation(rotIdx * 90f);
        diceTray.setPosition(diceGroup.getX(), diceGroup.getY(Align.top), Align.topLeft);

        final float size = s - lm * 2f;
        playerMarkerOne.setSize(size, size);
        playerMarkerOne.setOrigin(Align.center);
        playerMarkerOne.setRotation(rotIdx * 90f);
        // Even rotations put the marker below the tray and odd rotations put it to the tray's
        // right, following the tray's turn.
        if ((rotIdx & 1) == 0) {
            playerMarkerOne.setPosition(diceTray.getX() + lm, diceTray.getY(Align.bottom) - lm, Align.topLeft);
        } else {
            playerMarkerOne.setPosition(diceTray.getX(Align.right) + lm, diceTray.getY(Align.top) - lm,
                                        Align.topLeft);
        }

        playerMarkerTwo.setSize(size, size);
        playerMarkerTwo.setOrigin(Align.center);
        playerMarkerTwo.setRotation(rotIdx * 90f);
        if ((rotIdx & 1) == 0) {
            playerMarkerTwo.setPosition(diceTray.getX() + lm, diceTray.getY(Align.bottom) - lm, Align.topLeft);
        } else {
            playerMarkerTwo.setPosition(diceTray.getX(Align.right) + lm, diceTray.getY(Align.top) - lm, Align.topLeft);
        }

        // Refresh the info tables
        ScoreTable2.refreshRows(infoPanelA);
        ScoreTable2.refreshRows(infoPanelB);

        // Refreshing the roll label last lets it read the dice state set above.
        updateRollLabel();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling builds a pile action from the three current face values and zooms to it if
        // allowed; disabling does nothing here.
        if (enabled) {
            PyramidGame2 game = world;
            if (!isBusy(game.activeMask)) {
                int score = game.pileMoves.withValues3(diceGroup.getDiceValue(0),
                                                     diceGroup.getDiceValue(1),
                                                     diceGroup.getDiceValue(2));
                if (game.isAllowed(score)) {
                    setZoomMode(score, false, false);
                }
            }
        }
    }

    @Override
    public void setZoomMode(int s, boolean animated, boolean zoomIn) {
        SyncState w = world;
        // When zooming in, the acknowledge action of a local game is ignored, because the modal
        // overlay handles it. Pile moves throw the dice.
        if (!zoomIn || s != ((PyramidGame2) w).waitAction || ((PyramidGame2) w).spec.hasOnlinePlayers()) {
            if (zoomIn && ((PyramidGame2) w).pileMoves.isActive(s)) {
                diceGroup.throwDice();
            } else {
                super.setZoomMode(s, animated, zoomIn);
            }
        }
    }

    @Override
    public void onChanged(int index) {
        // Update Info tables & labels
        ScoreTable2.refreshRows(infoPanelA);
        ScoreTable2.refreshRows(infoPanelB);

        // Update dice images & positions & active state
        for (int i = 0; i < diceGroup.dice.size; i++) {
            if (index == -1 ||
                index == i ||
                index == 6) {

                PawnPlacement d = diceGroup.getDice(i);
                PyramidGame2 game = world;
                int dieValue = game.settings.values[i];
                // A value of -1 means not rolled yet; only an idle, non-moving die is rerolled, so
                // a die still in flight is left alone.
                if (dieValue == -1) { // die not rolled yet
                    if (d.isIdle() && !d.moving) {
                        diceGroup.rerollDice(i);
                    }
                } else {
                    // Check if we have to move the die to another place
                    if (!diceGroup.getDice(i).moving && diceGroup.getDiceValue(i) == dieValue) {

                        boolean hasFlag = game.hasFlag(i);

                        Matrix4 transform = diceGroup.getDice(i).instance.modelInstance.transform;
                        Vector3 curPos = tempPosition;
                        transform.getTranslation(curPos);
                        boolean inSlot = false;
                        for (int j = 0; j < 3; j++) {
                            Vector2 pos = getSlotPosition(j);
                            float dist = Vector2.len2(curPos.x - pos.x, curPos.z - pos.y);
                            if (dist < 0.5f) {
                                inSlot = true;
                                break;
                            }
                        }
                        if (hasFlag == inSlot) {
                            continue; // Do nothing
                        }
                    }

                    // The order matters: reroll, then settle, then force the face, so the die ends
                    // resting with the stored value.
                    diceGroup.rerollDice(i);
                    diceGroup.settleDice(i);
                    diceGroup.setDiceFace(i, dieValue);

                    // If the die has a flag, move it to a free slot
                    if (game.hasFlag(i)) {
                        moveDieToSlot(i);
                    }
                }
            }
        }

        updateRollLabel();
    }

    @Override
    public void reset() {
        // Flagged dice are moved in index order, each to the first slot no other die occupies.
        for (int i = 0; i < diceGroup.dice.size; i++) {
            if (world.hasFlag(i)) {
                moveDieToSlot(i);
            }
        }
    }

    @Override
    public void moveTo(int x, int y) {

    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes the settings listener added in the constructor, then frees the renderer, tray,
        // icon buffer and tray preview that this widget owns.
        world.settings.removeListener(this);
        diceGroup.dispose();
        boardRenderer.shadowEffect.dispose();
        boardRenderer.dispose();
        diceTray.dispose();
        if (diceIconBuffer != null) {
            diceIconBuffer.dispose();
        }
        ((ModelPreviewActor) diceTray.icon2).dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A pending layout can rebuild icons through renderDiceIcons, which draws into a frame
        // buffer, so the batch is ended around validate and begun again afterwards.
        if (this.needsLayout()) {
            batch.end();
            validate();
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void computeBounds(Rectangle bounds) {
        // Do nothing
    }

    @Override
    public void layout() {
        super.layout();

        final float w = getWidth();
        final float h = getHeight();

        // Icons and tables are rebuilt only when the size actually changes, not on every layout
        // pass.
        if (w != lastWidth || h != lastHeight) {
            lastWidth = w;
            lastHeight = h;

            //
            // Re-build the low res fbo if needed
            //
            diceSource = this.diceSource;
            renderDiceIcons();

            // Refresh info tables
            ScoreTable2.refreshRows(infoPanelA);
            ScoreTable2.refreshRows(infoPanelB);
            ScoreTable2.refreshRows(centerInfoPanel);
        }
    }

    @Override
    public void invalidateLayout() {
        super.invalidateLayout();

        // Any layout invalidation also fully resyncs every die with the game state.
        onChanged(-1);
    }

    @Override
    public void select(int diceIndex) {
        // Taps are ignored while dice still move; busy seats get no click sound and no action.
        if (diceGroup.hasActiveDice()) {
            return;
        }
        PyramidGame2 w = world;
        if (!isBusy(w.activeMask)) {
            soundManager.playClick();

            // The second argument is 1 when the die has no flag and 0 when it has one, so
            // selecting toggles the die's flag through the card action.
            int actions = w.cardMoves.actionFor(
                diceIndex, !w.hasFlag(diceIndex) ? 1 : 0);
            if (w.isAllowed(actions)) {
                setZoomMode(actions, false, false);
            }

        }
    }

    /** True while the seats in mask are played from another device. */
    public boolean isBusy(int mask) {
        return hasAnyInMask(mask);
    }

    public int getRotationIndex() {
        SyncState w = world;
        if (((PyramidGame2) w).activeMask != 0 && ((PyramidGame2) w).spec.seats.size > 1) {
            // The lowest set bit of activeMask selects the player, whose seat gives the quarter
            // turn. An activeMask of 0b0100 uses player 2's seat. With a single player, or nobody
            // busy, the index is always 0.
            return ((PyramidGame2) w).spec.sideOf(Integer.numberOfTrailingZeros(((PyramidGame2) w).activeMask));
        }
        return 0;
    }

    @Override
    public void clearSelection() {
        // Clearing a selection only refreshes the score panels and the roll label; dice positions
        // stay unchanged.
        ScoreTable2.refreshRows(infoPanelA);
        ScoreTable2.refreshRows(infoPanelB);
        updateRollLabel();
    }

    /**
     * Position of a slot relative to this group
     *
     * @param index the slot number
     * @return the slot position
     */
    public Vector2 getSlotPosition(int index) {
        float rotation;
        // A positive activeMask uses the active seat's rotation. Otherwise the rotating group's
        // current angle is used, and an angle that is not 0, 90, 180 or 270 after truncation to
        // int throws.
        if (world.activeMask > 0) {
            rotation = getRotationIndex() * 90;
        } else {
            rotation = rotatingGroup.getRotation();
        }
        float xi;
        float yi;
        // The slots lie in a row 6.9 units from the centre along the side facing the active seat,
        // 1.2 units apart. Example: index 2 at 90 degrees gives (1.2, -6.9).
        switch ((int) rotation) {
            case 0:
                xi = 6.9f;
                yi = (index - 1f) * 1.2f;
                break;
            case 90:
                xi = (index - 1f) * 1.2f;
                yi = -6.9f;
                break;
            case 180:
                xi = -6.9f;
                yi = (index - 1f) * 1.2f;
                break;
            case 270:
                xi = (index - 1f) * 1.2f;
                yi = 6.9f;
                break;
            default:
                throw new GdxRuntimeException("Invalid rotation for board group");
        }
        return tempPoint.set(xi, yi);
    }

    /**
     * Tells if no dice is in the target slot for another dice
     *
     * @param index     the slot index
     * @param dieIgnore a dice to ignore
     * @return true if the slot is free
     */
    public boolean isSlotFree(int index, int dieIgnore) {
        // pos is tempPoint; the loop calls no getSlotPosition, so it stays valid throughout.
        Vector2 pos = getSlotPosition(index);

        for (int i = 0; i < 3; i++) {
            if (i != dieIgnore) {
                PawnPlacement d = diceGroup.getDice(i);
                Matrix4 transform = d.instance.modelInstance.transform;
                // A fresh vector is used because canSelect holds tempPosition as its curPos across
                // its call to isSlotFree.
                Vector3 curPos = new Vector3();
                transform.getTranslation(curPos);
                float dist = Vector2.len2(curPos.x - pos.x, curPos.z - pos.y);
                if (dist < 0.5f) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Move the dice to a free slot
     *
     * @param dieIndex the die to move
     */
    public void moveDieToSlot(int dieIndex) {
        for (int j = 0; j < 3; j++) {
            // Every other die counts as an occupant, this one not. The first free slot wins, and
            // when none is free the die stays where it is.
            if (isSlotFree(j, dieIndex)) {
                Vector2 pos = getSlotPosition(j);

                PawnPlacement d = diceGroup.getDice(dieIndex);

                // The body is woken so physics sees the move; trn shifts only x and z, keeping the
                // die's height.
                d.instance.activeBody.activate();
                Matrix4 transform = d.instance.modelInstance.transform;
                Vector3 curPos = tempPosition;
                transform.getTranslation(curPos);
                d.instance.setBodyTransform(
                    d.instance.modelInstance.transform.trn(pos.x - curPos.x, 0, pos.y - curPos.z));
                break;
            }
        }
    }

    public void renderDiceIcons() {

        // dc is 20 times the screen pixels per world unit times the total scaleX, but at least 3.
        // Example: screen 1080 over world 540 with scale 1 gives dc 40, rounded up to 64.
        final float dc;
        {
            float ratio;
            final float dfs = 20f;
            float scale = 1f;
            Stage st = getStage();
            if (st != null) {
                ratio = st.getViewport().getScreenWidth() /
                                    st.getViewport().getWorldWidth();
                // The UI could be scaled down (or up)
                scale = getTotalScaleX(this);
                scale = ratio * scale;
                if (scale > 0) {
                    dc = Math.max(dfs * scale, 3f);
                } else {
                    dc = dfs;
                }
                Gdx.app.log("ZanzibarUI",
                            "scaleX: " + scale + " / " + dc
                );
            } else {
                dc = dfs;
                scale = 1f;
            }
        }
        final int npow2dimencion = MathUtils.nextPowerOfTwo((int) dc);

        //
        // Dice image size, capped at 128
        //
        final int dimencion;
        if (npow2dimencion > 128) {
            dimencion = 128;
        } else {
            dimencion = npow2dimencion;
        }

        // Recreate diceIconBuffer
        if (diceIconBuffer != null &&
            diceIconBuffer.getWidth() != 4 * dimencion) {
            diceIconBuffer.dispose();
            diceIconBuffer = null;
        }
        if (diceIconBuffer == null) {
            diceIconBuffer = new FrameBuffer(
                com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888, 4 * dimencion, 2 * dimencion, false);
        }

        Gdx.app.log("ZanzibarUI",
                    "Rendering dice icons at " + dimencion + "x" + dimencion + " resolution in a texture of "
                        + (4 * dimencion) + "x" + (2 * dimencion)
        );

        //
        // Render all 6 dice faces into the texture
        //

        // Activate the fbo
        diceIconBuffer.begin();

        // A temporary stage draws the die view into the bound frame buffer and is disposed
        // afterwards.
        Stage stage = new Stage();

        // The buffer is cleared once before the loop, so each face drawn stays while the die view
        // moves to the next cell.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Create a die view
        ModelPreviewActor front = diceSource.createView();

        front.setVisible(false);
        stage.addActor(front);
        for (int i = 0, j = 0; i < 6; i++, j++) {

            // Place the die at the right position
            final int ix = (i & 3) * dimencion;
            // i & 3 picks the column and i >> 2 the row, so faces 0 to 3 fill the first row and
            // faces 4 and 5 the second, leaving two cells empty. Example: i = 5 gives cell
            // (dimencion, dimencion).
            final int iy = (i >> 2) * dimencion;
            front.setPosition(ix, iy);
            front.setVisible(true);
            front.setSize(dimencion, dimencion);
            front.setRotationIndex(i);

            // Copy this texture region into a drawable
            TextureRegionDrawable drawable = new TextureRegionDrawable(
                new TextureRegion(diceIconBuffer.getColorBufferTexture(), ix, iy, dimencion, dimencion)
            );
            diceIcons[j] = drawable;
            // Each region is flipped vertically because frame buffer textures are stored
            // bottom-up.
            drawable.getRegion().flip(false, true);

            // Render the die into the fbo
            stage.draw();
        }
        stage.dispose();
        front.dispose();

        //
        // Set back the old viewport
        //
        int backBufferWidth = Gdx.graphics.getBackBufferWidth();
        int backBufferHeight = Gdx.graphics.getBackBufferHeight();
        // Binds the default framebuffer and resets the viewport to the full back buffer, so later
        // drawing goes to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, backBufferWidth, backBufferHeight);
    }

    public void updateRollLabel() {
        PyramidGame2 w = world;
        final int rollcnt = w.settings.values[3];
        final int rollMax = w.settings.values[4];
        // A roll still in motion already counts. Example: rollcnt 1, rollMax 3 and active dice
        // give rollCur 2, which is rollMax - 1, so the last-roll text shows.
        final int rollCur = rollcnt + (diceGroup.hasActiveDice() ? 1 : 0);
        Label label = rollLabel;
        label.clearActions();
        final int mode = w.getMode();
        // Slot markers show only outside mode 0 and when more than one roll is allowed.
        boolean sl = mode != 0 && rollMax > 1;
        if (mode == 0) {
            // Alpha checks keep a fade that has already reached its target from being queued
            // again.
            if (label.getColor().a != 0f) {
                label.addAction(Actions.fadeOut(0.4f));
            }
        } else {
            if (label.getColor().a != 0.5f) {
                label.addAction(Actions.alpha(0.5f, 0.4f));
            }
        }
        if (rollCur == (rollMax - 1)) {
            label.setText(bundle.get("zanzibar.roll.last"));
        } else if (rollCur < rollMax) {
            // A count below 1 is shown as 1, so before any roll the label reads as the first roll.
            label.setText(bundle.format("zanzibar.roll", (rollCur < 1 ? 1 : rollCur), rollMax));
        } else {
            label.setText(bundle.get("zanzibar.roll.ended"));
        }
        label.pack();
        // -6.5 board units are converted to label units by dividing by the parent's scale, placing
        // the label below the slots.
        label.setPosition(0f, -6.5f / label.getParent().getScaleX(), Align.center);

        if (sl) { // Show the slot markers
            for (int i = 0; i < 3; i++) {
                slotLabels[i].clearActions();
                if (slotLabels[i].getColor().a != 0.5f) {
                    slotLabels[i].addAction(Actions.alpha(0.5f, 0.4f));
                }
            }
        } else { // Hide the slot markers
            for (int i = 0; i < 3; i++) {
                slotLabels[i].clearActions();
                if (slotLabels[i].getColor().a != 0f) {
                    slotLabels[i].addAction(Actions.fadeOut(0.4f));
                }
            }
        }
    }
}
