package org.welvidex.bgl.ui.games;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.carousel.MenuScreen;
import app.game.PawnGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.RunProgramTest;
import org.welvidex.fpack.games.GameScreen;

/**
 * A game opens from the menu as the player opens it (MenuScreen.openGame, the player selection's Next and Play),
 * its factory builds the logic and the board, and a touch on the board plays a move in the logic.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardTouchTest {
   final RunProgramTest p = new RunProgramTest();

   @Test
   public void nineMensMorrisPlacesAManWhereTouched() throws Exception {
      p.startProgram();
      p.step("wait:MenuScreen");
      GameScreen screen = open("nine.mens.morris");
      LevelMapWidget board = (LevelMapWidget) screen.gameWidget;
      PawnGroup game = (PawnGroup) board.world;
      int revision = game.revision;
      // placing phase, the guest to play: each free point shows a shadow; a tap on one places a man there
      assertTrue(board.hasFlag(game.activeMask));
      assertNotEquals(0, board.shadowActors.size);
      tap(screen, board.shadowActors.first());
      assertNotEquals(revision, game.revision);
   }

   /** Opens the game from the menu and starts a new game with the default players or the choices' steps; returns the play screen. */
   GameScreen open(String name, String... choices) throws Exception {
      ((MenuScreen) p.currentScreen()).openGame(name);
      p.frames(40);
      for (String choice : choices) {
         p.step(choice);
      }
      GameScreen screen = (GameScreen) p.currentScreen();
      for (int i = 0; i < 3 && screen.gameWidget == null; i++) {
         p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
         p.frames(30);
      }
      assertNotNull(name + " has no board\n" + p.screen(), screen.gameWidget);
      return screen;
   }

   void tap(GameScreen screen, Actor actor) throws Exception {
      Vector2 v = screen.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
      p.touch(v.x, v.y, v.x, v.y);
      p.frames(10);
   }
}
