/*
 * Runs a dice-and-tiles screen. A board of numbered tiles has black shades that cover tiles, a
 * dice roller drawn through a depth renderer, a turn pointer, and a score overlay with the rules.
 * Changes to game.counts arrive through onChanged, which toggles the shades from a bitmask and
 * forces each die's face to match the model. stop re-derives the dice enable state, tile label
 * colours, the screen orientation and layout, and whether the final score card is shown.
 * syncTileCount keeps one or two dice according to the variant and the shaded tiles. dispose
 * removes the counts listener and releases the roller, renderers and pointer model.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;
import app.game.GameSetup;
import app.game.IntChangeListener;
import app.game.PlayerProfile;
import com.badlogic.gdx.Gdx;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.DepthMapRenderer;
import org.welvidex.bgl.ui.widgets.DiceBoardRenderer;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ModelPreviewActor;
import org.welvidex.bgl.ui.widgets.PawnPlacement;
import org.welvidex.bgl.ui.widgets.ShaderGroup;
import org.welvidex.bgl.ui.widgets.SkinSpec;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.games.VariantBoardGame;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import app.font.PixelSnapLabel;

public final class ShutTheBoxScreen extends AnimatedGroup implements BoardCallbacks, IntChangeListener {
    public final I18NBundle strings;
    public final ShaderProgram fontShader;
    public final Group boardGroup;
    public final Actor[] tileShades;
    public final Label[] numberLabels;
    public final Label[] playerScoreLabels;
    public final PixelSnapLabel aimLabel;
    public final DiceRollerWidget diceRoller;
    public final DepthMapRenderer depthRenderer;
    public final SpinningTurnIndicator pointer;
    public final SkinSpec diceSource;
    public final DepthClipGroup diceWrapper;
    public final ModalBackground gameOverOverlay;

    public ShutTheBoxScreen(final VariantBoardGame game,
                            final AssetManager assets,
                            final SkinSpec tileSource,
                            final AssetRequest woodDecal,
                            final AssetRequest tableDecal,
                            final AssetRequest edgeMoldingDecal,
                            final Drawable rollIcon,
                            final String rollButtonLabel,
                            final Label.LabelStyle rollButtonStyle,
                            Drawable tilePointerIcon,
                            final Label.LabelStyle tilePointerStyle,
                            WidgetConfig wellLayout,
                            Drawable interiorSlot,
                            Label.LabelStyle slotLabelStyle,
                            Label.LabelStyle slotNumberStyle,
                            ShaderProgram fontShader,
                            Drawable fullWell,
                            Label.LabelStyle titleFont,
                            Drawable separatorPatch,
                            Table rulesPopup,
                            SoundManager soundManager,
                            AssetRequest errorSound,
                            AssetRequest rollSound) {
        super(game, soundManager, errorSound);
        // Removed again in dispose. Without that, the game would keep calling a disposed screen.
        game.counts.addListener(this);
        this.fontShader = fontShader;

        animation = new AnimatingGroup(this);

        Group board = boardGroup = new Group();
        Actor slab = new org.welvidex.bgl.ui.widgets.BoardWidget2(wellLayout);
        board.addActor(slab);
        board.setSize(slab.getWidth(), slab.getHeight());
        // Transform must be on, or the scale and rotation that stop applies to this group would be
        // ignored when its children draw.
        board.setTransform(true);
        board.setPosition(-48f, -48f);

        // The digits are added before the shades, so a visible shade draws over its number.
        Group digitContainer = new ShaderGroup(fontShader);
        board.addActor(digitContainer);
        tileShades = new Actor[game.boardSize()];
        numberLabels = new PixelSnapLabel[game.boardSize()];
        for (int i = 0; i < game.boardSize(); i++) {
            PixelSnapLabel number = new PixelSnapLabel(Integer.toString(i + 1), slotNumberStyle);
            // Variant 2 uses a smaller digit scale of 1.5 instead of 2.
            number.setFontScale(game.variant == 2 ? 1.5f : 2f);
            // Tiles sit 64 units apart and are 56 wide, which leaves an 8-unit gap. Tile 0 starts
            // at x = 98 and tile 1 at x = 162.
            float slotX = i * 64 + 94 + 4f;
            number.setBounds(slotX, 99f, 56f, 120f);
            number.setAlignment(Align.center);
            // Tags the label with its zero-based tile index.
            number.setUserObject(i);
            digitContainer.addActor(number);

            Actor shade = new Image(interiorSlot);
            shade.setColor(0, 0, 0, 1);
            shade.setBounds(slotX, 99f, 56f, 120f);
            // Starts black; onChanged decides whether it shows.
            board.addActor(shade);

            tileShades[i] = shade;
            numberLabels[i] = number;

            number.addListener(new CardClickListener2(this, game));
        }
        addActor(board);

        // Pointer showing the current turn.
        ModelPreviewActor playerAvatar = tileSource.createView();
        playerAvatar.initCamera();
        pointer = new SpinningTurnIndicator(this, this, playerAvatar, new org.welvidex.bgl.ui.widgets.ShaderLabel(fontShader, "", slotLabelStyle), tilePointerIcon, tilePointerStyle);
        addActor(pointer);

        DiceBoardRenderer diceBoardRenderer = new DiceBoardRenderer(assets, woodDecal, tableDecal, edgeMoldingDecal);
        // The wood and table board renderer is wrapped in a depth renderer, and the roller draws
        // through it. dispose releases both the depth renderer and its shadow effect.
        depthRenderer = new DepthMapRenderer(diceBoardRenderer);
        diceRoller = new DiceRollerWidget(soundManager, depthRenderer, rollSound, rollButtonLabel, rollIcon, rollButtonStyle);
        diceRoller.addRollListener(this);
        diceSource = tileSource;
        addActor(diceRoller);

        this.diceWrapper = new DepthClipGroup(this);
        // Shrinks the badge group to roller scale. stop rotates it to the same quarter-turn angle
        // as the dice.
        diceWrapper.setScale(0.032812502f);
        PixelSnapLabel turnBadge = new PixelSnapLabel("", slotNumberStyle);
        turnBadge.getColor().a = 0.5f;
        turnBadge.pack();
        diceWrapper.addActor(turnBadge);
        diceRoller.addActor(diceWrapper);
        // Keeps the roller above the board and pointer, which were added before it.
        diceRoller.toFront();

        gameOverOverlay = new ModalBackground(fullWell);
        Table gameOverTable = new Table();
        gameOverTable.setBackground(separatorPatch);
        gameOverTable.defaults().pad(3f);
        this.strings = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        final GameSetup setup = game.spec;
        // One score label per seat, filled in by stop when the final state is reached.
        playerScoreLabels = new PixelSnapLabel[setup.seats.size];

        // The table has four columns: icon, name, a stretching spacer, and score.
        gameOverTable.add(new PixelSnapLabel(strings.get("shut.the.box.score.title"), titleFont)).colspan(4).center().row();
        gameOverTable.add(new Image(interiorSlot)).colspan(4).minWidth(240f)
                .height(1).expandX().fill().row();
        gameOverTable.add(new PixelSnapLabel(strings.get("shut.the.box.score.player"), titleFont)).colspan(3).center();
        gameOverTable.add(new PixelSnapLabel(strings.get("shut.the.box.score.total"), titleFont));
        gameOverTable.row();
        for (int i = 0; i < setup.seats.size; i++) {
            PlayerProfile deine = setup.getSeat(i);
            Image pal = new Image(deine.playerIcon(), Scaling.fit);
            PixelSnapLabel playerName = new PixelSnapLabel(deine.name, titleFont);
            playerScoreLabels[i] = new PixelSnapLabel("-", titleFont);
            gameOverTable.add(pal).size(32, 32);
            gameOverTable.add(playerName);
            gameOverTable.add().expandX();
            gameOverTable.add(playerScoreLabels[i]).padLeft(10);
            gameOverTable.row();
        }
        gameOverTable.add(new Image(interiorSlot)).colspan(4)
                .height(1).expandX().fill().row();
        gameOverTable.setTouchable(Touchable.enabled);
        // Starts at 0 and is rewritten with the best score when the overlay opens.
        aimLabel = new PixelSnapLabel(strings.format("shut.the.box.score.aim", 0), titleFont);
        gameOverTable.add(aimLabel).colspan(4).center().row();

        // Score card above, rules below.
        Table popupTable = new Table();
        // Both rows expand equally. The score card sits at the bottom of the upper half and the
        // rules sit centred in the lower half.
        popupTable.add(gameOverTable).expand(1, 1).bottom().row();
        popupTable.add(rulesPopup).expand(1, 1).center().row();
        popupTable.setFillParent(true);
        gameOverOverlay.addActor(popupTable);
        CloseOnPickListener closeHandler = new CloseOnPickListener(this);
        // Clicking the rules or the overlay closes it.
        rulesPopup.addListener(closeHandler);
        gameOverOverlay.addListener(closeHandler);

        // Runs a layout pass, then uses the -1 "everything" code to bring the shades and dice in
        // line with the current game state.
        invalidateLayout();
        onChanged(-1);
    }

    @Override
    public boolean canSelect(int index) {
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        final VariantBoardGame game = (VariantBoardGame) world;

        boolean ende = game.anyChanged(game.history);
        DiceRollerWidget viewer = diceRoller;
        // The dice are enabled only when anyChanged reports a change and hasAnyInMask rejects the
        // active mask. Every other case disables them.
        if (ende && !hasAnyInMask(game.activeMask)) {
            viewer.setDisabled(false);
            syncTileCount();
            if (viewer.countFinishedDice() != viewer.dice.size) {
                // When neither of the first two cells holds a positive value, all dice are
                // rerolled before the roll restarts.
                if (game.cellValue(0) <= 0 && game.cellValue(1) <= 0) {
                    viewer.rerollAll();
                }
                viewer.restartRoll();
                // The mask is checked again after the restart, because the roll calls may have
                // changed the game state.
                if (!hasAnyInMask(game.activeMask)) {
                    viewer.setDisabled(false);
                    viewer.resetAllDice();
                } else {
                    viewer.setDisabled(true);
                }
            }
        } else {
            viewer.setDisabled(true);
        }

        for (int i = 0; i < game.boardSize(); i++) {
            // Tiles whose helper value counts as changed show in white. All others show in a faded
            // pink at half alpha.
            if (game.hasChanged(game.helper.getValue(i))) {
                numberLabels[i].setColor(Color.WHITE);
            } else {
                numberLabels[i].setColor(1, 0.8f, 0.8f, 0.5f);
            }
        }

        final int currentRoll = getCurrentRoll();
        // Each quarter turn toward the active player's side adds 90 degrees; side 2 gives 180.
        int angle = currentRoll * 90;
        viewer.setTargetAngle(angle, false);
        diceWrapper.setRotation(angle);

        float screenW = getWidth(), screenH = getHeight();
        Actor boardCt = boardGroup;
        // Landscape puts the board on its side along the left edge and scales it to fill the
        // height. The -64 trims 32 units from each end. For example, a height of 720 and a board
        // width of 1024 give s = 720 / 960 = 0.75. The dice take the rest of the width, starting
        // at x = baseH.
        if (screenW > screenH) {
            // Fill the available real estate
            final float s = screenH / (boardCt.getWidth() - 64);
            final float baseH = (boardCt.getHeight() - 64) * s;
            boardCt.setScale(s);
            boardCt.setRotation(90);
            boardCt.setPosition(boardCt.getHeight() * s - 32 * s, -32 * s);
            viewer.setPosition(baseH, 0);
            viewer.setSize(screenW - baseH, screenH);
        } else {
            // Fill the available real estate
            final float s = screenW / (boardCt.getWidth() - 64);
            final float baseH = (boardCt.getHeight() - 64) * s;
            boardCt.setScale(s);
            boardCt.setRotation(0);
            boardCt.setPosition(-32 * s, (screenH - boardCt.getHeight() * s) + 32 * s);
            viewer.setPosition(0, 0);
            viewer.setSize(screenW, screenH - baseH);
        }
        // Place the turn indicator at the top right of the dice area.
        final float phm = Math.min(viewer.getWidth(), viewer.getHeight()) / 6;
        Actor ptr = pointer;
        ptr.setSize(phm, phm);
        ptr.setOrigin(Align.center);
        ptr.setRotation(currentRoll * 90f);
        ptr.setPosition(viewer.getX(Align.right), viewer.getY(Align.top), Align.topRight);

        game.flush();
        int size = game.changed.size;
        ModalBackground overlay = gameOverOverlay;
        // The score card opens only when exactly one index has changed and that index is the
        // game's final index. Otherwise the overlay is hidden.
        if (size == 1) {
            game.flush();
            if (game.changed.first() == game.finalIndex) {
                int optimale = Integer.MAX_VALUE;
                for (int i = 0; i < game.spec.seats.size; i++) {
                    int a = game.getValueModule().getValue(i);
                    // The seat whose bit is the only bit in activeMask is scored by its free
                    // cells, not by its stored value.
                    if (game.activeMask == (1 << i)) {
                        a = game.countFreeCells();
                    }
                    playerScoreLabels[i].setText(a < 0 ? "-" : Integer.toString(a));
                    // Negative scores show as "-" and are left out of the best score.
                    if (a >= 0) {
                        optimale = Math.min(optimale, a);
                    }
                }
                String t = strings.format("shut.the.box.score.aim", Integer.toString(optimale));
                aimLabel.setText(t);
                overlay.showIn(this);
                return;
            }
        }
        overlay.hide();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            VariantBoardGame game = (VariantBoardGame) world;
            if (!hasAnyInMask(game.activeMask)) {
                for (int i = 0; i < diceRoller.dice.size; i++) {
                    // Each die's current face is mapped through the history to an index. Indices
                    // that count as changed are selected as though picked without a drop.
                    final int c = game.history.withValue(i, diceRoller.getDiceValue(i));
                    if (game.hasChanged(c)) {
                        setZoomMode(c, false, false);
                    }
                }
            }
        }
    }

    @Override
    public void setZoomMode(int index, boolean friendly, boolean drop) {
        VariantBoardGame game = (VariantBoardGame) world;
        // Dropping on an active history index throws the dice instead of selecting. Dropping on
        // the final index is ignored while the setup has a playable seat.
        if (drop && game.history.isActive(index)) {
            diceRoller.throwDice();
        } else if (drop && index == game.finalIndex && game.spec.hasPlayableSeat()) {
            // Ignored.
        } else {
            super.setZoomMode(index, friendly, drop);
        }
    }

    @Override
    public void onChanged(int c) {
        final VariantBoardGame game = (VariantBoardGame) world;

        // Code -1 refreshes everything and code 3 refreshes only the shades. Bit i of
        // counts.values[3] shows the shade over tile i, so 0b101 shades tiles 1 and 3.
        if (c == -1 || c == 3) {
            for (int i = 0; i < game.boardSize(); i++) {
                tileShades[i].setVisible((game.counts.values[3] & (1 << i)) != 0);
            }
        }

        syncTileCount();
        for (int i = 0; i < diceRoller.dice.size; i++) {
            // Codes 0 and up select the die with that index, so only the die whose cell changed is
            // touched.
            if (c == -1 || c == i) {
                PawnPlacement die = diceRoller.getDice(i);
                int value = game.cellValue(i);

                // With no positive value, a die that is still in play and not parked is rerolled.
                if (value <= 0) {
                    if (!die.isIdle() && !die.parked) {
                        diceRoller.rerollDice(i);
                    }
                } else {
                    // A parked die, or one whose stage differs from the model value, is rerolled,
                    // settled, and set to show that exact value.
                    final boolean mismatch = diceRoller.getDice(i).parked || diceRoller.getDice(i).stage != value;
                    if (mismatch) {
                        diceRoller.rerollDice(i);
                        diceRoller.settleDice(i);
                        diceRoller.setDiceFace(i, value);
                    }
                }
            }
        }
    }

    @Override
    public float getZoomLevel() {
        // This equals the dice area's left edge: baseH in landscape and 0 in portrait.
        return diceRoller.getX();
    }

    @Override
    public void reset() {
    }

    @Override
    public void moveTo(int from, int to) {
    }

    @Override
    public void dispose() {
        super.dispose();
        ((VariantBoardGame) world).counts.removeListener(this);
        diceRoller.dispose();
        DepthMapRenderer renderer = depthRenderer;
        // The shadow effect is released before the renderer that owns it.
        renderer.shadowEffect.dispose();
        renderer.dispose();
        ItemWidget lbl = pointer;
        lbl.dispose();
        ((ModelPreviewActor) lbl.icon2).dispose();
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void computeBounds(Rectangle tooltipBounds) {
    }

    @Override
    public void select(int i) {
    }

    /**
     * Number of quarter turns toward the side of the active player, or 0.
     */
    public int getCurrentRoll() {
        VariantBoardGame game = (VariantBoardGame) world;
        // With two or more distinct active seats, the lowest set bit of activeMask names the seat.
        // For example, 0b0100 gives seat 2, and its side becomes the quarter-turn count.
        return (game.activeMask == 0 || game.spec.countDistinctActive() <= 1) ? 0 : game.spec.sideOf(Integer.numberOfTrailingZeros(game.activeMask));
    }

    /**
     * Adjusts the number of dice to the variant and the board state.
     */
    public void syncTileCount() {
        VariantBoardGame game = (VariantBoardGame) world;
        // One die is kept only when the variant is not 3 and every tile except tile 1 is shaded.
        // For example, with 9 tiles that means counts.values[3] == 511 & ~1 == 510. Every other
        // state keeps two.
        int lines = game.variant != 3 && game.counts.values[3] == ((1 << game.boardSize()) - 1 & ~1) ? 1 : 2;
        // Dice are added or removed one at a time until the roller holds exactly that many.
        while (diceRoller.dice.size < lines) {
            diceRoller.addDice(diceSource);
        }
        while (diceRoller.dice.size > lines) {
            diceRoller.removeLastDice();
        }
    }
}
