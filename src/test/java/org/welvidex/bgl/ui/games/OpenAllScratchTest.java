package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.Gdx;
import app.carousel.MenuScreen;
import app.game2.BaseGame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.RunProgramTest;

@RunWith(RobolectricTestRunner.class)
public class OpenAllScratchTest {
   @Test
   public void openAll() throws Exception {
      RunProgramTest p = new RunProgramTest();
      p.startProgram();
      p.step("wait:MenuScreen");
      BaseGame app = (BaseGame) Gdx.app.getApplicationListener();
      String only = System.getProperty("games");
      String[] names = only != null ? only.split(";") : app.gameNames;
      StringBuilder report = new StringBuilder();
      for (String name : names) {
         String result;
         try {
            if (!(p.currentScreen() instanceof MenuScreen)) {
               app.setScreen(new MenuScreen(app.game));
               p.frames(2);
            }
            ((MenuScreen) p.currentScreen()).openGame(name);
            p.frames(3);
            Object s = p.currentScreen();
            if (!(s instanceof org.welvidex.fpack.games.GameScreen)) {
               result = "no play screen: " + s.getClass().getName();
            } else {
               org.welvidex.fpack.games.GameScreen g = (org.welvidex.fpack.games.GameScreen) s;
               p.frames(40);
               for (int k = 0; k < 4 && g.gameWidget == null; k++) {
                  p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
                  p.frames(30);
               }
               if (g.gameWidget != null) { p.frames(30); System.out.println("BOARD " + name + "\n" + p.screen()); }
               result = "opened, widget=" + (g.gameWidget == null ? null : g.gameWidget.getClass().getName());
            }
         } catch (Throwable t) {
            java.io.StringWriter w = new java.io.StringWriter();
            t.printStackTrace(new java.io.PrintWriter(w));
            result = "FAIL " + w.toString().lines().limit(12).reduce("", (a, b) -> a + "\n      " + b);
            try { app.setScreen(new MenuScreen(app.game)); p.frames(2); } catch (Throwable t2) { result += " / menu again failed " + t2; }
         }
         report.append("GAME ").append(name).append(": ").append(result).append('\n');
      }
      System.out.println("REPORT\n" + report);
   }
}
