package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game2.MaskedSolidImage;
import app.game2.TileSpriteFactory;
import app.games.GameSession;
import app.games.MahjongGame;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import org.welvidex.bgl.ui.widgets.BoardWidget;
import org.welvidex.bgl.ui.widgets.DiceRollerListener;
import org.welvidex.bgl.ui.widgets.PawnActor;
import org.welvidex.bgl.ui.widgets.PinchZoomListener;
import org.welvidex.bgl.ui.widgets.PooledBatchGroup;
import org.welvidex.bgl.ui.widgets.SpriteActor;
import org.welvidex.bgl.ui.widgets.ViewPaneLimits;
import coordinator.OrderComparator;
import util.TypeCast;

public final class MahjongGameBoard extends BoardWidget {

  public final DiceRollerListener model;
  public static final int ZPASS_INDEX = 0;
  public SpriteActor focusedTile;
  public int lastTurn;
  public final Color highlightColor = Color.GREEN;
  public final AssetRequest matchSound;
  public boolean highlightOn = false;

  public MahjongGameBoard(MahjongGame game, SoundManager soundManager, TileSpriteFactory model, AssetRequest matchSound,
                      AssetRequest boardSound) {
    super(game, soundManager, boardSound);
    this.model = model;
    this.matchSound = matchSound;

    PooledBatchGroup group = new PooledBatchGroup(model.atlas, MaskedSolidImage.DEFAULT, 12000, null, 2);
    OrderComparator comparator = TileSpriteFactory.Z_ORDER;
    // Every sort mode uses the tile z-order
    switch (group.sortMode) {
      case 0:
        group.comparator = comparator;
        break;
      case 1:
        group.comparator = comparator;
        break;
      default:
        group.comparator = comparator;
        break;
    }
    group.setName("Mahjong tile group (z pass)");
    boardGroup = group;

    initBoard();
    dragDrop.setNodes(game.graph.nodes);

    fitter.maxScale = 1;
    fitter.dirty = true;
    new PinchZoomListener().attach(boardGroup, fitter);
  }

  @Override
  public final void act(float delta) {
    super.act(delta);
    // Relayouts once per change of currentIndex, because invalidateLayout stores the new value in
    // lastTurn.
    if (((TileSpriteFactory) model).currentIndex() != lastTurn) {
      invalidateLayout();
    }
    // Reapplied every frame so the focused tile keeps highlightColor whatever else changed its
    // color.
    if (focusedTile != null) {
      focusedTile.setBaseColor(highlightColor);
    }

    // The preference defaults to true; toggling it forces a relayout.
    boolean newHighlight = ((GameSession) ((MahjongGame) world).spec.game).preferences().getBoolean("highlight", true);
    if (newHighlight != highlightOn) {
      highlightOn = newHighlight;
      invalidateLayout();
    }
  }

  @Override
  public final void invalidateLayout() {
    lastTurn = ((TileSpriteFactory) model).currentIndex();
    super.invalidateLayout();
  }

  @Override
  public final void stop() {
    super.stop();
    MahjongGame game = (MahjongGame) world;
    // All 144 tiles
    if (((GameSession) game.spec.game).preferences().getBoolean("highlight", true)) {
      // Assumes the graph holds nodes 0 to 143.
      for (int i = 0; i < 144; ++i) {
        ChainNode n = game.graph.getNode(i);
        ((SpriteActor) n.actor).setBaseColor(tileColor(n));
      }
    } else
      for (int i = 0; i < 144; ++i)
        ((SpriteActor) game.graph.getNode(i).actor).setBaseColor(Color.WHITE);

    // Runs after the reset loop, which would otherwise overwrite the focus color.
    if (focusedTile != null) {
      focusedTile.setBaseColor(highlightColor);
    }
  }

  @Override
  public final ViewPaneLimits createBoardView() {
    return new BoardLayout4(this);
  }

  @Override
  public final PawnActor createPawnActor(ChainNode node) {
    SpriteActor sa = new SpriteActor(model, node);
    sa.sizing = true;
    return sa;
  }

  @Override
  public final void selectPawn(ChainNode node, int playerIndex) {
    SpriteActor cell = (SpriteActor) node.actor;

    if (cell != null) {
      MahjongGame gameState = (MahjongGame) this.state;
      int position = gameState.graph.getPosition(cell.card.index);
      // Clicks on off-board tiles are ignored and leave the focus unchanged.
      if (MahjongGame.isOffBoard(position))
        return; // Node is not on board.
    }
    // The old focus gets its normal scale and color back whatever happens next.
    if (focusedTile != null) {
      focusedTile.clearActions();
      focusedTile.setScale(1);
      focusedTile.setBaseColor(tileColor(focusedTile.card));
    }
    if (cell == focusedTile) {
      // Unselected the currently selected tile
      focusedTile = null;
      return;
    }
    // Two tiles can pair only when xpToLevel of their ids match. If state.changed holds no such
    // move, the new tile just takes the focus, without a pulse.
    if (focusedTile != null && cell != null && TypeCast.xpToLevel(focusedTile.card.id) == TypeCast.xpToLevel(cell.card.id)) {

      // Match Cell 1 <-> Cell 2
      MahjongGame state = (MahjongGame) this.state;
      state.flush();
      int clickIndex1 = this.focusedTile.card.id;
      int clickIndex2 = cell.card.id;
      for (int i = 0; i < state.changed.size; i++) {
        int code = state.changed.get(i);
        // A code matches when its values 0 and 2 hold the two tile ids, in either order.
        if ((state.pairFinder.getValue(code, 0) == clickIndex1 && state.pairFinder.getValue(code, 2) == clickIndex2)
            || (state.pairFinder.getValue(code, 2) == clickIndex1 && state.pairFinder.getValue(code, 0) == clickIndex2)
        ) {
          // Cleared first so act no longer tints either matched tile.
          focusedTile = null;
          setZoomMode(state.changed.get(i), true, false);

          PawnActor cell1 = (PawnActor) state.graph.getNode(clickIndex1).actor;
          PawnActor cell2 = (PawnActor) state.graph.getNode(clickIndex2).actor;
          Vector2 src1 = new Vector2(cell1.getX(), cell1.getY()),
              src2 = new Vector2(cell2.getX(), cell2.getY()),
              dest = new Vector2((src1.x + src2.x) * .5f, (src1.y + src2.y) * .5f);

          // Sides are 1 or 2; xor 3 swaps them. Side 1 bends the curve to the left, side 2 to the right.
          int expectedSide;
          if (src1.x < src2.x)
            expectedSide = 1;
          else
            expectedSide = 2;
          // Example: tile 1 left of tile 2 gives expectedSide 1. If value 1 of the code is 1,
          // side1 flips to 2 and the control point sits 200 units right of tile 1.
          int side1 = state.pairFinder.getValue(code, 1) == expectedSide ? expectedSide ^ 3 : expectedSide;
          // Both tiles travel along quadratic curves to their midpoint dest. Each control point is
          // halfway in y and 200 units to one side.
          Bezier curveSource1 = new Bezier<>(
              src1,
              new Vector2(src1.x + (side1 == 1 ? -200 : 200), (src1.y + dest.y) * .5f),
              dest);

          if (src1.x < src2.x)
            expectedSide = 2;
          else
            expectedSide = 1;
          int side2 = state.pairFinder.getValue(code, 3) == expectedSide ? expectedSide ^ 3 : expectedSide;
          Bezier curveSource2 = new Bezier<>(
              src2,
              new Vector2(src2.x + (side2 == 1 ? -200 : 200), (src2.y + dest.y) * .5f),
              dest);

          soundManager.play(matchSound);
          cell1.baseZ = 1;
          cell2.baseZ = 1;
          cell1.getTimeLine().add(.0f, 8, Actions.scaleTo(3, 3, 0.5f));
          cell2.getTimeLine().add(.0f, 8, Actions.scaleTo(3, 3, 0.5f));
          cell1.moveAlongPath(0, curveSource1, 0.5f);
          cell2.moveAlongPath(0, curveSource2, 0.5f);
          return;
        }
      }
    } else {
      // No pair is possible, or cell is null, so the old tile pulses before losing the focus.
      if (focusedTile != null)
        focusedTile.playPulse();
    }

    // Focus the new tile: cell
    // (or unselect)
    focusedTile = cell;

    if (focusedTile != null) {
      // A tile whose freeSides is 3 goes to lockPawn without the highlight but stays focused.
      if (((MahjongGame) world).freeSides(focusedTile.card) == 3) {
        lockPawn(focusedTile.card);
      } else {
        focusedTile.clearActions();
        focusedTile.setBaseColor(highlightColor);
        focusedTile.setScale(1);
      }
    }
  }

  /**
   * Color.LIGHT_GRAY marks on-board tiles whose freeSides is 3, and only while the highlight preference is
   * on. Every other tile gets Color.WHITE.
   */
  public final Color tileColor(ChainNode node) {
    MahjongGame state = (MahjongGame) this.state;
    if (!((GameSession) state.spec.game).preferences().getBoolean("highlight", true))
      return Color.WHITE;


    int pos = state.graph.getPosition(node.index);
    return !MahjongGame.isOffBoard(pos) && state.freeSides(node) == 3
        ? Color.LIGHT_GRAY
        : Color.WHITE;
  }
}
