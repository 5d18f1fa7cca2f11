package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game.ChainNode;
import app.games.BattleshipState;
import app.games.ConnectFourGame;
import app.games.GridGame;
import app.games.LudoGame2;
import app.games.PawnGame;
import app.games.PyramidGame2;
import app.games.PyramidGame3;
import app.games.VariantBoardGame;
import app.games.YahtzeeLogic;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.fpack.games.GameScreen;

/**
 * Dice, grid and race games opened from the menu (BoardTouchTest.open) and played by touch: a fling on the dice
 * roller throws the physics dice and the resting faces are played, a tap on a score cell, a drop target, a line or a
 * target cell plays that move in the logic.
 */
@RunWith(RobolectricTestRunner.class)
public class DiceBoardsTest {
   final BoardTouchTest t = new BoardTouchTest();

   @Test
   public void yahtzeeRollsByFlingScoresTheTappedLineAndTheComputerThrowsItsOwn() throws Exception {
      GameScreen screen = start("yahtzee", "tap:2");
      YahtzeeBoard board = (YahtzeeBoard) screen.gameWidget;
      YahtzeeLogic game = (YahtzeeLogic) board.world;
      assertEquals(0, game.diceState.values[0]);
      fling(screen, board.diceBoard);
      waitFor(() -> game.diceState.values[0] == 1);
      for (int i = 0; i < 5; i++) {
         assertEquals(board.diceBoard.getDiceValue(i), game.diceValue(i));
      }
      // a free line of the guest's row in the score table
      Actor cell = null;
      int line = -1;
      for (Actor a : board.sideRight.getChildren()) {
         for (EventListener l : a.getListeners()) {
            if (cell == null && l instanceof ScoreCellClickListener && ((ScoreCellClickListener) l).row == 0) {
               line = board.sideRight.rowOrder[((ScoreCellClickListener) l).slot];
               cell = a;
            }
         }
      }
      assertNotNull(cell);
      assertEquals(-1, game.scoreLine(0, line));
      t.tap(screen, cell);
      assertNotEquals(-1, game.scoreLine(0, line));
      // the computer throws its own dice, scores a line and hands the turn back
      assertEquals(2, game.activeMask);
      assertEquals(0, game.diceState.values[0]);
      waitFor(() -> game.diceState.values[0] == 1);
      waitFor(() -> game.activeMask == 1);
   }

   @Test
   public void zanzibarStopsAfterOneRollAndTheComputerThrowsItsOwn() throws Exception {
      GameScreen screen = start("zanzibar", "tap:2");
      ZanzibarWidget board = (ZanzibarWidget) screen.gameWidget;
      PyramidGame2 game = board.world;
      assertEquals(1, game.activeMask);
      fling(screen, board.diceGroup);
      // a swipe that starts on a waiting die drags it along instead of throwing it: swipe again
      if (!board.diceGroup.hasActiveDice()) {
         fling(screen, board.diceGroup);
      }
      // after one roll the stop button shows and plays its action
      waitFor(() -> board.playerMarkerOne.isVisible());
      t.tap(screen, board.playerMarkerOne);
      assertEquals(2, game.activeMask);
      // the computer throws its own dice and plays their faces
      assertEquals(0, game.getCardField(1, 0));
      waitFor(() -> game.getCardField(1, 0) != 0);
   }

   @Test
   public void connectFourDropsAChipInTheTouchedColumn() throws Exception {
      GameScreen screen = start("connect.four");
      RotatingWheelActor board = (RotatingWheelActor) screen.gameWidget;
      ConnectFourGame game = (ConnectFourGame) board.world;
      assertEquals(7, board.shadowActors.size);
      Actor target = board.shadowActors.get(3);
      int move = moveOf(target);
      ChainNode chip = game.slotView.getPawn(move);
      t.tap(screen, target);
      assertEquals(game.slotView.getTarget(move), game.firstLayer.slotOf(chip.index));
      assertEquals(2, game.activeMask);
   }

   @Test
   public void squaresDrawsTheTouchedLine() throws Exception {
      GameScreen screen = start("squares");
      AbstractPuzzleBoard board = (AbstractPuzzleBoard) screen.gameWidget;
      GridGame game = (GridGame) board.world;
      assertEquals(-1, game.getCellLower(0, 0));
      // the line between the first two points of the first row
      Vector2 v = screen.stage.stageToScreenCoordinates(board.boardGroup.localToStageCoordinates(new Vector2(128, 96)));
      t.p.touch(v.x, v.y, v.x, v.y);
      t.p.frames(10);
      assertEquals(0, game.getCellLower(0, 0));
   }

   @Test
   public void battleshipEndsPlacingByTouchAndFiresAtTheTouchedCell() throws Exception {
      GameScreen screen = start("battleship");
      BattleshipBoardWidget board = (BattleshipBoardWidget) screen.gameWidget;
      BattleshipState game = (BattleshipState) board.world;
      // placing: the guest's fleet and the done button show
      assertTrue(game.isPlacing());
      assertTrue(board.infoTable.isVisible());
      Actor done = null;
      for (Actor a : board.infoTable.getChildren()) {
         for (EventListener l : a.getListeners()) {
            if (l instanceof CaptureClickListener) {
               done = a;
            }
         }
      }
      t.tap(screen, done);
      t.p.frames(30);
      assertEquals(0, game.placingSeats());
      // firing: every cell of the computer's waters is a target
      assertEquals(BattleshipState.CELLS, board.shadowActors.size);
      Actor target = board.shadowActors.first();
      int cell = game.moveCodec.getTarget(moveOf(target));
      assertTrue(!game.isFired(cell));
      t.tap(screen, target);
      waitFor(() -> game.isFired(cell));
   }

   @Test
   public void battleshipPointLeftOfTheWatersIsNoCell() throws Exception {
      GameScreen screen = start("battleship");
      BattleshipBoardWidget board = (BattleshipBoardWidget) screen.gameWidget;
      // the middle of the 128 wide margin left of column 0, on a row of the first waters
      BoardView view = ((BoardHitTester) board.hitTester).views[0];
      Vector2 at = view.localToStageCoordinates(new Vector2(64, 704));
      assertEquals(-1, board.pickShadowIndex(at.x, at.y));
   }

   @Test
   public void battleshipLayoutAreaHoldsTheWidthOfAnUprightBoard() throws Exception {
      GameScreen screen = start("battleship");
      BattleshipBoardWidget board = (BattleshipBoardWidget) screen.gameWidget;
      BoardHitTester hits = (BoardHitTester) board.hitTester;
      // the guest's board stands upright; on the portrait screen the area is as wide as the widest board
      BoardView view = hits.views[0];
      assertEquals(0, view.getRotation(), 0);
      assertEquals(view.getWidth(), hits.bounds.width, 0.01f);
   }

   @Test
   public void battleshipShipColumnFillsFromTheBottomRow() throws Exception {
      GameScreen screen = start("battleship");
      BattleshipBoardWidget board = (BattleshipBoardWidget) screen.gameWidget;
      // under the name the eight row images hold the fleet's ships from the bottom up
      BoardView view = ((BoardHitTester) board.hitTester).views[0];
      assertNotNull(((Image) view.rowsTable.getChildren().peek()).getDrawable());
   }

   @Test
   public void snakesAndLaddersRollsByFlingAndMovesByTap() throws Exception {
      GameScreen screen = start("snakes.n.ladders");
      SnakeNLaddersScreen board = (SnakeNLaddersScreen) screen.gameWidget;
      PyramidGame3 game = (PyramidGame3) board.world;
      int revision = game.revision;
      fling(screen, DiceBoardsTest.roller(board));
      waitFor(() -> board.shadowActors.size > 0);
      assertNotEquals(revision, game.revision);
      // the guest's pawn steps to the square the shadow marks (a ladder or snake then carries it on)
      Actor target = board.shadowActors.first();
      waitFor(() -> screen.stage.hit(centre(target).x, centre(target).y, true) == target);
      ChainNode pawn = game.slotView.getPawn(game.mapIndex(moveOf(target)));
      int square = game.firstLayer.slotOf(pawn.index);
      t.tap(screen, target);
      assertNotEquals(square, game.firstLayer.slotOf(pawn.index));
   }

   @Test
   public void ludoRollsByFlingAndMovesTheTappedPawnAfterASix() throws Exception {
      GameScreen screen = start("ludo");
      LudoBoardView board = (LudoBoardView) screen.gameWidget;
      LudoGame2 game = (LudoGame2) board.world;
      // a six lets the guest's pawn out of its base onto the track
      ChainNode pawn = game.firstLayer.getItem(0);
      int slot = game.firstLayer.slotOf(pawn.index);
      roll(screen, board, 6);
      touchPawn(screen, (Actor) pawn.payload);
      assertNotEquals(slot, game.firstLayer.slotOf(pawn.index));
   }

   @Test
   public void ludoComputersPawnTouchedIsNotPlayed() throws Exception {
      GameScreen screen = start("ludo");
      LudoBoardView board = (LudoBoardView) screen.gameWidget;
      LudoGame2 game = (LudoGame2) board.world;
      roll(screen, board, 6);
      // the computer's pawn set on the cell a six takes the guest's pawns to: their moves send it home, it has none
      ChainNode pawn = game.firstLayer.findItem(1 << 3);
      game.firstLayer.move(pawn, game.specialTargets[0]);
      game.setDirty(true);
      t.p.frames(60);
      int revision = game.revision;
      touchPawn(screen, (Actor) pawn.payload);
      assertEquals(revision, game.revision);
   }

   @Test
   public void horsesMovesTheTappedPawnAndTheComputerPlaysItsTurn() throws Exception {
      GameScreen screen = start("horses");
      TrackBoardScreen board = (TrackBoardScreen) screen.gameWidget;
      PawnGame game = (PawnGame) board.world;
      // a six lets the guest's pawn out of its base, a one moves it on and passes the turn
      ChainNode pawn = game.firstLayer.getItem(0);
      for (int face : new int[] {6, 1}) {
         int slot = game.firstLayer.slotOf(pawn.index);
         roll(screen, board, face);
         t.tap(screen, (Actor) pawn.payload);
         assertNotEquals(slot, game.firstLayer.slotOf(pawn.index));
      }
      // the computer rolls, plays and hands the turn back
      assertEquals(2, game.activeMask);
      int revision = game.revision;
      waitFor(() -> game.activeMask == 1);
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void shutTheBoxShutsTheTouchedTiles() throws Exception {
      GameScreen screen = start("shut.the.box");
      ShutTheBoxScreen board = (ShutTheBoxScreen) screen.gameWidget;
      VariantBoardGame game = (VariantBoardGame) board.world;
      assertEquals(0, game.counts.values[3]);
      fling(screen, board.diceRoller);
      waitFor(() -> game.cellValue(0) > 0 && game.cellValue(1) > 0);
      // the dice's sum in at most two tiles (9, then the rest), each tap shuts its tile
      int sum = game.cellValue(0) + game.cellValue(1);
      for (int rest = sum; rest > 0; rest -= Math.min(rest, 9)) {
         int tile = Math.min(rest, 9) - 1;
         t.tap(screen, board.numberLabels[tile]);
         assertTrue((game.counts.values[3] & 1 << tile) != 0);
      }
      // the roll is used up: the dice wait for the next throw
      waitFor(() -> board.diceRoller.getDice(0).moving);
   }

   /** A touch on the middle of the pawn's cell: PegLayout sets the pawn 1.5 cells (96) before its 64-unit cell, 128 from the middle. */
   void touchPawn(GameScreen screen, Actor actor) throws Exception {
      Vector2 at = screen.stage.stageToScreenCoordinates(actor.getParent().localToStageCoordinates(new Vector2(actor.getX() + 128, actor.getY() + 128)));
      t.p.touch(at.x, at.y, at.x, at.y);
      t.p.frames(10);
   }

   /** Throws the roller's die by a fling, as a loaded die showing face, and waits until the roll is played. */
   void roll(GameScreen screen, AbstractGameBoard board, int face) throws Exception {
      DiceRollerWidget roller = board.diceRoller;
      waitFor(() -> roller.getColor().a == 1f && roller.getDice(0).moving);
      int revision = board.world.revision;
      // a swipe that starts on the waiting die drags it along instead of throwing it: swipe again
      fling(screen, roller);
      for (int i = 0; i < 2 && roller.getDice(0).stage != -1; i++) {
         fling(screen, roller);
      }
      assertEquals(-1, roller.getDice(0).stage);
      roller.getDice(0).assignment = face;
      waitFor(() -> board.world.revision != revision && !roller.isVisible());
   }

   GameScreen start(String name, String... choices) throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      GameScreen screen = t.open(name, choices);
      t.p.frames(30);
      return screen;
   }

   static Vector2 centre(Actor actor) {
      return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
   }

   /** A quick swipe over the dice roller, as a player throws the dice. */
   void fling(GameScreen screen, Actor roller) throws Exception {
      Vector2 c = screen.stage.stageToScreenCoordinates(roller.localToStageCoordinates(new Vector2(roller.getWidth() / 2, roller.getHeight() / 2)));
      t.p.touch(c.x, c.y - 100, c.x + 10, c.y + 150);
   }

   /** Frames until the condition holds or two minutes have passed (the dice roll on the physics' own time). */
   void waitFor(BooleanSupplier condition) throws Exception {
      for (long until = System.currentTimeMillis() + 120_000; !condition.getAsBoolean() && System.currentTimeMillis() < until; ) {
         t.p.frames(1);
      }
      assertTrue(condition.getAsBoolean());
      t.p.frames(10);
   }

   static DiceRollerWidget roller(Actor actor) {
      if (actor instanceof DiceRollerWidget) {
         return (DiceRollerWidget) actor;
      }
      if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
         for (Actor child : ((com.badlogic.gdx.scenes.scene2d.Group) actor).getChildren()) {
            DiceRollerWidget r = roller(child);
            if (r != null) {
               return r;
            }
         }
      }
      return null;
   }

   /** The move a shadow (drop target) plays when tapped. */
   static int moveOf(Actor shadow) {
      for (EventListener l : shadow.getListeners()) {
         if (l instanceof ShadowMoveClickListener) {
            return ((ShadowMoveClickListener) l).toIndex;
         }
      }
      throw new AssertionError("no move on " + shadow);
   }
}
