package org.welvidex.fpack.games;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.boot.BaseScreen;
import app.carousel.MenuDriver;
import app.carousel.MenuScreen;
import app.core4.MigratingPreferences;
import app.core4.PreferencesStore;
import app.game.CellUtil;
import app.game.ChainNode;
import app.game.GameHistory;
import app.game.PlayerProfile;
import app.game.SyncState;
import app.game2.PrefsStore;
import app.games.MemoryGame2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.fpack.RunProgramTest;
import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.EndOfGameWidget;

/**
 * A game's flow on the play screen, from the program's start (tic-tac-toe against Robot 3, as the player selection
 * offers it): the computer answers the player's move, a game played to its end shows the end-of-game dialog and counts
 * in the game's statistics (kept over a restart), and a game left for the menu or stopped by Android opens again on its
 * position, a finished one on its new-game options.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
   final MenuDriver d = new MenuDriver();
   final RunProgramTest p = d.p;

   @Test
   public void theComputerAnswersTheTouchMove() throws Exception {
      GameScreen screen = start();
      ShadowBoardWidget board = (ShadowBoardWidget) screen.gameWidget;
      SyncState world = board.world;
      assertTrue(world.spec.getSeat(1).isAi());
      assertEquals(1, world.activeMask);
      tap(screen, board.shadowActors.first());
      p.frames(60);
      // the guest's move and the computer's reply: the turn is the guest's again
      assertEquals(2, world.revision);
      assertEquals(1, world.activeMask);
      assertEquals(7, board.shadowActors.size);
   }

   @Test
   public void aComputerChosenForTheOnlyPlayersSeatIsStoredForTheComputersSeat() throws Exception {
      p.startProgram();
      p.step("wait:MenuScreen");
      ((MenuScreen) p.currentScreen()).openGame("draughts");
      p.frames(40);
      GameScreen screen = (GameScreen) p.currentScreen();
      AvatarSelector seats = (AvatarSelector) PlayMenuTest.find(screen.stage.getRoot(), AvatarSelector.class);
      // another level than the seated computer's, put on the player's seat: the computer's seat takes it
      PlayerProfile[] levels = seats.aiPool.selections;
      PlayerProfile ai = levels[levels[0].id.equals(seats.slots.get(1).card.player.id) ? 1 : 0];
      seats.assignSeat(0, seats.aiPool.addIcon(ai));
      assertEquals(ai.id, seats.slots.get(1).card.player.id);
      assertEquals(ai.getLinkedOrId(), screen.context.settings.seats.get("draughts")[1]);
   }

   @Test
   public void aFinishedGameShowsTheEndDialogAndCountsInTheStatistics() throws Exception {
      // a returning player (privacy accepted, avatar created): the statistics keep the games of players with an avatar
      d.enter();
      GameScreen screen = open();
      ShadowBoardWidget board = (ShadowBoardWidget) screen.gameWidget;
      SyncState world = board.world;
      GameHistory history = world.spec.mode.history;
      int games = history.countEntries();
      playToTheEnd(screen);
      assertEquals(2, world.stage);
      assertNotNull(p.screen(), PlayMenuTest.find(screen.stage.getRoot(), EndOfGameWidget.class));
      assertTrue(p.screen(), p.shows(screen.context.strings.get("you.loose")));
      assertEquals(games + 1, history.countEntries());
      // the game's time counts: a few seconds
      assertTrue(String.valueOf(history.averageScore()), history.averageScore() < 60);

      // the dialog's retry starts the next game; the play screen's menu shows its statistics: one game played
      option(screen, "Options retry");
      p.frames(90);
      p.step("back");
      p.frames(90);
      option(screen, "Options stats");
      p.frames(60);
      BottomBar stats = (BottomBar) PlayMenuTest.find(screen.stage.getRoot(), BottomBar.class);
      assertNotNull(p.screen(), stats);
      Label total = (Label) PlayMenuTest.findText(stats, screen.context.strings.get("stats.total"));
      Table table = (Table) total.getParent();
      int at = table.getChildren().indexOf(total, true);
      assertEquals(BottomBar.formatTotalTime(history.averageScore(), 1), ((Label) table.getChildren().get(at + 1)).getText().toString());
      assertEquals("1", ((Label) table.getChildren().get(at + 3)).getText().toString());

      // the statistics are kept over a restart
      float time = history.averageScore();
      restart(screen);
      GameHistory kept = ((app.game2.GameScreen) ((BaseScreen) p.currentScreen()).params).gameState.get("tictactoe").history;
      assertEquals(games + 1, kept.countEntries());
      assertEquals(time, kept.averageScore(), 0);
   }

   @Test
   public void aScoredGameEndingInATieShowsBothScoresAndCountsAsNoWin() throws Exception {
      // memory for two at one device (the returning player and a guest): each pair found scores one and keeps the turn
      d.enter();
      ((MenuScreen) p.currentScreen()).openGame("memory");
      p.frames(40);
      p.step("tap:2");
      p.frames(30);
      GameScreen screen = (GameScreen) p.currentScreen();
      for (int i = 0; i < 3 && screen.gameWidget == null; i++) {
         p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
         p.frames(30);
      }
      MemoryGame2 game = (MemoryGame2) ((AnimatedGroup) screen.gameWidget).world;
      UUID player = game.spec.getSeat(0).id;
      GameHistory history = game.spec.mode.history;
      int games = history.countEntries(), played = history.countMatches(player), won = history.countExclusive(player);
      // the player finds three of the six pairs, turns two cards that differ (the turn passes), the guest finds the rest
      for (int pair = 0; pair < 3; pair++) {
         turn(screen, game, false);
      }
      turn(screen, game, true);
      assertEquals(2, game.activeMask);
      for (int pair = 0; pair < 3; pair++) {
         turn(screen, game, false);
      }
      p.frames(60);
      // three each: a tie of all seats has no winner; the dialog says it is a tie and lists both scores
      assertTrue(game.hasStage());
      assertEquals(0, game.stage);
      EndOfGameWidget dialog = (EndOfGameWidget) PlayMenuTest.find(screen.stage.getRoot(), EndOfGameWidget.class);
      assertNotNull(p.screen(), dialog);
      assertTrue(p.screen(), PlayMenuTest.findText(dialog, screen.context.strings.get("tie")) != null);
      Label scores = (Label) PlayMenuTest.findText(dialog, screen.context.strings.get("scores"));
      assertNotNull(p.screen(), scores);
      Table rows = (Table) ((ScrollPane) PlayMenuTest.find(scores.getParent(), ScrollPane.class)).getActor();
      assertEquals("3", ((Label) rows.getChildren().get(2)).getText().toString());
      assertEquals("3", ((Label) rows.getChildren().get(5)).getText().toString());
      // the statistics count the game for the player, not as a win
      assertEquals(games + 1, history.countEntries());
      assertEquals(played + 1, history.countMatches(player));
      assertEquals(won, history.countExclusive(player));
   }

   /** Taps two face-down cards, a pair or two that differ, then the board to settle them. */
   void turn(GameScreen screen, MemoryGame2 game, boolean differ) throws Exception {
      ChainNode first = null, second = null;
      for (int a = 0; a < game.boardWidth * game.boardHeight && second == null; a++) {
         for (int b = a + 1; b < game.boardWidth * game.boardHeight && second == null; b++) {
            ChainNode x = game.firstLayer.slots[a], y = game.firstLayer.slots[b];
            if (x != null && y != null && CellUtil.isPlayable(x) && CellUtil.isPlayable(y) && (x.slot != y.slot) == differ) {
               first = x;
               second = y;
            }
         }
      }
      // each tap waits for the card's turn to end: a tap during an animation is ignored
      for (ChainNode card : new ChainNode[]{first, second, second}) {
         tap(screen, (Actor) card.payload);
         p.frames(40);
      }
   }

   @Test
   public void aGameLeftForTheMenuResumesOnItsPosition() throws Exception {
      GameScreen screen = start();
      ShadowBoardWidget board = (ShadowBoardWidget) screen.gameWidget;
      tap(screen, board.shadowActors.first());
      p.frames(60);
      int[] position = board.world.save(null);
      p.step("back");
      p.frames(90);
      option(screen, "Home");
      p.frames(120);
      assertTrue(p.screen(), p.currentScreen() instanceof MenuScreen);

      ((MenuScreen) p.currentScreen()).openGame("tictactoe");
      p.frames(60);
      GameScreen again = (GameScreen) p.currentScreen();
      assertNotNull("no autosave resumed\n" + p.screen(), again.gameWidget);
      SyncState world = ((AnimatedGroup) again.gameWidget).world;
      // the same position and turn (the first int, the game's clock, runs on)
      assertArrayEquals(Arrays.copyOfRange(position, 1, position.length), Arrays.copyOfRange(world.save(null), 1, position.length));
      assertEquals(1, world.activeMask);
   }

   @Test
   public void aFinishedGameLeftForTheMenuOpensOnTheNewGameOptions() throws Exception {
      d.enter();
      GameScreen screen = open();
      tap(screen, ((ShadowBoardWidget) screen.gameWidget).shadowActors.first());
      p.frames(60);
      // Android pauses the activity mid-game (the play screen autosaves) and resumes it; the game is played to its end
      d.controller.pause().resume();
      playToTheEnd(screen);
      option(screen, "Home");
      p.frames(120);

      ((MenuScreen) p.currentScreen()).openGame("tictactoe");
      p.frames(60);
      GameScreen again = (GameScreen) p.currentScreen();
      assertNull(p.screen(), again.gameWidget);
      assertNotNull(p.screen(), again.findSidePanel());
   }

   @Test
   public void aGameRunningWhenTheActivityIsDestroyedResumesAtTheNextStart() throws Exception {
      // a returning player (privacy accepted, avatar created) plays a move, then Android destroys the activity
      d.enter();
      GameScreen screen = open();
      ShadowBoardWidget board = (ShadowBoardWidget) screen.gameWidget;
      UUID player = board.world.spec.getSeat(0).getLinkedOrId();
      tap(screen, board.shadowActors.first());
      p.frames(60);
      int[] position = board.world.save(null);

      // the next start opens the play screen on the saved game, the same player in the same seat
      restart(screen);
      assertTrue(p.screen(), p.currentScreen() instanceof GameScreen);
      SyncState world = ((AnimatedGroup) ((GameScreen) p.currentScreen()).gameWidget).world;
      assertEquals(player, world.spec.getSeat(0).getLinkedOrId());
      assertArrayEquals(Arrays.copyOfRange(position, 1, position.length), Arrays.copyOfRange(world.save(null), 1, position.length));
   }

   /** Starts the program (a first run) and opens tic-tac-toe. */
   GameScreen start() throws Exception {
      p.startProgram();
      p.step("wait:MenuScreen");
      return open();
   }

   /** Opens tic-tac-toe from the menu with the player selection's default players; returns the play screen. */
   GameScreen open() throws Exception {
      ((MenuScreen) p.currentScreen()).openGame("tictactoe");
      p.frames(40);
      GameScreen screen = (GameScreen) p.currentScreen();
      for (int i = 0; i < 3 && screen.gameWidget == null; i++) {
         p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
         p.frames(30);
      }
      assertNotNull("no board\n" + p.screen(), screen.gameWidget);
      return screen;
   }

   /** The player takes the first free cell each turn, the computer wins. */
   void playToTheEnd(GameScreen screen) throws Exception {
      ShadowBoardWidget board = (ShadowBoardWidget) screen.gameWidget;
      for (int i = 0; i < 12 && !board.world.hasStage(); i++) {
         if (board.world.activeMask == 1) {
            tap(screen, board.shadowActors.first());
         }
         p.frames(30);
      }
      p.frames(60);
   }

   /** Android destroys the activity (the play screen saves on pause), the store writes its file, the program starts again and loads. */
   void restart(GameScreen screen) throws Exception {
      PreferencesStore store = screen.context.preferenceStore;
      PrefsStore file = (PrefsStore) (store instanceof MigratingPreferences ? ((MigratingPreferences) store).delegate : store);
      d.controller.pause().stop().destroy();
      // the file is written on the store's own thread
      file.executor.shutdown();
      assertTrue(file.executor.awaitTermination(10, TimeUnit.SECONDS));
      d.controller = p.startProgram();
      // loaded: the menu, or the play screen of the game that was running
      for (int i = 0; i < 300 && !(p.currentScreen() instanceof GameScreen || p.currentScreen() instanceof MenuScreen); i++) {
         p.frames(1);
      }
   }

   void tap(GameScreen screen, Actor actor) throws Exception {
      Vector2 v = screen.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
      p.touch(v.x, v.y, v.x, v.y);
      p.frames(10);
   }

   /** Taps the button (the icon above its caption) whose caption reads text. */
   void option(GameScreen screen, String text) throws Exception {
      Actor label = null;
      for (Actor a : screen.stage.getActors()) {
         label = label != null ? label : PlayMenuTest.findText(a, text);
      }
      assertNotNull("no option " + text + "\n" + p.screen(), label);
      tap(screen, label.getParent().getChildren().first());
   }
}
