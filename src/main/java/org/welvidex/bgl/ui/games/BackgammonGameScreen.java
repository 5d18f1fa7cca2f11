/*
 * Renders and drives a backgammon board on top of a MidgameSearch game model. The constructor
 * builds the board's actor tree: the board sprites, the two pawn layers, a bar stack, a pip-count
 * panel, two player badges, the dice roller and three modal dialogs. It registers the screen as a
 * listener on the model's pawn layer and counters, and dispose removes those listeners. Model
 * events come in through onPawnEvent, onChanged and moveTo, which move pawn actors between layers,
 * update badges and move the pip-count panel. stop() updates the dice and dialogs, and act()
 * reapplies the board's flip and rotation on every frame.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import buttons.ButtonFactory;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.files.FileHandle;
import app.font.PixelSnapLabel;
import app.game.ChainNode;
import app.game.IntChangeListener;
import app.game.PawnListener;
import app.game.PlayerProfile;
import app.games.MidgameSearch;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.AnimatedToggle;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.BoardWidget2;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.MeshCardSprite;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.NullShadowRenderer;
import org.welvidex.bgl.ui.widgets.PaddedQuadActor;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.ShadowReceiverWidget;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class BackgammonGameScreen extends ShadowBoardWidget implements PawnListener, IntChangeListener, BoardCallbacks
{
    /**
     * X coordinates indexed by point: 0 to 11 run right to left from 896 to 128 and 12 to 23 run
     * back left to right, in steps of 64, skipping the centre column at 512; entries 24 and 25 sit
     * at the right edge, x 1024.
     */
    public static final float[] pointX = new float[]{896, 832, 768, 704, 640, 576, 448, 384, 320, 256, 192, 128,
                128, 192, 256, 320, 384, 448, 576, 640, 704, 768, 832, 896, 1024, 1024};
    /**
     * Y coordinates matching pointX: points 0 to 11 lie on the y = 64 row and 12 to 23 on the y =
     * 416 row; entry 24 is at 416 and entry 25 at 64.
     */
    public static final float[] pointY = new float[]{64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
                416, 416, 416, 416, 416, 416, 416, 416, 416, 416, 416, 416, 416, 64};
    /**
     * One badge per player, indexed by player number; each starts transparent and is faded in by
     * updateBadge.
     */
    public final ModelPreviewActor[] playerBadges = new ModelPreviewActor[2];
    public final I18NBundle bundle;
    public final AssetRequest moveSound;
    public final PawnFilter stackLayout;
    public final SkinSpec diceSkin;
    public final Group boardGroup;
    public final Group upperHalf;
    /**
     * Holds every pawn whose slot is below 24 and is drawn under the overlay sprite; pawns in slot
     * 24 or higher are moved to upperHalf, which is drawn above it.
     */
    public final SortedGroup lowerHalf;
    public final ClearPlayersMessage barStack;
    public final Group pipCountPanel;
    public final ShaderLabel pipCountLabel; // pipCount

    public final ShadowReceiverWidget diceView;
    public final DiceRollerWidget diceRoller;
    public final ModalBackground confirmDialog;
    public final PixelSnapLabel confirmLabel;
    public final ModalBackground resignDialog;
    public final PixelSnapLabel resignLabel;
    public final ModalBackground endDialog; // end
    /**
     * Twelve labels in the end dialog, two per statistic row: index 2 * row + player.
     */
    public final Label[] scoreLabels;

    public BackgammonGameScreen(MidgameSearch game,
            SoundManager soundManager,
            WidgetConfig pipsConfig,
            WidgetConfig boardConfig,
            ShaderProgram shader,
            Label.LabelStyle labelBordered,
            TextureAtlas spriteAtlas,
            Drawable dialogCrop,
            TextureRegionDrawable line,
            Label.LabelStyle headerStyle,
            Drawable dialogBg,
            ButtonFactory buttonFactory,
            Table stdDialogButton,
            AssetRequest sound,
            AssetRequest errorSound,
            AssetRequest rollSound,
            String rollText,
            Drawable rollIcon,
            Label.LabelStyle diceStyle,
            SkinSpec diceSkin)
    {
        // The layout is built with a fresh GameBoardLayout on the same game; errorSound goes to
        // the superclass, while the move sound is kept in moveSound.
        super(game, new GameBoardLayout(game, 0), soundManager, errorSound);

        // Localized strings are loaded from the classpath as UTF-8, before any dialog label below
        // reads them.
        this.bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        this.animation = new AnimatingBoardWidget(this);
        moveSound = sound;
        // Lays out pawn stacks from the model's first layer; placePieceActor and onPawnEvent use
        // it to position pawns within a slot.
        stackLayout = new PawnFilter(this, game.firstLayer, hitTester);
        this.diceSkin = diceSkin;
        // listeners
        game.firstLayer.addListener(this);
        // Both listeners are removed again in dispose; without that the model would keep calling
        // this screen after it is gone.
        game.counters.addListener(this);
        // board
        boardGroup = new Group();
        // With transform on, the scale and rotation that act() sets on boardGroup also apply to
        // every child, so the pawns flip and rotate with the board.
        boardGroup.setTransform(true);

        Actor pikes = new BoardWidget2(new MeshCardSprite(pipsConfig, "Pikes"));
        pikes.setTouchable(Touchable.disabled);

        PaddedQuadActor shadowQuad = new PaddedQuadActor(-49.0f);
        shadowQuad.paddingLeft = 64f;
        shadowQuad.paddingRight = 32f;
        shadowQuad.paddingBottom = 0f;
        shadowQuad.paddingTop = 64;
        // Added first, so it is drawn beneath the pikes and every pawn.
        boardGroup.addActor(shadowQuad);

        boardGroup.setSize(pikes.getWidth(), pikes.getHeight());
        boardGroup.addActor(pikes);
        boardGroup.setOrigin(Align.center);
        shadowRoot.addActor(boardGroup);

        upperHalf = new Group();
        lowerHalf = new SortedGroup(this);
        // Draw order follows the order of addition: shadowTarget, then the lower pawns, then the
        // overlay, then the upper pawns.
        boardGroup.addActor(shadowTarget = new Group());
        boardGroup.addActor(lowerHalf);

        Actor overlay = new BoardWidget2(new MeshCardSprite(pipsConfig, "Overlay_2"));
        overlay.setTouchable(Touchable.disabled);
        boardGroup.addActor(overlay);
        boardGroup.addActor(upperHalf);

        // Pawns
        shadowMode = 2;
        final Array<AtlasRegion> pawnAnims = spriteAtlas.findRegions("pawn");
        // Two tints, white and red, chosen per pawn by node.value >> 4, so that shift must yield 0
        // or 1.
        Color[] baseColor = new Color[]{Color.WHITE, new Color(1, 0.3f, 0.2f, 1)};
        for (int c = 0; c < game.firstLayer.items.size; c++) {
            ChainNode node = game.firstLayer.getItem(c);
            PawnSelector actor = new PawnSelector(node, pawnAnims.get(0), pawnAnims, line);
            actor.setBaseColor(baseColor[node.value >> 4]);
            actor.setScale(0.8f);
            actor.effects = animation;
            // The model node keeps its actor in payload; onPawnEvent and placePieceActor read it
            // back and cast it there.
            node.payload = actor;
            actor.addListener(new CellClickListener(this, node));
            WidgetDragSource source = new WidgetDragSource(this, node);
            actor.dragListener = source;
            // Each pawn gets its own drag source, stored on the actor and registered with the
            // shared drag-and-drop handler.
            dragAndDrop.addSource(source);
            lowerHalf.addActor(actor);
        }
        // A separate half-scale stack outside the board's left edge, backed by its own
        // ChainNode(0); stop() toggles it from the active mask.
        barStack = new ClearPlayersMessage(new ChainNode(0), pawnAnims.get(0), baseColor, pawnAnims);
        barStack.setScale(0.5f);
        barStack.setPosition(-32f, 288f);
        boardGroup.addActor(barStack);
        // Pips count
        Actor board = new BoardWidget2(boardConfig);
        board.setTouchable(Touchable.disabled);

        pipCountLabel = new ShaderLabel(shader, "1", labelBordered);
        pipCountLabel.setFontScale(1.5f);
        pipCountLabel.setSize(64, 64);
        pipCountLabel.setPosition(64f, 64f);
        pipCountLabel.setAlignment(Align.center);

        pipCountPanel = new Group();
        pipCountPanel.setTouchable(Touchable.childrenOnly);
        // Starts fully transparent; onChanged fades it in or out.
        pipCountPanel.getColor().a = 0;
        pipCountPanel.setTransform(true);
        pipCountPanel.setSize(board.getWidth(), board.getHeight());
        pipCountPanel.setOrigin(Align.center);
        // This position matches what onChanged moves the panel to when the game direction is -1,
        // so the first update causes no jump.
        pipCountPanel.setPosition(448f, 320f);
        pipCountPanel.addActor(board);
        pipCountPanel.addActor(pipCountLabel);
        boardGroup.addActor(pipCountPanel);

        addListener(new DoubleCubeClickListener(this));
        // Badges animation
        for (int i = 0; i < 2; i++) {
            playerBadges[i] = diceSkin.createView();
            playerBadges[i].getColor().a = 0;
            // Badge rows: player 0 at y = 5 * 64 = 320 and player 1 at y = 7 * 64 = 448.
            playerBadges[i].setPosition(64, (i * 2 + 5) * 64);
            playerBadges[i].setSize(64, 64);
            boardGroup.addActor(playerBadges[i]);
        }
        // Dice
        diceView = new ShadowReceiverWidget(new NullShadowRenderer());
        diceRoller = new DiceRollerWidget(soundManager, diceView, rollSound, rollText, rollIcon, diceStyle);
        diceRoller.setFillParent(true);
        diceRoller.addRollListener(this);
        // Starts hidden; stop() shows it with a fade once the move set changes.
        diceRoller.setVisible(false);
        diceRoller.setShown(true, false);
        addActor(diceRoller);
        // Dialogs
        confirmDialog = new ModalBackground(dialogCrop);
        Table table = new Table();
        table.setBackground(dialogBg);
        table.defaults().pad(3);
        confirmLabel = new PixelSnapLabel("", headerStyle);
        table.add(confirmLabel).colspan(2).center().row();
        Table noButton = buttonFactory.create(bundle.get("no"), false);
        Actor yesButton = buttonFactory.create(bundle.get("yes"), true);
        // One listener instance is shared by the dialog background and the No button, so both
        // close the dialog the same way.
        PopupCloseListener listener = new PopupCloseListener(this, noButton);
        confirmDialog.addListener(listener);
        noButton.addListener(listener);
        yesButton.addListener(new ConfirmListener(this));
        table.add(noButton).center();
        table.add(yesButton).center();
        Table wrapper = new Table();
        wrapper.add(table).expand().center().row();
        wrapper.setFillParent(true);
        confirmDialog.setTransform(true);
        confirmDialog.addActor(wrapper);
        resignDialog = new ModalBackground(dialogCrop);
        table = new Table();
        table.setBackground(dialogBg);
        table.defaults().pad(3);
        resignLabel = new PixelSnapLabel("", headerStyle);
        table.add(resignLabel).colspan(2).center().row();
        Actor resignBtn = buttonFactory.create(bundle.get("backgammon.resign"), false);
        Actor acceptBtn = buttonFactory.create(bundle.get("backgammon.accept"), true);
        // The two resign-dialog buttons get separate listeners, each built with a reference to
        // this screen.
        resignBtn.addListener(new FirstHouseClickListener(this));
        acceptBtn.addListener(new HintListener(this));
        table.add(resignBtn).center();
        table.add(acceptBtn).center();
        wrapper = new Table();
        wrapper.add(table).expand().center().row();
        wrapper.setFillParent(true);
        resignDialog.setTransform(true);
        resignDialog.addActor(wrapper);
        endDialog = new ModalBackground(dialogCrop);
        table = new Table();
        table.setBackground(dialogBg);
        table.defaults().pad(3);
        table.add(new PixelSnapLabel(bundle.get("backgammon.deal.end"), headerStyle)).colspan(5).center().row();
        table.add(new Image(line)).colspan(5).minWidth(240f).height(1f).expandX().fill().row();
        // An empty corner cell, so that each player's icon and name fall into the columns above
        // that player's score cells.
        table.add(); // Upper left corner
        for (int i = 0; i < 2; i++) {
            PlayerProfile player = game.spec.getPlayer(i);
            table.add(new Image((player.playerIcon()), Scaling.fit))
                    .size(32f, 32f).padLeft(10f);
            table.add(new PixelSnapLabel(player.name, headerStyle)).padRight(10f);
        }
        table.row();
        final String[] labelKeys = new String[]{
                "backgammon.score.for.round",
                "backgammon.dice.sum",
                "backgammon.doubles",
                "backgammon.captures",
                "backgammon.blocks",
                "backgammon.overall.score",
        };
        // Six statistic rows times two players gives 12 labels; each row adds one caption cell and
        // two labels, each spanning two columns.
        scoreLabels = new PixelSnapLabel[12];
        for (int i = 0; i < labelKeys.length; i++) {
            table.add(new PixelSnapLabel(bundle.get(labelKeys[i]), headerStyle))
                    .expandX().right();
            scoreLabels[2 * i] = new PixelSnapLabel("xx", headerStyle);
            table.add(scoreLabels[2 * i]).colspan(2).expandX().center().padLeft(10f);
            scoreLabels[2 * i + 1] = new PixelSnapLabel("xx", headerStyle);
            table.add(scoreLabels[2 * i + 1]).colspan(2).expandX().center().padLeft(10f);
            table.row();
        }
        table.add(new Image(line)).colspan(6).height(1f).expandX().fill().row();
        table.setTouchable(Touchable.enabled);
        // The target score comes from option 1, key "n.points", formatted into the localized "aim"
        // text.
        table.add(new PixelSnapLabel(bundle.format("backgammon.aim", game.spec.options.getInteger(1, "n.points")), headerStyle))
                .colspan(6).center().row();
        wrapper = new Table();
        wrapper.add(table).expand(1, 1).bottom().row();
        wrapper.add(stdDialogButton).expand(1, 1).center().row();
        wrapper.setFillParent(true);
        endDialog.addActor(wrapper);
        EndDialogListener endListener = new EndDialogListener(this);
        stdDialogButton.addListener(endListener);
        endDialog.addListener(endListener);

        addListener(new ClearSelectionListener2(this));
        invalidateLayout();
        // Called once with -1 to set the badges and the pip-count panel from the model's current
        // state; onChanged never reads the slot argument.
        onChanged(-1);
    }

    /**
     * Turns a score into display text: 0 becomes "-", otherwise the number is shown, with a
     * leading "+" when sign is set, so (5, true) gives "+5" and (5, false) gives "5".
     */
    public static String formatScore(int score, boolean sign)
    {
        if (score == 0) {
            return "-";
        }
        if (sign) {
            return "+" + Integer.toString(score);
        }
        return Integer.toString(score);
    }

    /**
     * A position of zero or less is ignored, so a badge is only turned toward 1-based positions,
     * using rotation index pos - 1.
     */
    public void updateBadge(int player, int pos)
    {
        if (pos <= 0) {
            return;
        }
        playerBadges[player].setRotationIndex(pos - 1);
        playerBadges[player].addAction(Actions.fadeIn(0.4f, Interpolation.pow2Out));
        final MidgameSearch mtls = (MidgameSearch) world;
        // On a tie in point counts, the badge is highlighted only when both bits at 2 * player of
        // counter 3 are set; otherwise it needs only bit player. For example, with counter 3 =
        // 0b1100 and player 1, a tie gives (0b1100 >> 2) & 3 = 3, so the badge is highlighted, but
        // without a tie (0b1100 >> 1) & 1 = 0, so it is not.
        playerBadges[player].highlighted = mtls.pointCount(0) == mtls.pointCount(1)
                ? ((mtls.counters.values[3] >> (2 * player)) & 0x3) == 3
                : ((mtls.counters.values[3] >> player) & 0x1) == 1;
    }

    @Override
    public boolean canSelect(int pos)
    {
        // Every position may be selected; no filtering happens here.
        return true;
    }

    @Override
    public void stop()
    {
        super.stop();
        final MidgameSearch mtls = (MidgameSearch) world;
        // When only player 0 is active (mask 0b1) and the bar stack is fully on, it is toggled.
        if (mtls.activeMask == 0b1 && barStack.isFullyOn()) {
            barStack.toggleAnimated(0f);
        }
        // When only player 1 is active (mask 0b10), the bar stack is toggled when it is at rest at
        // progress 0, or while its direction is negative.
        if (mtls.activeMask == 0b10 && (barStack.progress == 0f && barStack.direction == 0 || barStack.direction < 0)) {
            barStack.toggleAnimated(0f);
        }
        if (mtls.anyChanged(mtls.moveSet)) {
            clearShadowActors();
            // Reconfigure dice
            int count = mtls.isTurnDouble() ? 1 : 2;
            while (diceRoller.dice.size < count) {
                diceRoller.addDice(diceSkin);
            }
            while (diceRoller.dice.size > count) {
                diceRoller.removeLastDice();
            }
            diceRoller.rerollAll();
            // Set state
            if (!hasAnyInMask(mtls.activeMask)) {
                diceRoller.setDisabled(false);
                diceRoller.resetAllDice();
            } else {
                diceRoller.setDisabled(true);
            }
            // The roller faces the side of the lowest active player bit, at 90 degrees per side.
            diceRoller.setTargetAngle(mtls.spec.sideOf(Integer.numberOfTrailingZeros(mtls.activeMask)) * 90, false);
            if (!diceRoller.isVisible()) {
                // A hidden roller is set transparent first, so Actions.show() does not flash it at
                // full opacity before the fade-in.
                diceRoller.getColor().a = 0f;
            }
            diceRoller.clearActions();
            // Clearing actions first cancels a fade still running; the 0.5 s delay lets a board
            // animation in progress finish before the dice appear.
            diceRoller.addAction(Actions.sequence(
                    Actions.delay(animation.isAnimating() ? 0.5f : 0f),
                    Actions.show(), Actions.fadeIn(0.4f, Interpolation.fade)
            ));
        } else {
            // When the move set did not change, the dice are rerolled and the roller fades out,
            // then hides.
            diceRoller.rerollAll();
            diceRoller.clearActions();
            diceRoller.addAction(Actions.sequence(Actions.fadeOut(0.4f, Interpolation.fade), Actions.hide()));
        }
        mtls.flush();
        // End dialog
        if (mtls.changed.size == 1) {
            mtls.flush();
            if (mtls.changed.first() == mtls.targetPoint) {
                for (int i = 0; i < 2; i++) {
                    // Column i holds player i. The rows are: round score with a sign, then
                    // counters 6+i, 8+i and 4+i.
                    scoreLabels[i + 0].setText(formatScore(mtls.scoreFor(i), true));
                    scoreLabels[i + 2].setText(formatScore(mtls.counters.values[6 + i], false));
                    scoreLabels[i + 4].setText(formatScore(mtls.counters.values[8 + i], false));
                    scoreLabels[i + 6].setText(formatScore(mtls.counters.values[4 + i], false));
                    // The blocks row shows counter 10+i minus counter 12+i; the overall row shows
                    // the pip value plus the round score.
                    scoreLabels[i + 8].setText(formatScore(mtls.counters.values[10 + i] - mtls.counters.values[12 + i], false));
                    scoreLabels[i + 10].setText(formatScore(mtls.pipValues.getValue(i) + mtls.scoreFor(i), false));
                }
                endDialog.showIn(this);
            } else {
                endDialog.hide();
            }
        } else {
            endDialog.hide();
        }
        mtls.flush();
        // The resign dialog needs exactly two changes, one of them among barMoves, and a human as
        // the lowest active player; it is rotated to face that player's side.
        if (mtls.changed.size == 2
                && mtls.anyChanged(mtls.barMoves)
                && mtls.spec.getPlayer(Integer.numberOfTrailingZeros(mtls.activeMask)).isHuman()) {
            int rot = mtls.spec.sideOf(Integer.numberOfTrailingZeros(mtls.activeMask)) * 90;
            resignDialog.setRotation(rot);
            resignLabel.setText(bundle.format("backgammon.accept.resign", mtls.pipCount()));
            resignDialog.showIn(this);
        } else {
            resignDialog.hide();
        }
        // Every stop closes the confirm dialog, whatever branch ran above.
        confirmDialog.hide();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Disabling does nothing here. On enable, when no pieces are in the active mask, zoom
        // targets are set from the current dice values.
        if (enabled) {
            final MidgameSearch mtls = (MidgameSearch) world;
            if (hasAnyInMask(mtls.activeMask)) {
                return;
            }
            // A doubled turn uses only die 0. Otherwise each die's move is checked with isLegal,
            // and every legal one is passed on, in die order.
            if (mtls.isTurnDouble()) {
                setZoomMode(mtls.moveSet.withValue(0, diceRoller.getDiceValue(0)), false, false);
            } else {
                for (int i = 0; i < diceRoller.dice.size; i++) {
                    int z = mtls.moveSet.withValue(i, diceRoller.getDiceValue(i));
                    if (mtls.isLegal(z)) {
                        setZoomMode(z, false, false);
                    }
                }
            }
        }
    }

    @Override
    public void setZoomMode(int pos, boolean force, boolean fromUser)
    {
        final MidgameSearch mtls = (MidgameSearch) world;
        // The move sound is checked twice, before and after the superclass call, each time against
        // the slot view state at that moment.
        if (moveSound != null && mtls.slotView.isActive(pos)) {
            soundManager.playSound(moveSound);
        }
        // A user tap on the target point is ignored while the spec is locked.
        if (fromUser && pos == mtls.targetPoint && mtls.spec.locked) {
            return;
        }
        // A user tap on a position active in the move set throws the dice instead of changing the
        // zoom.
        if (fromUser && mtls.moveSet.isActive(pos)) {
            diceRoller.throwDice();
        } else {
            super.setZoomMode(pos, force, fromUser);
            if (moveSound != null && !mtls.slotView.isActive(pos)) {
                soundManager.playSound(moveSound);
            }
        }
    }

    @Override
    public void onChanged(int slot)
    {
        final MidgameSearch mtls = (MidgameSearch) world;
        // Move badges
        for (int i = 0; i < 2; i++) {
            playerBadges[i].clearActions();
            // A player with zero or fewer points has the badge faded out; otherwise it is turned
            // to that count.
            if (mtls.pointCount(i) <= 0) {
                playerBadges[i].addAction(Actions.fadeOut(0.4f, Interpolation.fade));
            } else {
                updateBadge(i, mtls.pointCount(i));
            }
        }
        pipCountPanel.clearActions();
        // The pip-count panel is visible only under the Crawford rule and outside a doubled turn.
        if (mtls.isCrawfordRule() && !mtls.isTurnDouble()) {
            pipCountPanel.addAction(Actions.fadeIn(.4f, Interpolation.fade));
        } else {
            pipCountPanel.addAction(Actions.fadeOut(.4f, Interpolation.fade));
        }
        int[] y = new int[]{5, 0, 10};
        int[] angle = new int[]{-90, 0, -180};
        // Index 0 is used when direction is -1; otherwise sideOf(direction) / 2 + 1, so sides 0
        // and 1 give index 1 (y 0, angle 0) and sides 2 and 3 give index 2 (y 640, angle -180).
        int cur = mtls.getDirection() == -1 ? 0 : mtls.spec.sideOf(mtls.getDirection()) / 2 + 1;
        pipCountPanel.addAction(Actions.moveTo(448f, y[cur] * 64f, 0.4f, Interpolation.pow2Out));
        pipCountPanel.addAction(Actions.rotateTo(angle[cur], 0.4f, Interpolation.pow2Out));
        pipCountLabel.setText(Integer.toString(mtls.pipCount()));
    }

    @Override
    public void select(int pos) {}

    @Override
    public void clearSelection() {}

    @Override
    public void reset() {}

    @Override
    public void act(float delta)
    {
        super.act(delta);
        final MidgameSearch mtls = (MidgameSearch) world;
        // Both options default to true; a false value mirrors the board on that axis with a scale
        // of -1.
        float sx = mtls.spec.options.getFlag("jan.on.right", true) ? 1f : -1f;
        float sy = mtls.spec.options.getFlag("white.at.bottom", true) ? 1f : -1f;
        boardGroup.setScaleX(sx);
        boardGroup.setScaleY(sy);

        // In landscape the offset depends on the flips, for example (-32, 16) with both scales at
        // 1 and (0, -48) with both at -1.
        if (getWidth() > getHeight()) {
            boardGroup.setRotation(0);
            boardGroup.setPosition(
                    boardGroup.getScaleX() == 1 ? -32f : 0f,
                    boardGroup.getScaleY() == 1 ? 16f : -48f
            );
        } else {
            // In portrait the board turns by -90 degrees and y stays at 128; x is -128 unmirrored
            // and -192 when sy is -1.
            boardGroup.setRotation(-90);
            boardGroup.setPosition(
                    boardGroup.getScaleY() == 1 ? -16 * 8 : -24 * 8,
                    16 * 8f
            );
        }
    }

    /**
     * Forwards a player's new count to updateBadge, which ignores counts of zero or less.
     */
    @Override
    public void moveTo(int player, int count)
    {
        final MidgameSearch mtls = (MidgameSearch) world;
        // A doubled turn always belongs to the active player
        updateBadge(mtls.isTurnDouble() ? Integer.numberOfTrailingZeros(mtls.activeMask) : player, count);
    }

    @Override
    public void computeBounds(Rectangle out)
    {
        out.setPosition(0, 0);

        if (getWidth() > getHeight()) {
            // Landscape bounds are 18 × 13.5 tiles of 64, that is 1152 × 864; portrait swaps them.
            out.setSize(18 * 64f, 13.5f * 64f);
        } else {
            out.setSize(13.5f * 64f, 18 * 64f);
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();
        final MidgameSearch mtls = (MidgameSearch) world;
        // Removes the two listeners registered in the constructor, then frees the dice, the
        // shadow, each badge and the stack layout.
        mtls.firstLayer.removeListener(this);
        mtls.counters.removeListener(this);
        diceRoller.dispose();
        diceView.blobShadow.dispose();
        diceView.dispose();
        for (int i = 0; i < playerBadges.length; i++) {
            playerBadges[i].dispose();
        }
        stackLayout.dispose();
    }

    @Override
    public void onPawnEvent(ChainNode pawn, int flags, int layer, Object data)
    {
        final MidgameSearch mtls = (MidgameSearch) world;
        // The pawn is moved to lowerHalf for slots below 24 and to upperHalf otherwise; the cast
        // requires its payload to be an AnimatedToggle.
        Group group = mtls.firstLayer.slotOf(pawn.index) < 24 ? lowerHalf : upperHalf;
        Actor actor = (AnimatedToggle) pawn.payload;
        if (actor.getParent() != group) {
            actor.remove();
            group.addActor(actor);
        }
        // Update pawn, else update stack members
        ChainNode head = mtls.firstLayer.slots[mtls.firstLayer.slotOf(flags)];
        // The flags value is used as a pawn index to find the head of a stack; when that head is
        // another pawn, the whole stack is relaid out by walking prev links.
        if (head != null && head != pawn) {
            while (head != null) {
                stackLayout.onPawnEvent(head, head.index, head.index, null);
                head = head.prev;
            }
        }
        // The pawns below the moved pawn in its own stack are then relaid out the same way.
        head = pawn.prev;
        while (head != null) {
            stackLayout.onPawnEvent(head, head.index, head.index, null);
            head = head.prev;
        }
    }

    @Override
    public void placePieceActor(ChainNode pawn)
    {
        super.placePieceActor(pawn);

        PawnActor view = (PawnActor) pawn.payload;
        if (view != null) {
            // The slot and the position within it both come from the pawn index: position is the
            // index masked with elementMask.
            int slot = stackLayout.group.slotOf(pawn.index);
            int position = stackLayout.group.elementMask & pawn.index;
            Vector2 target = stackLayout.tmpPosition;
            target.set(view.getX(), view.getY());
            ActorPositioner positioner = stackLayout;
            // tmpPosition is first set to the actor's current place, so a policy that leaves it
            // unchanged keeps the pawn where it is.
            positioner.policy.fetchPoint(slot, position, target);
            view.clearActions();
            view.setPosition(target.x, target.y);
            // The pawn snaps to its target with zero duration, after any running actions are
            // cleared; sorting the siblings then fixes its draw order in the parent.
            view.moveXY(0f, target.x, target.y, false);
            view.getParent().getChildren().sort();
            boolean toggle = view instanceof AnimatedToggle;
            if (toggle) {
                ((AnimatedToggle) pawn.payload).setStateImmediately(AnimatedToggle.isEnabled(pawn));
            }
            // Pawns in hidden slots stay invisible
            if (positioner.policy.isSelected(slot)) {
                // The alpha is restored to the pawn's base alpha rather than to 1.
                view.getColor().a = view.baseColor.a;
                view.setVisible(true);
            } else {
                view.getColor().a = 0f;
                view.setVisible(false);
            }
            if (toggle) {
                AnimatedToggle toggleActor = (AnimatedToggle) pawn.payload;
                // The toggle ends in the state given by isAnchored, which overrides the value set
                // a few lines above.
                toggleActor.setStateImmediately(stackLayout.isAnchored(toggleActor));
            }
        }
        Actor actor = (AnimatedToggle) pawn.payload;
        // The same layer rule as in onPawnEvent: slots below 24 go to lowerHalf and the rest to
        // upperHalf.
        Group group = ((MidgameSearch) world).firstLayer.slotOf(pawn.index) < 24 ? lowerHalf : upperHalf;
        if (actor.getParent() != group) {
            actor.remove();
            group.addActor(actor);
        }
    }
}
