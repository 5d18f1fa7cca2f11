package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.carousel.MenuScreen;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.PawnGroup;
import app.games.BearOffSearch;
import app.games.CardAttackPlayer;
import app.games.CrapetteGame2;
import app.games.FreeCell;
import app.games.KingPileLogic;
import app.games.KlondikeGame2;
import app.games.OhHellGame;
import app.games.SolitaireGame;
import app.games.SpiderGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.fpack.games.GameScreen;

/**
 * Card games opened from the menu (seeded deal, default players: a human seat first): a card moved by touch on the board
 * is played in the game's logic.
 */
@RunWith(RobolectricTestRunner.class)
public class CardBoardsTest {
   final BoardTouchTest t = new BoardTouchTest();

   @Test
   public void klondikeCardDraggedOntoAnotherColumnIsPlayedThere() throws Exception {
      GameScreen screen = start("klondike");
      KlondikeGame2 game = (KlondikeGame2) ((SolitaireTableWidget) screen.gameWidget).world;
      // a card of a column that may go onto the top card of another column
      int move = -1;
      for (int i = 0; i < game.changed.size && move == -1; i++) {
         int m = game.changed.get(i);
         if (game.slotView.isMove(m) && game.slotView.getTarget(m) >= KlondikeGame2.TABLEAU_PILES[0] && game.firstLayer.slots[game.slotView.getTarget(m)] != null) {
            move = m;
         }
      }
      assertNotEquals("no column-to-column move in the deal", -1, move);
      ChainNode card = game.slotView.getPawn(move);
      int to = game.slotView.getTarget(move);
      int revision = game.revision;
      Vector2 from = centre(screen, (Actor) card.payload), onto = centre(screen, (Actor) game.firstLayer.slots[to].payload);
      t.p.touch(from.x, from.y, onto.x, onto.y, 20);
      t.p.frames(10);
      assertEquals(to, game.firstLayer.slotOf(card.index));
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void freecellCardDroppedWhereItCannotGoIsNotPlayed() throws Exception {
      GameScreen screen = start("freecell");
      FreeCell game = (FreeCell) ((AnimatedGroup) screen.gameWidget).world;
      // the second column's top card (a free cell would take it), dropped onto the farthest column where it may not go
      ChainNode card = game.firstLayer.slots[FreeCell.TABLEAU[1]];
      int onto = -1;
      for (int s : FreeCell.TABLEAU) {
         boolean legal = s == FreeCell.TABLEAU[1];
         for (int i = 0; i < game.changed.size; i++) {
            int m = game.changed.get(i);
            legal |= game.slotView.isMove(m) && game.slotView.getPawn(m) == card && game.slotView.getTarget(m) == s;
         }
         onto = legal ? onto : s;
      }
      int revision = game.revision;
      Vector2 a = centre(screen, (Actor) card.payload), b = centre(screen, (Actor) game.firstLayer.slots[onto].payload);
      t.p.touch(a.x, a.y, b.x, b.y, 20);
      t.p.frames(10);
      assertEquals(revision, game.revision);
      assertEquals(FreeCell.TABLEAU[1], game.firstLayer.slotOf(card.index));
   }

   @Test
   public void klondikeByThreeTurnedOffOnTheSetupScreenReachesTheGame() throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      ((MenuScreen) t.p.currentScreen()).openGame("klondike");
      t.p.frames(40);
      t.p.step("tap:By three");
      t.p.step("tap:Play");
      t.p.frames(40);
      KlondikeGame2 game = (KlondikeGame2) ((SolitaireTableWidget) ((GameScreen) t.p.currentScreen()).gameWidget).world;
      assertFalse(game.spec.options.getBoolean("draw.by.three", true));
   }

   @Test
   public void klondikeStockCardTappedIsDrawn() throws Exception {
      GameScreen screen = start("klondike");
      KlondikeGame2 game = (KlondikeGame2) ((SolitaireTableWidget) screen.gameWidget).world;
      ChainNode top = game.firstLayer.slots[0];
      int revision = game.revision;
      t.tap(screen, (Actor) top.payload);
      assertNotEquals(revision, game.revision);
      assertNotEquals(0, game.firstLayer.slotOf(top.index));
   }

   @Test
   public void spiderStockCardTappedDealsOntoTheColumns() throws Exception {
      GameScreen screen = start("spider");
      SpiderGame game = (SpiderGame) ((FoundationGameWidget) screen.gameWidget).world;
      ChainNode top = game.firstLayer.slots[0];
      t.tap(screen, (Actor) top.payload);
      assertEquals(SpiderGame.HIGH_RANKS[0], game.firstLayer.slotOf(top.index));
   }

   @Test
   public void crapetteCardDraggedOntoItsPlaceIsPlayedThere() throws Exception {
      GameScreen screen = start("crapette");
      FoundationGameWidget board = (FoundationGameWidget) screen.gameWidget;
      CrapetteGame2 game = (CrapetteGame2) board.world;
      int move = game.changed.get(0);
      ChainNode card = game.slotView.getPawn(move);
      int to = game.slotView.getTarget(move);
      // the card dragged onto the place of the slot it may go to (slot i's place is the board's i-th card actor)
      Vector2 from = centre(screen, (Actor) card.payload), onto = centre(screen, board.cardActors.get(to));
      t.p.touch(from.x, from.y, onto.x, onto.y, 20);
      t.p.frames(10);
      assertEquals(to, game.firstLayer.slotOf(card.index));
   }

   @Test
   public void crapetteNordiqueCardTappedIsPlayedByThePlayer() throws Exception {
      GameScreen screen = start("crapette.nordique");
      FoundationBoard board = (FoundationBoard) screen.gameWidget;
      KingPileLogic game = (KingPileLogic) board.world;
      // the human seat is to play and its one playable card moves where the rules let it
      assertTrue(board.hasFlag(game.activeMask));
      int move = game.changed.get(0);
      assertTrue(game.slotView.isMove(move));
      ChainNode card = game.slotView.getPawn(move);
      int revision = game.revision;
      t.tap(screen, (Actor) card.payload);
      assertEquals(game.slotView.getTarget(move), game.firstLayer.slotOf(card.index));
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void crapetteNordiqueComputersStockTopTouchedIsNotPlayed() throws Exception {
      GameScreen screen = start("crapette.nordique");
      KingPileLogic game = (KingPileLogic) ((FoundationBoard) screen.gameWidget).world;
      // the player's own move ends his turn and so turns the computer's stock top face up: not the top's move
      int revision = game.revision;
      t.tap(screen, (Actor) game.firstLayer.slots[KingPileLogic.firstSlots[1]].payload);
      assertEquals(revision, game.revision);
   }

   @Test
   public void nainJauneCardTappedWithoutAMoveOfItsOwnIsNotPlayed() throws Exception {
      GameScreen screen = start("nain.jaune");
      NainJauneBoard board = (NainJauneBoard) screen.gameWidget;
      BearOffSearch game = (BearOffSearch) board.world;
      // the player plays a card a turn until his hand holds a card that cannot follow the rank asked for, beside one that can
      ChainNode card = null, playable = null;
      for (int turn = 0; turn < 8 && (card == null || playable == null); turn++) {
         card = playable = null;
         for (ChainNode c = game.firstLayer.slots[BearOffSearch.firstPoints[0]]; c != null && board.hasFlag(game.activeMask); c = c.prev) {
            boolean own = false;
            for (int i = 0; i < game.changed.size; i++) {
               own |= game.slotView.isMove(game.changed.get(i)) && game.slotView.getPawn(game.changed.get(i)) == c;
            }
            card = own ? card : c;
            playable = own ? c : playable;
         }
         if (card == null && playable != null) {
            tapTop(screen, (Actor) playable.payload);
            settle(board);
         }
      }
      int revision = game.revision;
      tapTop(screen, (Actor) card.payload);
      assertEquals(revision, game.revision);
   }

   @Test
   public void crazyEightsHandCardTappedIsPlayedOntoThePile() throws Exception {
      GameScreen screen = start("crazy.eights");
      CrazyEightsScreen board = (CrazyEightsScreen) screen.gameWidget;
      CardAttackPlayer game = board.state;
      // the human seat plays first: its cards lie in its own deck, each playable one offered as a move onto the pile
      assertTrue(board.hasFlag(game.activeMask));
      assertTrue(game.changed.size > 0);
      int move = game.changed.get(0);
      ChainNode card = game.slotView.getPawn(move);
      assertEquals(CardAttackPlayer.SLOT_ORDER[0], game.firstLayer.slotOf(card.index));
      assertEquals(board.cardDecks[0].cards, ((Actor) card.payload).getParent());
      // a tap on the card where the hand shows it at the bottom edge plays it
      int revision = game.revision;
      t.tap(screen, (Actor) card.payload);
      assertEquals(game.slotView.getTarget(move), game.firstLayer.slotOf(card.index));
      assertNotEquals(revision, game.revision);
   }

   @Test
   public void crazyEightsHandCardsTappedThatCannotFollowAreNotPlayed() throws Exception {
      GameScreen screen = start("crazy.eights");
      CardAttackPlayer game = ((CrazyEightsScreen) screen.gameWidget).state;
      // each card of the opening hand without a move of its own: the other cards' moves only shift it in the hand
      int revision = game.revision;
      for (ChainNode c = game.firstLayer.slots[CardAttackPlayer.SLOT_ORDER[0]]; c != null; c = c.prev) {
         boolean own = false;
         for (int i = 0; i < game.changed.size; i++) {
            own |= game.slotView.isMove(game.changed.get(i)) && game.slotView.getPawn(game.changed.get(i)) == c;
         }
         if (!own) tapTop(screen, (Actor) c.payload);
      }
      assertEquals(revision, game.revision);
   }

   @Test
   public void crazyEightsEightPlayedAsksForASuitThatTheNextPlayerMustFollow() throws Exception {
      // a deal (seed 3) whose opening hand holds the eight of spades, the five of clubs on the pile
      System.setProperty("seed", "3");
      GameScreen screen;
      try {
         screen = start("crazy.eights");
      } finally {
         System.clearProperty("seed");
      }
      CrazyEightsScreen board = (CrazyEightsScreen) screen.gameWidget;
      CardAttackPlayer game = board.state;
      ChainNode eight = null;
      for (int i = 0; i < game.changed.size && eight == null; i++) {
         ChainNode card = game.slotView.getPawn(game.changed.get(i));
         eight = CellUtil.getRank(card, 1) == 7 ? card : null;
      }
      assertNotNull("no eight in the opening hand", eight);
      // the eight tapped goes onto the pile; the same player is asked for a suit: the four choices, the dialog shown
      t.tap(screen, (Actor) eight.payload);
      assertEquals(16, game.firstLayer.slotOf(eight.index));
      assertEquals(1, game.activeMask);
      assertEquals(-1, game.counters.values[1]);
      assertTrue(game.anyChanged(game.slots) && game.changed.size == 4);
      assertTrue(board.modal.shown && board.modal.getStage() != null);
      // hearts picked on the dialog: the suit is called, the computer is to play a heart or an eight, or to draw
      Actor hearts = choice(board.modal, game.slots.getValue(1));
      Vector2 v = centre(screen, hearts);
      t.p.touch(v.x, v.y, v.x, v.y);
      assertEquals(1, game.counters.values[1]);
      assertEquals(2, game.activeMask);
      assertFalse(board.modal.shown);
      assertTrue(game.changed.size > 0);
      for (int i = 0; i < game.changed.size; i++) {
         int move = game.changed.get(i);
         ChainNode card = game.slotView.getPawn(move);
         assertTrue(game.slotView.getTarget(move) == 16
               ? CellUtil.getSuit(card) == 1 || CellUtil.getRank(card, 1) == 7
               : game.firstLayer.slotOf(card.index) == 17);
      }
   }

   @Test
   public void crazyEightsSeatsRowsLieOnTheScreen() throws Exception {
      GameScreen screen = start("crazy.eights");
      // each seat's name, score and card count: the whole label box within the 480x800 screen
      int labels = 0;
      for (Actor a : ((CrazyEightsScreen) screen.gameWidget).statusTable.getChildren()) {
         if (!(a instanceof Label)) continue;
         Vector2 lo = screen.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(0, 0)));
         Vector2 hi = screen.stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight())));
         assertTrue(((Label) a).getText() + " " + lo + " " + hi, lo.x >= 0 && hi.x <= 480 && hi.y >= 0 && lo.y <= 800);
         labels++;
      }
      assertEquals(6, labels);
   }

   @Test
   public void animalWarComputersCardTouchedOrDraggedIsNotPlayed() throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      GameScreen screen = t.open("animal.war");
      AnimalWarGame board = (AnimalWarGame) screen.gameWidget;
      SolitaireGame game = (SolitaireGame) board.world;
      // the board paused, the computer (Mary) holds back her card: both seats are to play one from their column
      board.paused = true;
      t.p.frames(60);
      ChainNode card = playableCard(game, SolitaireGame.columnIndexes[1]);
      // Mary's card, touched or dragged onto the row, stays in her column
      t.tap(screen, (Actor) card.payload);
      Vector2 from = centre(screen, (Actor) card.payload);
      t.p.touch(from.x, from.y, from.x + 125, from.y + 177, 20);
      t.p.frames(10);
      assertEquals(SolitaireGame.columnIndexes[1], game.firstLayer.slotOf(card.index));
   }

   @Test
   public void animalWarLastComputersCardTouchedIsNotPlayed() throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      GameScreen screen = t.open("animal.war", "tap:4");
      AnimalWarGame board = (AnimalWarGame) screen.gameWidget;
      SolitaireGame game = (SolitaireGame) board.world;
      board.paused = true;
      t.p.frames(60);
      ChainNode card = playableCard(game, SolitaireGame.columnIndexes[3]);
      // the fourth seat is a computer: its card, touched, stays in its column
      assertEquals(4, game.spec.seats.size);
      t.tap(screen, (Actor) card.payload);
      assertEquals(SolitaireGame.columnIndexes[3], game.firstLayer.slotOf(card.index));
   }

   /** The card that the column's seat may play. */
   static ChainNode playableCard(SolitaireGame game, int column) {
      ChainNode card = null;
      for (int i = 0; i < game.changed.size; i++) {
         int m = game.changed.get(i);
         card = game.cardMoves.isActive(m) && game.cardMoves.getOwner(m) == column ? game.cardMoves.getPawn(m) : card;
      }
      return card;
   }

   /** A tap on the top edge of a card of a hand, the part the next card leaves uncovered. */
   void tapTop(GameScreen screen, Actor card) throws Exception {
      Vector2 v = screen.stage.stageToScreenCoordinates(card.localToStageCoordinates(new Vector2(card.getWidth() / 2, card.getHeight() * 0.9f)));
      t.p.touch(v.x, v.y, v.x, v.y);
      t.p.frames(10);
   }

   /** The suit choice of the dialog that plays the given move. */
   static Actor choice(Group group, int move) {
      for (Actor a : group.getChildren()) {
         for (EventListener l : a.getListeners()) {
            if (l instanceof ConfirmClickListener3 && ((ConfirmClickListener3) l).index == move) return a;
         }
         Actor found = a instanceof Group ? choice((Group) a, move) : null;
         if (found != null) return found;
      }
      return null;
   }

   @Test
   public void acesUpCardsTappedOneAfterTheOtherAreEachPlayed() throws Exception {
      GameScreen screen = start("aces.up");
      OhHellGame game = (OhHellGame) ((AnimatedGroup) screen.gameWidget).world;
      // the board hears of each move, so the next card's tap plays too
      for (int i = 0; i < 2; i++) {
         int revision = game.revision, move = -1;
         for (int k = 0; k < game.changed.size && move == -1; k++) {
            move = game.slotView.isActive(game.changed.get(k)) ? game.changed.get(k) : -1;
         }
         t.tap(screen, (Actor) game.slotView.getPawn(move).payload);
         t.p.frames(20);
         assertNotEquals(revision, game.revision);
         game.flush();
      }
   }

   /** Opens the game from the menu and waits until the board is idle (the opening's automatic moves played). */
   GameScreen start(String name) throws Exception {
      t.p.startProgram();
      t.p.step("wait:MenuScreen");
      GameScreen screen = t.open(name);
      settle((AnimatedGroup) screen.gameWidget);
      return screen;
   }

   void settle(AnimatedGroup board) throws Exception {
      PawnGroup game = (PawnGroup) board.world;
      for (int i = 0, revision = -1; i < 20 && (board.isAnimating() || revision != game.revision); i++) {
         revision = game.revision;
         t.p.frames(40);
      }
      game.flush();
   }

   static Vector2 centre(GameScreen screen, Actor actor) {
      return screen.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
   }
}
