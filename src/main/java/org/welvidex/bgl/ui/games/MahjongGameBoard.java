/*
 * Draws and drives a mahjong solitaire board on top of BoardWidget. The constructor puts the tiles
 * in a pooled batch group sorted by tile order and adds pinch zoom. act lays the board out again
 * when the model's current index or the highlight preference changes. selectPawn handles taps: a
 * tap focuses a tile, and a tap on a second tile of the same level looks in changed for the
 * matching pair move and plays it, flying both tiles along curves to their midpoint. tileColor and
 * stop keep the tile tints in step with the highlight preference.
 */
package org.welvidex.bgl.ui.games;

import app.core4.AssetRequest;
import app.core4.SoundManager;
import app.game.ChainNode;
import app.game2.MaskedSolidImage;
import app.game2.TileSpriteFactory;
import app.games.GameMath;
import app.games.MahjongBoard;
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import java.util.Comparator;

public final class MahjongGameBoard extends BoardWidget {

  public final DiceRollerListener model;
  public static final int ZPASS_INDEX = 0;
  public SpriteActor focusedTile;
  public int lastTurn;
  public final Color highlightColor = Color.GREEN;
  public final AssetRequest matchSound;
  public boolean highlightOn = false;

  public MahjongGameBoard(MahjongBoard game, SoundManager soundManager, TileSpriteFactory model, AssetRequest matchSound,
                      AssetRequest boardSound) {
    super(game, soundManager, boardSound);
    this.model = model;
    this.matchSound = matchSound;

    PooledBatchGroup group = new PooledBatchGroup(model.batchPool, MaskedSolidImage.VERTEX_ATTRIBUTES, 12000, null, 2);
    Comparator<Actor> comparator = TileSpriteFactory.orderComparator;
    // Every sort mode uses the tile z-order
    switch (group.mode) {
      case 0:
        group.childComparator = comparator;
        break;
      case 1:
        group.childComparator = comparator;
        break;
      default:
        group.childComparator = comparator;
        break;
    }
    group.setName("Mahjong tile group (z pass)");
    boardGroup = group;

    initBoard();
    dragDrop.clearListeners(game.firstLayer.items);

    layout.maxScale = 1;
    layout.dirty = true;
    // The pinch zoom listener works on boardGroup and on the layout limits set just above.
    new PinchZoomListener().attach(boardGroup, layout);
  }

  @Override
  public final void act(float delta) {
    super.act(delta);
    // lastTurn is updated inside invalidateLayout, so this check triggers once for each change of
    // the model's current index.
    if (((TileSpriteFactory) model).currentIndex() != lastTurn) {
      invalidateLayout();
    }
    // The focused tile is given highlightColor on every frame, after super.act has run.
    if (focusedTile != null) {
      focusedTile.setBaseColor(highlightColor);
    }

    // The preference is read on every frame, defaulting to true; a change flips highlightOn and
    // lays the board out once.
    boolean newHighlight = ((MahjongBoard) world).spec.game.getPreferences().getBoolean("highlight", true);
    if (newHighlight != highlightOn) {
      highlightOn = newHighlight;
      invalidateLayout();
    }
  }

  @Override
  public final void invalidateLayout() {
    // Recording the index here means that every layout, whatever triggers it, satisfies the check
    // in act.
    lastTurn = ((TileSpriteFactory) model).currentIndex();
    super.invalidateLayout();
  }

  @Override
  public final void stop() {
    // After super.stop, every tile's tint is reset: with the highlight preference on, each tile
    // gets tileColor; otherwise each gets plain white.
    super.stop();
    MahjongBoard game = (MahjongBoard) world;
    // All 144 tiles
    if (game.spec.game.getPreferences().getBoolean("highlight", true)) {
      for (int i = 0; i < 144; ++i) {
        ChainNode n = game.firstLayer.getItem(i);
        ((SpriteActor) n.payload).setBaseColor(tileColor(n));
      }
    } else
      for (int i = 0; i < 144; ++i)
        ((SpriteActor) game.firstLayer.getItem(i).payload).setBaseColor(Color.WHITE);

    // The focused tile is painted last, so the reset loop above does not leave it white or grey.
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
    // node.payload may be null; a null cell skips the off-board check and ends with the focus
    // cleared.
    SpriteActor cell = (SpriteActor) node.payload;

    if (cell != null) {
      MahjongBoard gameState = (MahjongBoard) this.state;
      int position = gameState.firstLayer.slotOf(cell.card.index);
      // Taps on tiles whose slot is off the board are ignored before any change to the focus.
      if (MahjongBoard.isOffBoard(position))
        return; // Node is not on board.
    }
    // The old focus goes back to scale 1 and its normal tint first, so every path below starts
    // from an unmarked tile.
    if (focusedTile != null) {
      focusedTile.clearActions();
      focusedTile.setScale(1);
      focusedTile.setBaseColor(tileColor(focusedTile.card));
    }
    // A second tap on the focused tile, or a null tap with nothing focused, leaves nothing
    // focused.
    if (cell == focusedTile) {
      // Unselected the currently selected tile
      focusedTile = null;
      return;
    }
    // Two tiles can match only when GameMath.xpToLevel maps their card values to the same level;
    // the pair move must still be found in changed.
    if (focusedTile != null && cell != null && GameMath.xpToLevel(focusedTile.card.value) == GameMath.xpToLevel(cell.card.value)) {

      // Match Cell 1 <-> Cell 2
      MahjongBoard state = (MahjongBoard) this.state;
      state.flush();
      int clickIndex1 = this.focusedTile.card.value;
      int clickIndex2 = cell.card.value;
      // A pair code holds the two card values in fields 0 and 2 and their sides in fields 1 and 3;
      // the two taps are accepted in either order.
      for (int i = 0; i < state.changed.size; i++) {
        int code = state.changed.get(i);
        if ((state.pairFinder.extract(code, 0) == clickIndex1 && state.pairFinder.extract(code, 2) == clickIndex2)
            || (state.pairFinder.extract(code, 2) == clickIndex1 && state.pairFinder.extract(code, 0) == clickIndex2)
        ) {
          focusedTile = null;
          setZoomMode(state.changed.get(i), true, false);

          PawnActor cell1 = (PawnActor) state.firstLayer.getItem(clickIndex1).payload;
          PawnActor cell2 = (PawnActor) state.firstLayer.getItem(clickIndex2).payload;
          // dest is the midpoint of the two tiles; for example, tiles at x 100 and x 300 give dest
          // x 200.
          Vector2 src1 = new Vector2(cell1.getX(), cell1.getY()),
              src2 = new Vector2(cell2.getX(), cell2.getY()),
              dest = new Vector2((src1.x + src2.x) * .5f, (src1.y + src2.y) * .5f);

          // Sides are 1 or 2; xor 3 swaps them. Side 1 bends the curve to the left, side 2 to the right.
          int expectedSide;
          if (src1.x < src2.x)
            expectedSide = 1;
          else
            expectedSide = 2;
          // If the stored side equals the expected one, the other side is used. Example: src1 left
          // of src2 gives expected side 1; a stored 1 yields 1 ^ 3 = 2, so the control point sits
          // 200 to the right.
          int side1 = state.pairFinder.extract(code, 1) == expectedSide ? expectedSide ^ 3 : expectedSide;
          Bezier curveSource1 = new Bezier<>(
              src1,
              new Vector2(src1.x + (side1 == 1 ? -200 : 200), (src1.y + dest.y) * .5f),
              dest);

          if (src1.x < src2.x)
            expectedSide = 2;
          else
            expectedSide = 1;
          // The second tile mirrors the rule with field 3; its expected side is 2 when src1 lies
          // left of src2.
          int side2 = state.pairFinder.extract(code, 3) == expectedSide ? expectedSide ^ 3 : expectedSide;
          Bezier curveSource2 = new Bezier<>(
              src2,
              new Vector2(src2.x + (side2 == 1 ? -200 : 200), (src2.y + dest.y) * .5f),
              dest);

          soundManager.playSound(matchSound);
          // Both tiles get baseZ 1, grow to scale 3 and travel along their curves over 0.5
          // seconds.
          cell1.baseZ = 1;
          cell2.baseZ = 1;
          cell1.getTimeLine().add(.0f, 8, Actions.scaleTo(3, 3, 0.5f));
          cell2.getTimeLine().add(.0f, 8, Actions.scaleTo(3, 3, 0.5f));
          cell1.moveAlongPath(0, curveSource1, 0.5f);
          cell2.moveAlongPath(0, curveSource2, 0.5f);
          // The focus was cleared before setZoomMode, so a played pair leaves nothing focused.
          return;
        }
      }
    } else {
      // Only a tile of a different level makes the old focus pulse; a same-level tile with no pair
      // move in changed falls through without a pulse.
      if (focusedTile != null)
        focusedTile.playPulse();
    }

    // Focus the new tile: cell
    // (or unselect)
    focusedTile = cell;

    if (focusedTile != null) {
      // A tile with three free sides pulses; any other gets the steady highlight colour at scale
      // 1.
      if (((MahjongBoard) world).freeSides(focusedTile.card) == 3) {
        focusedTile.playPulse();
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
    MahjongBoard state = (MahjongBoard) this.state;
    if (!state.spec.game.getPreferences().getBoolean("highlight", true))
      return Color.WHITE;


    // An off-board tile stays white even when freeSides would return 3.
    int pos = state.firstLayer.slotOf(node.index);
    return !MahjongBoard.isOffBoard(pos) && state.freeSides(node) == 3
        ? Color.LIGHT_GRAY
        : Color.WHITE;
  }
}
