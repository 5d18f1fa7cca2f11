package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import app.font.PixelSnapLabel;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.games.CaptureSolitaire;
import app.games.ConnectFourGame;
import app.games.DraughtsGame;
import app.games.HockeyTable;
import app.games.MidgameSearch;
import app.games.ScoreBoardState;
import app.games.SudokuGame;
import app.games2.BoardWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.games.GameScreen;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.TileRowTable;

/**
 * A move made by touch on a board reaches the logic, one game per family: a two-player piece board (draughts: a tap
 * on a piece shows its moves, a drag plays one, the computer answers), a tap-to-place board (mastermind: a colour peg, then the hole), a
 * puzzle (sudoku: a cell, then a digit) and a dice board (backgammon: a fling rolls, the computer rolls after, a tap on
 * a checker shows its stack's moves and a tap on one plays it); on a real-time table (air hockey) the mallet follows a
 * drag, and a stroke from where it is drawn strikes the puck, whose drawing follows its body. A tap or a drag plays what
 * is drawn under the finger (a reversi square, a connect four column, a chinese checkers hole), and every backgammon
 * checker shows on the portrait screen. An alquerque piece is touched on its point and moves to the point touched next.
 * Air hockey's seat counts show along the human's side.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardGamesTouchTest {
   final BoardTouchTest t = new BoardTouchTest();

   @Before
   public void start() throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
   }

   @Test
   public void draughtsPieceShowsItsMovesAndADragPlaysOne() throws Exception {
      GameScreen screen = t.open("draughts");
      RotatingBoardScreen board = (RotatingBoardScreen) screen.gameWidget;
      DraughtsGame game = (DraughtsGame) board.world;
      t.p.frames(30);
      ChainNode piece = movable(game);
      t.tap(screen, (Actor) piece.payload);
      assertNotEquals("a tapped piece shows where it may go", 0, board.shadowActors.size);
      Vector2 to = centre(screen, board.shadowActors.first());
      int revision = game.revision;
      Vector2 from = centre(screen, (Actor) piece.payload);
      drag(from, to);
      assertNotEquals(revision, game.revision);
      // the computer is told it is its turn and answers
      revision = game.revision;
      for (int i = 0; i < 60 && game.revision == revision; i++) {
         t.p.frames(10);
      }
      assertNotEquals("the computer answers", revision, game.revision);
   }

   @Test
   public void reversiTapBesideAMarkerPlaysItsSquare() throws Exception {
      GameScreen screen = t.open("reversi");
      AbstractGameBoard2 board = (AbstractGameBoard2) screen.gameWidget;
      ScoreBoardState game = (ScoreBoardState) board.world;
      t.p.frames(30);
      Actor marker = board.shadowActors.first();
      int square = (Integer) marker.getUserObject();
      // on the marker's square, off its sprite: the board's own tap reads the square
      Vector2 at = centre(screen, marker).add(20, 0);
      t.p.touch(at.x, at.y, at.x, at.y);
      t.p.frames(10);
      assertNotEquals("square " + square + " is played", 0, game.colourAt(square));
   }

   @Test
   public void connectFourTapDropsIntoTheTappedColumn() throws Exception {
      GameScreen screen = t.open("connect.four");
      RotatingWheelActor board = (RotatingWheelActor) screen.gameWidget;
      ConnectFourGame game = (ConnectFourGame) board.world;
      t.p.frames(30);
      // the middle of column 4 by the board's geometry: a 64 margin, then columns 128 wide
      Actor chips = ((Actor) game.firstLayer.getItem(0).payload).getParent();
      Vector2 at = screen.stage.stageToScreenCoordinates(chips.localToStageCoordinates(new Vector2(64 + 4 * 128 + 64, 400)));
      t.p.touch(at.x, at.y, at.x, at.y);
      t.p.frames(10);
      assertEquals(1, game.firstLayer.slotSize(4));
   }

   @Test
   public void chineseCheckersDragPlaysAShownMove() throws Exception {
      GameScreen screen = t.open("chinese.checkers");
      ColorBoardWidget board = (ColorBoardWidget) screen.gameWidget;
      PawnGroup game = (PawnGroup) board.world;
      t.p.frames(30);
      ChainNode chip = movable(game);
      t.tap(screen, (Actor) chip.payload);
      assertNotEquals("a tapped chip shows where it may go", 0, board.shadowActors.size);
      int revision = game.revision;
      drag(centre(screen, (Actor) chip.payload), centre(screen, board.shadowActors.first()));
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void backgammonCheckersShowOnEveryPoint() throws Exception {
      GameScreen screen = t.open("backgammon");
      BackgammonGameScreen board = (BackgammonGameScreen) screen.gameWidget;
      MidgameSearch game = (MidgameSearch) board.world;
      t.p.frames(30);
      Actor first = (Actor) game.firstLayer.getItem(0).payload;
      for (int i = 0; i < game.firstLayer.items.size; i++) {
         assertTrue("checker " + i + " shows", ((Actor) game.firstLayer.getItem(i).payload).isVisible());
      }
      // the first checker's place on each point and on the bar, on the portrait screen
      for (int point = 0; point < 26; point++) {
         Vector2 v = new Vector2();
         board.hitTester.fetchPoint(point, 0, v);
         Vector2 at = screen.stage.stageToScreenCoordinates(first.getParent().localToStageCoordinates(v.add(first.getWidth() / 2, first.getHeight() / 2)));
         assertTrue("point " + point + " at " + at, at.x > 0 && at.x < 480 && at.y > 0 && at.y < 800);
      }
   }

   @Test
   public void alquerquePieceTouchedOnItsPointMovesToTheNextTouchedPoint() throws Exception {
      GameScreen screen = t.open("alquerque");
      StandardBoardActor board = (StandardBoardActor) screen.gameWidget;
      CaptureSolitaire game = (CaptureSolitaire) board.world;
      t.p.frames(30);
      ChainNode piece = movable(game);
      Actor pieces = ((Actor) piece.payload).getParent();
      touchPoint(screen, board, pieces, game.firstLayer.slotOf(piece.index));
      assertNotEquals("a piece touched on its point shows where it may go", 0, board.shadowActors.size);
      int target = (Integer) board.shadowActors.first().getUserObject();
      touchPoint(screen, board, pieces, target);
      assertEquals(target, game.firstLayer.slotOf(piece.index));
   }

   @Test
   public void mastermindPegGoesIntoAHole() throws Exception {
      GameScreen screen = t.open("mastermind");
      ColorBlindBoardScreen board = (ColorBlindBoardScreen) screen.gameWidget;
      PawnGroup game = (PawnGroup) board.world;
      t.p.frames(30);
      int revision = game.revision;
      t.tap(screen, (Actor) movable(game).payload);
      assertNotEquals("a tapped colour shows the holes it may go to", 0, board.shadowActors.size);
      t.tap(screen, board.shadowActors.first());
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void sudokuCellThenDigitPlacesIt() throws Exception {
      GameScreen screen = t.open("sudoku");
      BoardWidget board = (BoardWidget) screen.gameWidget;
      SudokuGame game = (SudokuGame) board.world;
      t.p.frames(30);
      int column = 0, row = 0;
      while (game.valueAt(column, row) != 0) {
         column = (column + 1) % game.side;
         row += column == 0 ? 1 : 0;
      }
      int digit = game.board.getValue(column, row);
      t.tap(screen, board.cells[column][row]);
      assertEquals(board.cells[column][row], board.selectedCell);
      t.tap(screen, board.digitButtons[digit - 1]);
      assertEquals(digit, game.valueAt(column, row));
   }

   @Test
   public void backgammonFlingRollsAndTheComputerRollsNext() throws Exception {
      GameScreen screen = t.open("backgammon");
      BackgammonGameScreen board = (BackgammonGameScreen) screen.gameWidget;
      MidgameSearch game = (MidgameSearch) board.world;
      t.p.frames(30);
      // the opening roll: each seat throws one die, the human by a fling over the dice
      t.p.touch(240, 500, 240, 200);
      for (int i = 0; i < 60 && game.revision < 2; i++) {
         t.p.frames(10);
      }
      assertTrue("the human's and the computer's dice are played, revision " + game.revision, game.revision >= 2);
      // until the human has checkers to move and the dice have left: fling when it is his roll, else the computer plays
      for (int i = 0; i < 150 && !(game.activeMask == 1 && game.anyChanged(game.slotView) && !board.diceRoller.isVisible()); i++) {
         if (game.activeMask == 1 && game.anyChanged(game.moveSet) && !board.diceRoller.disabled && !board.diceRoller.hasActiveDice()) {
            t.p.touch(240, 500, 240, 200);
         }
         t.p.frames(10);
      }
      // a tap on a checker of a stack shows the moves of its top checker; a tap on one plays it
      ChainNode checker = null;
      for (int i = 0; i < game.firstLayer.items.size && checker == null; i++) {
         ChainNode node = game.firstLayer.getItem(i), top = node;
         while (top.next != null) {
            top = top.next;
         }
         Vector2 at = centre(screen, (Actor) node.payload);
         if (node != top && game.hasPawn(top.index) && at.x > 0 && at.x < 480 && at.y > 0 && at.y < 800) {
            checker = node;
         }
      }
      t.tap(screen, (Actor) checker.payload);
      assertNotEquals("a tapped checker shows the moves of its stack's top checker", 0, board.shadowActors.size);
      int revision = game.revision;
      t.tap(screen, board.shadowActors.first());
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void airHockeyMalletFollowsTheFingerAndStrikesTheDrawnPuck() throws Exception {
      GameScreen screen = t.open("air.hockey");
      GoalPanel board = (GoalPanel) screen.gameWidget;
      HockeyTable game = (HockeyTable) board.world;
      // play starts after the 2.1 s "Ready" pause
      for (int i = 0; i < 40 && game.timer2.values[0] < 2100; i++) {
         t.p.frames(10);
      }
      // the human's mallet (the table is flipped when he plays second), in table units of 64 px from the board's centre
      int human = game.spec.getPlayer(game.playerIsFirst ? 1 : 0).isHuman() ? 0 : 1;
      Vector2 mallet = new Vector2(game.mallets[human].center);
      Vector2 from = screen.stage.stageToScreenCoordinates(board.board.localToStageCoordinates(
            new Vector2(mallet.x * 64 + board.board.getWidth() / 2, mallet.y * 64 + board.board.getHeight() / 2)));
      drag(from, new Vector2(from.x + 60, from.y - 60));
      assertNotEquals(mallet, game.mallets[human].center);
      // a second stroke, from where the mallet is now drawn through the drawn puck, strikes it; the drawn puck follows
      Actor puck = game.puck.widget.actor;
      Vector2 start = new Vector2(game.puck.center);
      from = centre(screen, game.mallets[human].widget.actor);
      drag(from, centre(screen, puck).sub(from).scl(1.5f).add(from));
      for (int i = 0; i < 60 && game.puck.center.dst(start) < 1; i++) {
         t.p.frames(1);
      }
      assertTrue("the puck is struck", game.puck.center.dst(start) >= 1);
      assertEquals(game.puck.center.x * 64 + game.puck.widget.offsetX, puck.getX(Align.center), 0.01f);
      assertEquals(game.puck.center.y * 64 + game.puck.widget.offsetY, puck.getY(Align.center), 0.01f);
   }

   @Test
   public void airHockeySeatCountsShowAlongTheirSide() throws Exception {
      GameScreen screen = t.open("air.hockey");
      t.p.frames(30);
      PlayerPanel panel = ((GoalPanel) screen.gameWidget).findActor("PlayerPanel");
      // the human's side is the bottom (side 0): each seat's count lies within the row's height of the bottom edge
      for (PixelSnapLabel label : ((TileRowTable) panel.seats.first()).tileLabels) {
         Vector2 at = centre(screen, label);
         assertTrue(label.getText() + " at " + at, at.x > 0 && at.x < 480 && at.y > 800 - panel.lastHeight && at.y < 800);
      }
   }

   /** A pawn the side to move can play (its moves shown by a tap), on screen. */
   ChainNode movable(PawnGroup game) {
      for (int i = 0; i < game.firstLayer.items.size; i++) {
         ChainNode node = game.firstLayer.getItem(i);
         if (game.hasPawn(node.index) && node.payload instanceof Actor && ((Actor) node.payload).isVisible()) {
            return node;
         }
      }
      return null;
   }

   /** Touches the middle of a point's 256-unit cell, which BoardLayout variant 0 hit-tests and the capture lines cross. */
   void touchPoint(GameScreen screen, StandardBoardActor board, Actor pieces, int slot) throws Exception {
      Vector2 v = new Vector2();
      board.hitTester.fetchPoint(slot, 0, v);
      Vector2 at = screen.stage.stageToScreenCoordinates(pieces.localToStageCoordinates(v.add(128, 128)));
      t.p.touch(at.x, at.y, at.x, at.y);
      t.p.frames(10);
   }

   static Vector2 centre(GameScreen screen, Actor actor) {
      return screen.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
   }

   /** A drag held long enough for libGDX's DragAndDrop (it drops nothing within its 250 ms drag time). */
   void drag(Vector2 from, Vector2 to) throws Exception {
      t.p.touch(from.x, from.y, to.x, to.y, 24);
      t.p.frames(10);
   }
}
