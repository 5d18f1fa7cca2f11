package org.welvidex.fpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.widgets.PrivacyPanel;

import app.carousel.MenuDriver;
import app.carousel.MenuScreen;
import app.carousel.PurchaseClickListener;
import app.carousel.ShopPanel;
import app.game.Game;
import app.game2.BaseGame;
import app.game2.GameScreen;
import app.game2.PrefsStore;
import app.core4.MigratingPreferences;
import app.core4.PreferencesStore;
import app.state.GameCatalog;

/** GameActivity as Android starts it: the menu with the catalog's games, the purchase gate, settings and the crash-report choice kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
   final MenuDriver d = new MenuDriver();

   @Test
   public void startReachesTheMenuWithTheCatalogsGames() throws Exception {
      MenuScreen menu = d.enter();
      BaseGame game = (BaseGame) Gdx.app.getApplicationListener();
      GameScreen context = d.context();
      GameCatalog catalog = (GameCatalog) context.gameState.catalog;
      assertEquals(game.gameNames.length, catalog.items.size);
      for (String name : game.gameNames) {
         Game def = context.gameState.get(name);
         assertNotNull(name, def);
         assertNotNull(name, def.implementation);
         assertTrue(name, menu.getGames().contains(def, true));
      }
      String first = context.gameState.bundle.get(menu.getGames().first().name);
      d.assertShows(first);
   }

   @Test
   public void purchaseGateStaysLocked() throws Exception {
      d.enter();
      GameScreen context = d.context();
      assertFalse(context.preferences.isFullVersion());
      d.option("Options settings");
      // the billing stand-in has no store: the purchase fails and nothing is unlocked
      d.tap(d.withListener(PurchaseClickListener.class, l -> l.switching_field == 0));
      d.assertShows(context.strings.get("purchase.failed.no.store"));
      assertFalse(context.preferences.isFullVersion());
      assertFalse(context.preferences.isAdFree());
      // the upgrade page stays in the settings
      assertTrue(d.onStage(ShopPanel.class));
      d.assertShows("Settings title");
   }

   @Test
   public void settingsPersistAcrossARestart() throws Exception {
      d.enter();
      d.option("Options settings");
      boolean leftHanded = !d.context().settings.leftHanded;
      // the interface settings are on the panel's second page
      d.tapButton("Next");
      d.tap(d.label("Left handed"));
      d.tapButton("Done");

      MenuScreen menu = restart();
      assertFalse(d.onStage(PrivacyPanel.class));
      assertTrue(d.context().settings.privacyProcessed);
      assertEquals(leftHanded, d.context().settings.leftHanded);
      assertTrue(menu.getGames().size > 0);
   }

   @Test
   public void theCrashReportChoiceOutlivesARestart() throws Exception {
      // the first run's privacy panel is accepted with its crash-report box checked
      d.start();
      assertTrue(d.find(CheckBox.class, c -> true).isChecked());
      d.tapButton("Privacy accept");
      d.tapButton("Welcome create");

      restart();
      d.option("Privacy settings");
      assertTrue(d.p.screen(), d.find(CheckBox.class, c -> true).isChecked());
   }

   /** Android destroys the activity, the store writes its file, the program starts again. */
   MenuScreen restart() throws Exception {
      PreferencesStore store = d.context().preferenceStore;
      PrefsStore file = (PrefsStore) (store instanceof MigratingPreferences ? ((MigratingPreferences) store).delegate : store);
      d.controller.pause().stop().destroy();
      // the file is written on the store's own thread
      file.executor.shutdown();
      assertTrue(file.executor.awaitTermination(10, TimeUnit.SECONDS));
      return d.start();
   }
}
