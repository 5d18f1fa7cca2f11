/*
 * Draws the two-seat battleship board on a shadow board widget. The constructor builds one
 * BoardView and one row group per seat, one actor per first-layer item, an info table and an
 * overlay label, and registers the widget as a pawn listener on the game's first layer. layout()
 * runs stop(), which places the views for landscape or portrait, shows or hides parts by game
 * phase and recolours ships. Moves reach onPawnEvent for rotation, smoke and sounds; setZoomMode
 * sends peg moves to fireMissile. The views and bounds live in the BoardHitTester that the
 * superclass holds as hitTester, and dispose removes the listener.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import com.badlogic.gdx.Gdx;
import app.game.ChainNode;
import app.game.PawnListener;
import app.games.BattleshipState;
import app.game.PlayerType;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import org.welvidex.bgl.ui.widgets.ActorPositioner;
import org.welvidex.bgl.ui.widgets.ItemWidget;
import org.welvidex.bgl.ui.widgets.ViewPaneAccess;
import org.welvidex.bgl.ui.widgets.DrawableImage;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.ShaderLabel;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.bgl.ui.widgets.WidgetDragSource;

public final class BattleshipBoardWidget extends ShadowBoardWidget implements PawnListener {

    /**
     * The constructor indexes this with a ship type already folded below 5, so it only reads the
     * first five entries.
     */
    public static final String[] SHIP_TEXTURE_NAMES = new String[]{
        "patrol-top",
        "destroyer-top",
        "submarine-top",
        "battleship-top",
        "aircraft-carrier-top",
        "patrol-side",
        "destroyer-side",
        "submarine-side",
        "battleship-side",
        "aircraft-carrier-side"
    };

    public final TextureAtlas atlas;
    public final AssetRequest fireSound;
    public final AssetRequest startSound;
    public final AssetRequest hitSound;
    public final AssetRequest missSound;
    /**
     * One group per seat, holding that seat's ship actors and the pegs fired at the other seat.
     */
    public final Group[] boardRows;
    public final Table infoTable;
    public final ShaderLabel overlayLabel;
    /**
     * One drawable per "explosion-small" atlas region, in the order the atlas returns them.
     */
    public final Array<SpriteDrawable> explosions;
    /**
     * Its policy maps a cell index to a point on the board, which gives missile targets and smoke
     * positions.
     */
    public final ActorPositioner positioner;
    /**
     * Move index of the missile last fired, or -1; setZoomMode compares against it to spot a
     * second choice of the same move.
     */
    public int selectedShip = -1;
    /** Run by a smoke animation when it ends: asks for one more frame, as rendering is not continuous. */
    public final Runnable callback = () -> Gdx.graphics.requestRendering();

    public BattleshipBoardWidget(final BattleshipState game, final SoundManager soundManager,
                                 final TextureAtlas battleAtlas,
                                 final Label.LabelStyle gameLabelStyle, final Label.LabelStyle turnStyle,
                                 final ShaderProgram textShader, final Label.LabelStyle shaderStyle, final Drawable backDrawable,
                                 final Label.LabelStyle infoTextStyle,
                                 final AssetRequest startGameSound,
                                 final AssetRequest fireSound, final AssetRequest hitSound, final AssetRequest missSound,
                                 final AssetRequest addButtonSound,
                                 String joinText, String pendingText, String playText,
                                 final Table deselect, final Table captureTable
    ) {
        // The superclass keeps this hit tester as hitTester; the cast on the next line and every
        // later cast to BoardHitTester depend on that.
        super(game, new BoardHitTester(), soundManager, addButtonSound);
        BoardHitTester hitTester = (BoardHitTester) this.hitTester;
        hitTester.board = (BattleshipState) world;
        // Each seat gets a storage widget, shown at double scale with transform on so the scale
        // reaches its children, and a BoardView wrapping it.
        for (int p = 0; p < 2; p++) {
            final ShaderLabel label = new ShaderLabel(textShader, hitTester.board.spec.getPlayer(p).name, shaderStyle);
            ItemWidget p1Storage = new ItemWidget(this, new Image(), label, backDrawable, infoTextStyle);
            p1Storage.setTransform(true);
            p1Storage.setScale(2);
            p1Storage.setIndex(p);
            final BoardView boardView = new BoardView(battleAtlas, gameLabelStyle, textShader, p1Storage);
            hitTester.boardViews[p] = boardView;
            // Ship type of each line, unused lines get -1
            int n = hitTester.board.lanes[hitTester.board.laneIndex].length;
            for (int i = 0; i < n; ++i) {
                // View row i shows line n - i - 1, so rows run bottom-up. The cell value shifted
                // right by 2 gives the ship type, and types 5 to 9 fold back by 5: a cell value of
                // 29 gives 7, then type 2.
                int shipType = hitTester.board.getCell(n - i - 1, p) >> 2;
                if (shipType >= 5) {
                    shipType -= 5;
                }
                boardView.setRowShip(i, shipType);
            }
            // The view holds 8 rows, so this assumes n is at most 8. When n is exactly 8, nothing
            // is cleared.
            for (; n < 8; n++) {
                boardView.setRowShip(n, -1);
            }
        }
        // Built after the hit tester is complete, since it takes the hit tester as an argument.
        positioner = new ActorPositioner(game.firstLayer, hitTester);
        this.atlas = battleAtlas;
        this.fireSound = fireSound;
        this.hitSound = hitSound;
        this.missSound = missSound;
        this.startSound = startGameSound;

        // From here each move on the first layer calls onPawnEvent; dispose removes this listener
        // again.
        game.firstLayer.addListener(this);
        layout.margin.set(0, 0);
        layout.padding.set(0, 0);

        // Explosion animations
        explosions = new Array<>();
        // The loop copies every region found into explosions, so an atlas with no such region
        // leaves the array empty.
        Array<AtlasRegion> explosionSprites = battleAtlas.findRegions("explosion-small");
        for (int i = 0; i < explosionSprites.size; i++)
            explosions.add(new SpriteDrawable(new com.badlogic.gdx.graphics.g2d.Sprite(explosionSprites.get(i))));

        // Player boards
        for (int p = 0; p < 2; p++)
            shadowRoot.addActor(((BoardHitTester) hitTester).boardViews[p]);
        // Clicks anywhere on the shadow root go to this listener.
        shadowRoot.addListener(new BoardClickListener4(this));
        boardRows = new Group[2];

        for (int p = 0; p < 2; p++) {
            // Row groups are added after both views, so ships and pegs draw over the boards.
            boardRows[p] = new BlendGroup();
            shadowRoot.addActor(boardRows[p]);
        }

        final SpriteDrawable drawMissed = new SpriteDrawable(battleAtlas.createSprite("pawn-missed"));
        final SpriteDrawable drawTouched = new SpriteDrawable(battleAtlas.createSprite("pawn-touched"));

        // Create pawn actors
        for (int i = 0; i < 260; i++) {
            // Items 0 to 259 of the first layer each get exactly one actor, stored as the node's
            // payload.
            final ChainNode pawn = ((BattleshipState) world).firstLayer.getItem(i);
            // Slots below 40 go through seatOfShip; any other slot gives its seat as slot - 40, so
            // slot 41 belongs to seat 1.
            final int p = pawn.slot < 40 ? BattleshipState.seatOfShip(pawn.slot) : pawn.slot - 40;
            if (pawn.slot != BattleshipState.PEG_TYPES[0] && pawn.slot != BattleshipState.PEG_TYPES[1]) {
                // Ships
                int shipType = pawn.slot >> 2;
                if (shipType >= 5) {
                    shipType -= 5;
                }
                // Same folding as the row types: slot 30 gives 30 >> 2 = 7, then type 2,
                // "submarine-top".
                final DrawableImage shipActor = new DrawableImage(pawn, new SpriteDrawable(battleAtlas.createSprite(SHIP_TEXTURE_NAMES[shipType])));
                // Rotation pivots at (64, 64), the middle of a 128-unit cell.
                shipActor.setOrigin(64, 64);
                // onPawnEvent, stop and placePieceActor find the actor through this payload.
                pawn.payload = shipActor;
                boardRows[p].addActor(shipActor);
                shipActor.addListener(new PawnSelectListener(this, shipActor, pawn));
                // Ships can be dragged; canDropPiece refuses drops while the game is placing.
                dragAndDrop.addSource(shipActor.dragListener = new WidgetDragSource(this, pawn));
            } else {
                final PawnActor pawnActor = new PawnDrawable(this, pawn, drawMissed, drawTouched, drawMissed);
                pawn.payload = pawnActor;
                // Pegs go into the row group of the other seat, the board they were fired on.
                boardRows[1 - p].addActor(pawnActor);
            }
        }

        final ShaderLabel labelTurn = new ShaderLabel(textShader, joinText, gameLabelStyle);
        final Label labelInfo = new ShaderLabel(textShader, pendingText, turnStyle);
        labelInfo.setAlignment(Align.center);

        // Both tables end up in the bottom row of infoTable.
        deselect.addListener(new CaptureClickListener(this));
        captureTable.addListener(new BitFlagToggleListener(this));

        // Empty expanding rows frame the turn text, the info text and a row with the capture and
        // deselect tables side by side. pack gives a first size; stop later moves and resizes the
        // table over the other board.
        infoTable = new Table();
        infoTable.add().colspan(2).expand().row();
        infoTable.add(labelTurn).colspan(2).expand().row();
        infoTable.add(labelInfo).colspan(2).expand().row();
        infoTable.add().colspan(2).expand().row();
        infoTable.add(captureTable).expand();
        infoTable.add(deselect).expand().row();
        infoTable.add().colspan(2).expand().row();
        infoTable.pack();
        addActor(infoTable);

        // Fills the widget; stop shows it while the placing seat's flag is unset.
        overlayLabel = new ShaderLabel(textShader, playText, gameLabelStyle);
        overlayLabel.setAlignment(Align.center);
        overlayLabel.setFillParent(true);
        addActor(overlayLabel);

        addListener(new DeselectListener2(this));

        // invalidateLayout also runs refreshCellColors, so row colours are set once before the
        // first layout.
        invalidateLayout();
    }

    /**
     * Records i as selectedShip, plays the fire sound and flies a freshly loaded missile effect
     * from beside a random unhit line of the firing board to the target cell. The flight time is
     * taken from the effect's first emitter.
     */
    public final void fireMissile(int i, boolean zoom) {
        selectedShip = i;
        soundManager.playSound(fireSound);
        final BattleshipState game = (BattleshipState) world;
        final int targetCell = game.moveCodec.getTarget(i);
        final ParticleEffect missile = new ParticleEffect();
        // The effect file is loaded again on each shot, with regions from this widget's atlas.
        missile.load(Gdx.files.internal("effects/missile.p"), atlas);
        missile.start();

        final AnimatedPegWidget missileActor = new AnimatedPegWidget(this, missile, i, zoom);

        Gdx.graphics.requestRendering();
        final int targetPlayer = BattleshipState.getCellPlayer(targetCell);
        int pegsPerBoard = game.lanes[game.laneIndex].length;
        // Pick a random line of the firing board whose cell is not hit yet
        int launchRow, launchPlayer, launchCell;
        // Draws a random line from 0 to pegsPerBoard - 1 of the firing seat and repeats until that
        // line's cell is not hit.
        do {
            launchRow = MathUtils.random(pegsPerBoard - 1);
            launchPlayer = 1 - targetPlayer;
            launchCell = game.getCell(launchRow, launchPlayer);
        } while (game.isHit(game.firstLayer.findItem(launchCell)));
        pegsPerBoard++;

        // Start position, beside the firing board
        Vector2 v2 = tmpVector;
        // (1600, y) is in the firing view's own coordinates and is turned into shadow root
        // coordinates before use.
        v2.set(1600, (pegsPerBoard - launchRow - 1) * 128 + 64);
        ((BoardHitTester) hitTester).boardViews[launchPlayer].localToParentCoordinates(v2);
        float destX = v2.x, destY = v2.y;

        // Destination: the target cell
        positioner.policy.fetchPoint(targetCell, 0, v2);
        // Moves the fetched cell point by half of a 128-unit cell on each axis.
        v2.add(64, 64);

        missileActor.setPosition(destX, destY);
        Array<ParticleEmitter> parts = missile.getEmitters();
        // The emitter's minimum duration is in milliseconds: 1200 ms gives 1.2 s, minus 0.2 s, so
        // the actor arrives after 1.0 s.
        missileActor.addAction(Actions.moveTo(v2.x, v2.y, parts.first().getDuration().getLowMin() / 1000f - .2f, Interpolation.pow2Out));
        // The flying missile does not take clicks.
        missileActor.setTouchable(Touchable.disabled);
        shadowRoot.addActor(missileActor);
        ParticleEmitter.ScaledNumericValue h = parts.first().getAngle();
        // v2 minus the start is the flight direction; adding 180 points the emission backwards.
        // Low is set to the same value so every particle uses one angle.
        h.setHigh(v2.sub(destX, destY).angleDeg() + 180); h.setLow(h.getHighMin());

        soundManager.playClick();
    }

    /**
     * Tints each row image of both views: hitColor where that line's cell is hit while boards are
     * visible, white in every other case.
     */
    public final void refreshCellColors() {
        BattleshipState g = (BattleshipState) world;
        final int boardSize = g.lanes[g.laneIndex].length;
        for (int b = 0; b < 2; b++)
            for (int i = 0; i < boardSize; i++)
                if (g.isBoardVisible()) {
                    // Row i uses line boardSize-i-1 and child 8 - i, so reversed must have at
                    // least 9 children.
                    int cellIndex = g.getCell(boardSize - i - 1, b);
                    boolean hit = g.isHit(g.firstLayer.findItem(cellIndex));
                    final BoardView boardView = ((BoardHitTester) hitTester).boardViews[b];
                    ((Image) boardView.reversed.getChildren().get(8 - i)).setColor(hit ? hitColor : Color.WHITE);
                } else
                    ((Image) ((BoardHitTester) hitTester).boardViews[b].reversed.getChildren().get(8 - i)).setColor(Color.WHITE);
    }

    @Override
    public final void stop() {
        // The superclass runs first; everything below only adjusts this game's own actors.
        super.stop();
        BoardHitTester hitTester = (BoardHitTester) this.hitTester;

        final BattleshipState g = (BattleshipState) world;
        final boolean boardVisible = g.isBoardVisible();
        final boolean statePlay = !g.isPlacing();
        // Landscape means the widget is wider than tall; a square counts as portrait.
        final boolean lockedInLandscape = getWidth() > getHeight();
        final BoardView[] views = hitTester.boardViews;

        // Rotation and placement are redone only on the first call or when orientation or phase
        // changes, so ordinary layouts keep the current positions.
        if (!hitTester.laidOut || lockedInLandscape != hitTester.landscape || statePlay != hitTester.playing) {
            hitTester.landscape = lockedInLandscape;
            hitTester.playing = statePlay;
            hitTester.laidOut = true;

            // While placing, each view turns by side * 90 degrees, using its own seat's side if
            // that seat is human and the other seat's side if not: side 3 gives 270.
            if (statePlay) {
                views[0].setRotation(0);
                views[1].setRotation(0);
            } else {
                views[0].setRotation((hitTester.board.spec.getPlayer(0).isHuman() ? hitTester.board.spec.sideOf(0) : hitTester.board.spec.sideOf(1)) * 90);
                views[1].setRotation((hitTester.board.spec.getPlayer(1).isHuman() ? hitTester.board.spec.sideOf(1) : hitTester.board.spec.sideOf(0)) * 90);
            }

            // Compute positions
            final int myPlayerIndex = hitTester.board.spec.sideOf(0) == 0 ? 0 : 1;
            // The hit tester's own rectangle, changed in place.
            Rectangle rect = hitTester.bounds;
            if (lockedInLandscape) {
                rect.width = views[0].getBoardWidth() + views[1].getBoardWidth();
                rect.height = Math.max(views[0].getBoardHeight(), views[1].getBoardHeight());
                rect.y = -rect.height / 2f;
                // Special placement cases
                boolean swapPlayers = (hitTester.board.spec.getPlayer(0).type == PlayerType.Ai
                        && hitTester.board.spec.getPosition(0) > hitTester.board.spec.getPosition(1))
                        || hitTester.board.spec.sideOf(1 - myPlayerIndex) == 3;
                if (swapPlayers) {
                    // Back to front
                    rect.x = -views[1 - myPlayerIndex].getBoardWidth() / 2f;
                    views[1 - myPlayerIndex].setPosition(0, 0, Align.center);
                    views[myPlayerIndex].setPosition(rect.width / 2f, 0, Align.center);
                } else {
                    // Front to back
                    rect.x = -views[myPlayerIndex].getBoardWidth() / 2f;
                    views[myPlayerIndex].setPosition(0, 0, Align.center);
                    views[1 - myPlayerIndex].setPosition(rect.width / 2f, 0, Align.center);
                }
            } else {
                // Portrait stacks the boards: the local seat's board at the origin, the other
                // rect.height / 2 above it.
                rect.width = Math.max(views[0].getBoardWidth(), views[1].getBoardWidth());
                rect.height = views[0].getBoardHeight() + views[1].getBoardHeight();
                rect.x = -rect.width / 2f;
                rect.y = -views[myPlayerIndex].getBoardHeight() / 2f;
                views[myPlayerIndex].setPosition(0, 0, Align.center);
                views[1 - myPlayerIndex].setPosition(0, rect.height / 2f, Align.center);
            }
            invalidateLayout();
        }
        hitTester.boardsVisible = boardVisible;

        // Player boards
        for (int p = 0; p < 2; p++) {
            views[p].setVisible(boardVisible);
            boardRows[p].setVisible(boardVisible);
        }

        // Placing
        Label gameOverLabel = overlayLabel;
        Table infos = infoTable;

        // When only one seat places, placingSeats() - 1 gives it: 2 gives seat 1. When both place,
        // flag bit 1 being set gives seat 0.
        if (g.placingSeats() != 0) {
            // The seat placing (the local one while both place) sees its fleet, with the texts and buttons over the other waters
            int p = Integer.bitCount(g.placingSeats()) > 1 ? (!hasFlag(1) ? 1 : 0) : g.placingSeats() - 1;
            // The seat's own flag bit decides whether its board, rows and info table show or the
            // overlay label shows instead.
            boolean hasTouched = hasFlag(1 << p);
            views[p].setVisible(hasTouched);
            boardRows[p].setVisible(hasTouched);
            infos.setVisible(hasTouched);
            gameOverLabel.setVisible(!hasTouched);

            // Position infos over the other board
            if (hasTouched) {
                Actor opposing = views[1 - p];
                // act(0) applies pending actions so the centre read next is current.
                act(0);
                float destX = opposing.getX(Align.center), destY = opposing.getY(Align.center);
                Vector2 v2 = tmpVector;
                shadowRoot.localToAscendantCoordinates(this, v2.set(destX, destY));
                infos.setPosition(v2.x, v2.y, Align.center);

                // Maps the opposing view's opposite corners into widget coordinates; their
                // difference sizes the info table to cover that board, including any scale.
                opposing.localToAscendantCoordinates(this, v2.set(opposing.getWidth(), opposing.getHeight()));
                destX = v2.x;
                destY = v2.y;
                opposing.localToAscendantCoordinates(this, v2.set(0, 0));
                infos.setSize(destX - v2.x, destY - v2.y);
            }

        } else {
            // With no seat placing, neither the info table nor the overlay label shows.
            infos.setVisible(false);
            gameOverLabel.setVisible(false);
        }

        if (boardVisible) {
            for (int p = 0; p < 2; p++) {
                // Board fading, if needed
                final boolean fastBattle = (1 << p != g.stage);
                views[p].clearActions();
                views[p].grid.clearActions();
                views[p].grid.addAction(Actions.alpha(fastBattle ? 1f : 0.2f, .5f, Interpolation.fade));
                views[1 - p].overlay.clearActions();
                views[1 - p].overlay.addAction(Actions.alpha(fastBattle ? 1f : 0.2f, .5f, Interpolation.fade));
                boardRows[p].clearActions();
                boardRows[p].addAction(Actions.alpha(fastBattle ? 1f : 0.3f, .5f, Interpolation.fade));
            }
        } else {
            // Hidden boards drop any fade and return to white at scale 1, so they show at full
            // strength next time.
            for (int p = 0; p < 2; p++) {
                views[p].clearActions();
                views[p].setScale(1);
                views[p].grid.clearActions();
                views[p].grid.setColor(Color.WHITE);
                views[p].overlay.clearActions();
                views[p].overlay.setColor(Color.WHITE);
                boardRows[p].clearActions();
                boardRows[p].setColor(Color.WHITE);
                boardRows[p].setScale(1);
            }
        }
        for (int p = 0; p < 2; p++) {
            views[p].overlay.setOrigin(Align.center);
        }

        // Update pawn state
        for (int i = 0; i < 40; i++) {
            final ChainNode pawn = g.firstLayer.getItem(i);
            if (BattleshipState.isSentinel(g.firstLayer.slotOf(pawn.index)))
                continue;
            final PawnActor pawnActor = (PawnActor) pawn.payload;
            // Here a ship shows when hit, or when its own seat's flag bit is set and the other's
            // is not. The shift reads 1 << (1 - p), since subtraction binds tighter.
            if (boardVisible && !g.hasStage()) {
                final boolean hit = g.isHit(pawn);
                final Color color = hit ? shotColor : Color.WHITE;
                final int p = pawn.slot < 40 ? BattleshipState.seatOfShip(pawn.slot) : pawn.slot - 40;
                pawnActor.setVisible(hit || hasFlag(1 << p) && !hasFlag(1 << 1 - p));
                pawnActor.setBaseColor(color);
                // Keeps ships behind the pegs in the same row group.
                pawnActor.toBack();
            } else {
                pawnActor.setBaseColor(g.isHit(pawn) ? shotColor : Color.WHITE);
                pawnActor.setVisible(true);
            }
        }
    }

    @Override
    public final void setZoomMode(int i, boolean zoom, boolean changeRequested) {
        final BattleshipState g = (BattleshipState) world;
        // The move list is rebuilt before checking it, and moves not in it are ignored.
        g.updateMoves();
        if (!g.moves.contains(i))
            return;

        // Choosing the last fired move again clears selectedShip and leaves the rest to the
        // superclass.
        if (selectedShip == i) {
            selectedShip = -1;
            super.setZoomMode(i, zoom, changeRequested);
        } else if (g.moveCodec.isActive(i)) {
            final ChainNode s = g.moveCodec.getPawn(i);
            // An active move with a peg fires a missile without calling the superclass; a null
            // pawn or a ship goes to the superclass.
            if (s != null && (s.slot == BattleshipState.PEG_TYPES[0] || s.slot == BattleshipState.PEG_TYPES[1]))
                fireMissile(i, zoom);
            else {
                super.setZoomMode(i, zoom, changeRequested);
                selectedShip = -1;
            }
        } else {
            super.setZoomMode(i, zoom, changeRequested);
            selectedShip = -1;
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        positioner.dispose();
        ((BattleshipState) world).firstLayer.removeListener(this);
    }

    @Override
    public final void onPawnEvent(ChainNode pawn, int sx, int sy, Object data) {
        BattleshipState g = (BattleshipState) world;
        // from is the slot of sx and to is the slot the pawn holds now, so they differ only when
        // the pawn changed slot.
        int from = g.firstLayer.slotOf(sx);
        int to = g.firstLayer.slotOf(pawn.index);

        if (pawn.slot < 40) {
            // Ships animation
            Actor actor = (Actor) pawn.payload;
            actor.clearActions();
            final float newRotation = ((BoardHitTester) hitTester).getPawnRotation(pawn);
            // Lowers the current angle by 360 until it is not above the target, so rotateTo always
            // turns upward: 350 toward 90 becomes -10 to 90, a 100-degree turn.
            while (newRotation < actor.getRotation()) {
                actor.setRotation(actor.getRotation() - 360f);
            }
            actor.addAction(Actions.rotateTo(newRotation, 0.5f, Interpolation.pow2Out));

            // Play once
            if (from != to && renderCount == 0) {
                soundManager.playSound(startSound);
                renderCount = 1;
            }
        } else if (from != to) {
            // Pegs
            if (g.hasShipAt(to)) {
                final int dest = to;
                final ChainNode target = g.getShipAt(dest);
                if (g.isHit(target)) {
                    // Explosions run along the ship, starting at its own cell
                    final int shipCell = g.firstLayer.slotOf(target.index);
                    // Column is the cell number mod 10; target.count indexes DIRECTIONS for the
                    // step between cells.
                    final int shipXPos = shipCell % 10;
                    final int shipYPos = BattleshipState.rowOf(shipCell);
                    final int shipRad = target.count;
                    final int player = BattleshipState.getCellPlayer(shipCell);
                    final int shipSize = BattleshipState.lengthOf(target.slot);
                    final PawnActor pawnActor = (PawnActor) target.payload;
                    pawnActor.clearActions();

                    // Fade out fade in
                    if (pawnActor.isVisible()) {
                        // The fade lasts 0.25 s per ship cell, matching the explosion delays
                        // below: a length-4 ship fades for 1 s.
                        float duration = shipSize * .25f;
                        pawnActor.addAction(Actions.color(shotColor, duration));
                        pawnActor.addAction(Actions.sequence(Actions.fadeOut(duration), Actions.fadeIn(.5f)));
                    } else {
                        // Pre-reveal
                        pawnActor.setColor(shotColor);
                        pawnActor.getColor().a = 0;
                        pawnActor.addAction(Actions.delay(shipSize * .25f, Actions.fadeIn(.5f)));
                    }
                    pawnActor.setVisible(true);
                    // Explosions
                    for (int i = 0, x = shipXPos, y = shipYPos; i < shipSize; i++) {
                        // Each step builds the cell index from the seat, row and column, then
                        // moves one cell along the ship's direction.
                        final int index = player * BattleshipState.CELLS + y * BattleshipState.SIZE + x;
                        spawnSmoke(10 * i, 4, index);
                        pawnActor.addAction(Actions.delay(i * .25f, soundManager.createSoundAction(hitSound)));
                        x += BattleshipState.DIRECTIONS[shipRad][0];
                        y += BattleshipState.DIRECTIONS[shipRad][1];
                    }
                } else {
                    // Single smoke at scale 3 with no delay.
                    spawnSmoke(0, 3, dest);
                    if (renderCount == 0) {
                        soundManager.playSound(hitSound);
                        renderCount = 1;
                    }
                }
            } else if (renderCount == 0) {
                soundManager.playSound(missSound);
                renderCount = 1;
            }
        }
        // Row colours follow every event, ships and pegs alike.
        refreshCellColors();
    }

    @Override
    public final void computeBounds(Rectangle rect) {
        rect.set(hitTester.getBoundsRect());
    }

    @Override
    public final void layout() {
        // stop runs after every layout, so placement and visibility follow the new size.
        super.layout();
        stop();
    }

    @Override
    public final void invalidateLayout() {
        super.invalidateLayout();
        refreshCellColors();
    }

    @Override
    public final boolean canDropPiece(final ChainNode p) {
        // Drops are refused while the game is placing, whatever the superclass allows.
        return !((BattleshipState) world).isPlacing() && super.canDropPiece(p);
    }

    @Override
    public final void placePieceActor(final ChainNode pawn) {
        super.placePieceActor(pawn);
        if (pawn.slot < 40) {
            // Ships snap to their rotation here; onPawnEvent animates the same rotation instead.
            float rot = ((BoardHitTester) hitTester).getPawnRotation(pawn);
            ((Actor) pawn.payload).setRotation(rot);
        }
    }

    /**
     * Adds a 128-unit smoke actor at the cell's point, scaled by scale, started at a random angle
     * and drifting up to 10 degrees over 2 s; the delay goes to the actor. It asks for a frame
     * since rendering is not continuous.
     */
    public final void spawnSmoke(float delay, float scale, final int index) {
        ViewPaneAccess layout = positioner.policy;
        final Vector2 v2 = tmpVector;
        layout.fetchPoint(index, 0, v2);
        final ScrollingFrameImage skullActor = new ScrollingFrameImage(this, delay);
        skullActor.addAction(Actions.rotateBy(MathUtils.random(-10f, 10f), 2f));
        skullActor.setScale(scale);
        skullActor.setSize(128, 128);
        skullActor.setOrigin(Align.center);
        skullActor.setRotation(MathUtils.random(360f));
        skullActor.setPosition(v2.x, v2.y);
        shadowRoot.addActor(skullActor);
        Gdx.graphics.requestRendering();
    }

    public final Color hitColor = new Color(0xff6666ff);
    public final Color shotColor = new Color(1.0f, 0.8f, 0.8f, 0.75f);
    public final Color missColor = new Color(1.0f, 0.6f, 0.6f, 0.85f);
    /**
     * Scratch vector overwritten by fireMissile, stop and spawnSmoke, so its value only holds
     * within one call.
     */
    public final Vector2 tmpVector = new Vector2();
}
