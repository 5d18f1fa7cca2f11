package org.welvidex.fpack.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.carousel.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.RunProgramTest;

/**
 * The play screen's menu as the player reaches it: BACK on a running game opens the circle menu, its "rules" option
 * shows the game's rules page, the page's play button closes it, and "home" goes back to the game list; the menu's
 * texts do not overlap.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuTest {
   final RunProgramTest p = new RunProgramTest();

   @Test
   public void backOpensTheMenuWhoseRulesPageShowsAndCloses() throws Exception {
      GameScreen screen = open("reversi");
      p.step("back");
      p.frames(90);
      option(screen, "Options rules");
      p.frames(60);
      Actor rules = find(screen.stage.getRoot(), DepthClearWidget.class);
      assertNotNull("no rules page\n" + p.screen(), rules);
      p.step("tap:Play");
      p.frames(60);
      assertNull("rules page still shown\n" + p.screen(), find(screen.stage.getRoot(), DepthClearWidget.class));
      p.step("back");
      p.frames(90);
      option(screen, "Home");
      p.frames(120);
      assertTrue(p.screen(), p.currentScreen() instanceof MenuScreen);
   }

   @Test
   public void thePlayMenusTextsDoNotOverlap() throws Exception {
      open("draughts");
      p.step("back");
      // the circle of options and the unlock panel beside it, settled
      p.frames(200);
      assertEquals(p.screen(), "[]", RunProgramTest.textFaults(p.texts()).toString());
   }

   /** Starts the program and opens the game with the player selection's default players; returns the play screen. */
   GameScreen open(String game) throws Exception {
      p.startProgram();
      p.step("wait:MenuScreen");
      ((MenuScreen) p.currentScreen()).openGame(game);
      p.frames(40);
      GameScreen screen = (GameScreen) p.currentScreen();
      for (int i = 0; i < 3 && screen.gameWidget == null; i++) {
         p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
         p.frames(30);
      }
      assertNotNull(p.screen(), screen.gameWidget);
      return screen;
   }

   /** Taps the menu option (its icon, above its caption) whose caption reads text. */
   void option(GameScreen screen, String text) throws Exception {
      Actor label = null;
      for (Actor a : screen.stage.getActors()) {
         label = label != null ? label : findText(a, text);
      }
      assertNotNull("no option " + text + "\n" + p.screen(), label);
      Actor option = label.getParent().getChildren().first();
      Vector2 v = screen.stage.stageToScreenCoordinates(option.localToStageCoordinates(new Vector2(option.getWidth() / 2, option.getHeight() / 2)));
      p.touch(v.x, v.y, v.x, v.y);
   }

   static Actor findText(Actor a, String text) {
      if (a instanceof Label && text.contentEquals(((Label) a).getText())) return a;
      if (a instanceof Group) {
         for (Actor c : ((Group) a).getChildren()) {
            Actor f = findText(c, text);
            if (f != null) return f;
         }
      }
      return null;
   }

   static Actor find(Group group, Class<?> type) {
      for (Actor a : group.getChildren()) {
         if (type.isInstance(a)) return a;
         if (a instanceof Group && find((Group) a, type) != null) return find((Group) a, type);
      }
      return null;
   }
}
