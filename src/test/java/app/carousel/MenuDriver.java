package app.carousel;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.welvidex.fpack.RunProgramTest;

import app.game2.GameScreen;

/**
 * Drives the running program's menu (RunProgramTest's harness) by its actors: a button is tapped on its icon, above its
 * caption, as a player does (the captioned table takes touches on its children only).
 */
public class MenuDriver {
   public final RunProgramTest p = new RunProgramTest();
   public org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller;

   /** Starts the program and waits for the menu (the first-run privacy panel shows on it). */
   public MenuScreen start() throws Exception {
      controller = p.startProgram();
      p.step("wait:MenuScreen");
      return menu();
   }

   /** First run: accepts the privacy panel and the welcome panel, which leaves the game list. */
   public MenuScreen enter() throws Exception {
      start();
      tapButton("Privacy accept");
      tapButton("Welcome create");
      return menu();
   }

   public MenuScreen menu() {
      return (MenuScreen) p.currentScreen();
   }

   public GameScreen context() {
      return (GameScreen) menu().params;
   }

   public void tap(Actor a) throws Exception {
      Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
      p.touch(v.x, v.y, v.x, v.y);
      p.frames(40);
   }

   public Actor label(String text) {
      for (Object[] a : p.actors()) {
         if (text.equals(a[1])) {
            return (Actor) a[0];
         }
      }
      throw new AssertionError("not shown: " + text + "\n" + p.screen());
   }

   /** Taps the button of WidgetFactory's icon with caption. */
   public void tapButton(String caption) throws Exception {
      tap(label(caption).getParent().getChildren().first());
   }

   /** The menu's options button, then the option with that caption. */
   public void option(String caption) throws Exception {
      tap(menu().getOptionsButton());
      tapButton(caption);
   }

   /** Whether the menu's stage holds an actor of that class. */
   public boolean onStage(Class<?> type) {
      for (Actor a : menu().stage.getActors()) {
         if (type.isInstance(a)) {
            return true;
         }
      }
      return false;
   }

   /** The first actor on the menu's stage, at any depth, that the test accepts. */
   public <T extends Actor> T find(Class<T> type, java.util.function.Predicate<T> test) {
      com.badlogic.gdx.utils.Array<Actor> open = new com.badlogic.gdx.utils.Array<>(menu().stage.getActors());
      while (open.size > 0) {
         Actor a = open.removeIndex(0);
         if (type.isInstance(a) && test.test(type.cast(a))) {
            return type.cast(a);
         }
         if (a instanceof com.badlogic.gdx.scenes.scene2d.Group) {
            open.addAll(((com.badlogic.gdx.scenes.scene2d.Group) a).getChildren());
         }
      }
      throw new AssertionError("no " + type.getSimpleName() + " on stage\n" + p.screen());
   }

   /** The actor that carries a listener of that type accepted by the test. */
   public <L> Actor withListener(Class<L> type, java.util.function.Predicate<L> test) {
      return find(Actor.class, a -> {
         for (Object l : a.getListeners()) {
            if (type.isInstance(l) && test.test(type.cast(l))) {
               return true;
            }
         }
         return false;
      });
   }

   public void assertShows(String text) {
      assertTrue("not shown: " + text + "\n" + p.screen(), p.shows(text));
   }
}
