package org.welvidex.fpack;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import app.game.SyncState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.fpack.games.GameScreen;

import host.StubGL;

/**
 * Runs the program as Android starts it, on the host: GameActivity under Robolectric, libGDX's Android backend over a
 * GL stand-in, one frame every 16 ms, touches through the view. Steps come from -Dsteps (comma separated):
 * frames:N, wait:TEXT (frames until TEXT is a visible text or the screen's class), tap:TEXT (the visible actor with that
 * text, name or class), touch:X:Y, drag:X1:Y1:X2:Y2 (screen pixels, y down), back. After each step it prints the screen.
 * Without -Dsteps it waits for the menu, which makes it the end-to-end start test.
 */
@RunWith(RobolectricTestRunner.class)
public class RunProgramTest {
   static final int WIDTH = 480;
   static final int HEIGHT = 800;
   static final int FRAME_MS = 16;
   static final int WAIT_FRAMES = 3000;

   AndroidGraphics graphics;
   GL10 gl10;
   int frame;

   @Test
   public void run() throws Exception {
      String steps = System.getProperty("steps", "wait:MenuScreen");
      ActivityController<? extends Activity> controller = startProgram();
      show("start");
      for (String step : steps.split(",")) {
         if (!step.isBlank()) {
            step(step.trim());
            show(step.trim());
         }
      }
      controller.pause().stop().destroy();
   }

   /** Starts GameActivity with the GL stand-in and a 480x800 surface; other tests drive it with step(...). */
   public ActivityController<? extends Activity> startProgram() {
      // The same run each time: the menu's first page and the games' deals come from libGDX's random (-Dseed).
      MathUtils.random.setSeed(Long.getLong("seed", 1));
      ActivityController<? extends Activity> controller = start(GameActivity.class);
      graphics = (AndroidGraphics) Gdx.graphics;
      graphics.setGL20(StubGL.gl20());
      gl10 = StubGL.gl10();
      graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
      return controller;
   }

   static <T extends Activity> ActivityController<T> start(Class<T> type) {
      // The host plays no audio: every sound and music file opens as a ten-minute clip (a short looping clip
      // piles up the shadow player's completion events until memory runs out).
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
      return Robolectric.buildActivity(type).setup();
   }

   public void step(String step) throws Exception {
      String[] a = step.split(":", 2);
      String arg = a.length > 1 ? a[1] : "";
      switch (a[0]) {
         case "frames":
            frames(Integer.parseInt(arg));
            break;
         case "wait":
            for (int i = 0; !shows(arg); i++) {
               if (i == WAIT_FRAMES) {
                  fail("not reached in " + WAIT_FRAMES + " frames: " + arg + "\n" + screen());
               }
               frames(1);
            }
            // one more frame, so that a screen just set has been laid out and drawn
            frames(1);
            break;
         case "tap":
            Vector2 p = find(arg);
            touch(p.x, p.y, p.x, p.y);
            break;
         case "touch":
            String[] xy = arg.split(":");
            touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            break;
         case "drag":
            String[] d = arg.split(":");
            touch(Float.parseFloat(d[0]), Float.parseFloat(d[1]), Float.parseFloat(d[2]), Float.parseFloat(d[3]), 20);
            break;
         case "back":
            View view = graphics.getView();
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            frames(1);
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            frames(1);
            break;
         default:
            fail("unknown step " + step);
      }
   }

   /** One frame: the main looper's due work, then libGDX's frame (runnables, input events, render). */
   public void frames(int n) throws InterruptedException {
      for (int i = 0; i < n; i++) {
         long begin = System.nanoTime();
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
         graphics.onDrawFrame(gl10);
         frame++;
         long left = FRAME_MS - (System.nanoTime() - begin) / 1000000;
         if (left > 0) {
            Thread.sleep(left);
         }
      }
   }

   /** Down at (x1,y1), moves to (x2,y2) over 8 frames (a fling), up; each event is delivered in the next frame. */
   public void touch(float x1, float y1, float x2, float y2) throws InterruptedException {
      touch(x1, y1, x2, y2, x1 == x2 && y1 == y2 ? 0 : 8);
   }

   /** As touch, over the given number of frames of moves (a libGDX drop counts after 250 ms of drag: 20 frames). */
   public void touch(float x1, float y1, float x2, float y2, int moves) throws InterruptedException {
      View view = graphics.getView();
      long down = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
      frames(1);
      for (int i = 1; i <= moves; i++) {
         float t = i / (float) moves;
         view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, 0));
         frames(1);
      }
      view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
      frames(1);
   }

   public Object currentScreen() {
      ApplicationListener listener = Gdx.app.getApplicationListener();
      return listener instanceof Game && ((Game) listener).getScreen() != null ? ((Game) listener).getScreen() : listener;
   }

   /** The stages on screen: those the input goes to, and the current screen's Stage fields. */
   public List<Stage> stages() {
      List<Stage> stages = new ArrayList<>();
      addStages(Gdx.input.getInputProcessor(), stages);
      Object screen = currentScreen();
      for (Class<?> c = screen.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
         for (Field f : c.getDeclaredFields()) {
            if (Stage.class.isAssignableFrom(f.getType())) {
               try {
                  f.setAccessible(true);
                  addStages((Stage) f.get(screen), stages);
               } catch (Exception e) {
                  // a field we may not read is not on screen
               }
            }
         }
      }
      return stages;
   }

   static void addStages(InputProcessor p, List<Stage> stages) {
      if (p instanceof Stage && !stages.contains(p)) {
         stages.add((Stage) p);
      } else if (p instanceof InputMultiplexer) {
         for (InputProcessor q : ((InputMultiplexer) p).getProcessors()) {
            addStages(q, stages);
         }
      }
   }

   /** Visible actors whose centre is on screen, in drawing order; an actor with a text stands for its children. */
   void collect(Actor actor, Stage stage, List<Object[]> out) {
      if (!actor.isVisible()) {
         return;
      }
      String text = text(actor);
      Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
      if (p.x >= 0 && p.y >= 0 && p.x <= WIDTH && p.y <= HEIGHT) {
         out.add(new Object[] {actor, text, p});
      }
      if (text == null && actor instanceof Group) {
         for (Actor child : ((Group) actor).getChildren()) {
            collect(child, stage, out);
         }
      }
   }

   static String text(Actor actor) {
      try {
         Method m = actor.getClass().getMethod("getText");
         Object text = m.invoke(actor);
         return text instanceof CharSequence && text.toString().trim().length() > 0 ? text.toString() : null;
      } catch (Exception e) {
         return null;
      }
   }

   public List<Object[]> actors() {
      List<Object[]> out = new ArrayList<>();
      for (Stage stage : stages()) {
         for (Actor actor : stage.getActors()) {
            collect(actor, stage, out);
         }
      }
      return out;
   }

   public boolean shows(String what) {
      if (currentScreen().getClass().getSimpleName().equals(what)) {
         return true;
      }
      for (Object[] a : actors()) {
         if (what.equals(a[1])) {
            return true;
         }
      }
      return false;
   }

   /** Screen point of the actor whose text (else name, else class) is the given one, else whose text contains it; topmost first. */
   public Vector2 find(String what) {
      List<Object[]> actors = actors();
      for (int pass = 0; pass < 4; pass++) {
         for (int i = actors.size() - 1; i >= 0; i--) {
            Object[] a = actors.get(i);
            String text = (String) a[1];
            String name = ((Actor) a[0]).getName();
            if (pass == 0 && what.equals(text) || pass == 1 && what.equals(name) || pass == 2 && what.equals(a[0].getClass().getSimpleName())
                  || pass == 3 && text != null && text.contains(what)) {
               return (Vector2) a[2];
            }
         }
      }
      fail("nothing to tap named " + what + "\n" + screen());
      return null;
   }

   public String screen() {
      StringBuilder sb = new StringBuilder("screen " + currentScreen().getClass().getName() + "\n");
      if (currentScreen() instanceof GameScreen && ((GameScreen) currentScreen()).gameWidget instanceof AnimatedGroup) {
         GameScreen game = (GameScreen) currentScreen();
         SyncState state = ((AnimatedGroup) game.gameWidget).world;
         sb.append(String.format("  game %s: revision %d, seat %d to play%n", game.config.gameDef.name, state.revision & 0xFFFFF,
               state.getCurrentPlayer()));
      }
      Map<String, Integer> others = new TreeMap<>();
      for (Object[] a : actors()) {
         Actor actor = (Actor) a[0];
         Vector2 p = (Vector2) a[2];
         String kind = actor.getClass().getSimpleName().isEmpty() ? actor.getClass().getName() : actor.getClass().getSimpleName();
         if (a[1] != null || actor.getName() != null) {
            sb.append(String.format("  %s%s%s @%d,%d%n", kind, a[1] != null ? " \"" + ((String) a[1]).replace("\n", "\\n") + "\"" : "",
                  actor.getName() != null ? " name=" + actor.getName() : "", Math.round(p.x), Math.round(p.y)));
         } else if (!(actor instanceof Group)) {
            others.merge(kind, 1, Integer::sum);
         }
      }
      if (!others.isEmpty()) {
         sb.append("  and ").append(others).append('\n');
      }
      return sb.toString();
   }

   public void show(String step) {
      System.out.print("== " + step + " (frame " + frame + ") " + screen());
      if (Boolean.getBoolean("texts")) {
         for (Object[] t : texts()) {
            System.out.println(String.format("  text \"%s\" glyphs %s box %s in %s", t[0], rect((Rectangle) t[1]), rect((Rectangle) t[2]),
                  t[3] == null ? "-" : rect((Rectangle) t[3])));
         }
         for (String fault : textFaults(texts())) {
            System.out.println("  ! " + fault);
         }
      }
   }

   /** Texts drawn off the screen (a 4 px descender aside), past their label's box or button, or over another text. */
   public static List<String> textFaults(List<Object[]> texts) {
      List<String> faults = new ArrayList<>();
      for (int i = 0; i < texts.size(); i++) {
         Object[] t = texts.get(i);
         Rectangle g = (Rectangle) t[1];
         if (g.x < -4 || g.y < -4 || g.x + g.width > WIDTH + 4 || g.y + g.height > HEIGHT + 4) {
            faults.add("off the screen: \"" + t[0] + "\" " + rect(g));
         }
         for (int k = 2; k < 4; k++) {
            Rectangle b = (Rectangle) t[k];
            if (b != null && (g.x < b.x - 2 || g.x + g.width > b.x + b.width + 2)) {
               faults.add((k == 2 ? "past its box: \"" : "past its button: \"") + t[0] + "\" " + rect(g) + " in " + rect(b));
            }
         }
         for (int j = 0; j < i; j++) {
            Rectangle h = (Rectangle) texts.get(j)[1];
            if (g.x + 1 < h.x + h.width && h.x + 1 < g.x + g.width && g.y + 1 < h.y + h.height && h.y + 1 < g.y + g.height) {
               faults.add("over another: \"" + t[0] + "\" " + rect(g) + " and \"" + texts.get(j)[0] + "\" " + rect(h));
            }
         }
      }
      return faults;
   }

   static String rect(Rectangle r) {
      return Math.round(r.x) + ".." + Math.round(r.x + r.width) + "," + Math.round(r.y) + ".." + Math.round(r.y + r.height);
   }

   /**
    * Each visible label's text as last drawn: {text, its glyphs' screen rectangle (y down), the label's own box, the box
    * of the button it is drawn on (or null)}.
    */
   public List<Object[]> texts() {
      List<Object[]> out = new ArrayList<>();
      for (Stage stage : stages()) {
         for (Actor actor : stage.getActors()) {
            texts(actor, stage, out);
         }
      }
      return out;
   }

   void texts(Actor actor, Stage stage, List<Object[]> out) {
      if (!actor.isVisible()) {
         return;
      }
      if (actor instanceof Label && ((Label) actor).getText().toString().trim().length() > 0 && actor.getStage() != null) {
         BitmapFontCache cache = labelCache((Label) actor);
         Rectangle glyphs = null;
         for (int page = 0; page < cache.getFont().getRegions().size; page++) {
            float[] v = cache.getVertices(page);
            for (int i = 0; i < cache.getVertexCount(page); i += 5) {
               // the cache stands where the label was last drawn: its own corner, offset by untransformed parents
               Rectangle r = screenRect(actor, stage, v[i] - cache.getX(), v[i + 1] - cache.getY(), 0, 0);
               glyphs = glyphs == null ? r : glyphs.merge(r);
            }
         }
         if (glyphs != null) {
            Actor button = actor;
            while (button != null && !(button instanceof Button)) {
               button = button.getParent();
            }
            out.add(new Object[] {((Label) actor).getText().toString().replace("\n", "\\n"), glyphs,
                  screenRect(actor, stage, 0, 0, actor.getWidth(), actor.getHeight()),
                  button == null ? null : screenRect(button, stage, 0, 0, button.getWidth(), button.getHeight())});
         }
      }
      if (actor instanceof Group) {
         for (Actor child : ((Group) actor).getChildren()) {
            texts(child, stage, out);
         }
      }
   }

   static BitmapFontCache labelCache(Label label) {
      try {
         Field f = Label.class.getDeclaredField("cache");
         f.setAccessible(true);
         return (BitmapFontCache) f.get(label);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** The screen rectangle (y down) of the actor's local rectangle. */
   static Rectangle screenRect(Actor actor, Stage stage, float x, float y, float w, float h) {
      Rectangle r = null;
      for (int c = 0; c < 4; c++) {
         Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x + (c % 2) * w, y + (c / 2) * h)));
         r = r == null ? new Rectangle(p.x, p.y, 0, 0) : r.merge(p);
      }
      return r;
   }
}
