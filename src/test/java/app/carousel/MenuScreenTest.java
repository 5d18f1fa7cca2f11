/*
 * Runs the real program through MenuDriver, which taps actors at their screen centre and then
 * steps frames, and checks that each menu screen or filter changes a setting or the listed games.
 * Tests that need the game list call enter(), which accepts the first-run privacy and welcome
 * panels; the first and last tests call start() and stay on the privacy panel. HTML pages are
 * checked by joining the text of the visible HtmlWidget's parse tree.
 */
package app.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvidex.fpack.games.CategoryClickListener;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.DeletePlayerClickListener;
import org.welvidex.fpack.widgets.MultiClickListener;
import org.welvidex.fpack.widgets.PlayerSelectListener;
import org.welvidex.fpack.widgets.PrivacyPanel;
import org.welvidex.fpack.widgets.ToggleStateWidget;
import org.welvidex.fpack.widgets.UnlockPanel;

import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameSettings;
import app.html.HtmlNode;
import app.html.HtmlWidget;
import app.state.GameCatalog;
import icons.GameIcon;

/** The screens the menu offers, opened as the menu opens them, each with one action that changes what it shows. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
   /**
    * JUnit makes a new test instance per test method, so each test gets its own driver and
    * program.
    */
   final MenuDriver d = new MenuDriver();

   /**
    * Joins text depth first, a node's own text before its children's, with null text counting as
    * empty: a node "A" with children "B" and "C" gives "ABC".
    */
   static String text(HtmlNode node) {
      StringBuilder sb = new StringBuilder(node.text == null ? "" : node.text);
      for (HtmlNode child : node.children) {
         sb.append(text(child));
      }
      return sb.toString();
   }

   /** The text of the HTML page on the menu's stage. */
   String page() {
      // find searches the stage breadth first and takes the first visible HtmlWidget; with none it
      // throws an AssertionError.
      HtmlWidget html = d.find(HtmlWidget.class, w -> w.isVisible());
      return text(html.parser.root);
   }

   @Test
   public void firstRunPrivacyPanelAcceptLeadsToTheGameList() throws Exception {
      MenuScreen menu = d.start();
      GameSettings settings = d.context().settings;
      assertTrue(d.onStage(PrivacyPanel.class));
      assertTrue(page(), page().contains("Privacy base"));
      assertFalse(settings.privacyProcessed);
      // Until the privacy panel is accepted the menu lists no games.
      assertEquals(0, menu.getGames().size);

      d.tapButton("Privacy accept");
      assertTrue(settings.privacyProcessed);
      d.assertShows("Welcome");
      d.tapButton("Welcome create");
      assertFalse(settings.newInstall);
      // After the welcome panel the menu lists every catalog item.
      assertEquals(d.context().gameState.catalog.items.size, menu.getGames().size);
      // Either layout is accepted, since the zoom setting picks which one shows.
      assertTrue(menu.content instanceof CardGridGroup || menu.content instanceof CarouselWidget);
   }

   @Test
   public void settingsPanelTogglesLeftHanded() throws Exception {
      d.enter();
      d.option("Options settings");
      // The settings option opens a ShopPanel.
      assertTrue(d.onStage(ShopPanel.class));
      d.assertShows("Sound settings");
      boolean before = d.context().settings.leftHanded;
      // the interface settings are on the panel's second page
      d.tapButton("Next");
      // The option's label is tapped itself, not the icon above it as tapButton does.
      d.tap(d.label("Left handed"));
      assertEquals(!before, d.context().settings.leftHanded);
      d.tapButton("Done");
      // Done removes the panel from the stage.
      assertFalse(d.onStage(ShopPanel.class));
   }

   @Test
   public void statisticsPanelListsTheGamesAndOpensThePlayerChooser() throws Exception {
      d.enter();
      d.option("Options stats");
      assertTrue(d.onStage(BottomBar.class));
      d.assertShows("Stats global");
      d.assertShows("Klondike");
      // The first actor in breadth-first order with a PlayerSelectListener opens the chooser.
      d.tap(d.withListener(PlayerSelectListener.class, l -> true));
      d.assertShows("Select player");
   }

   @Test
   public void creditsAndVersionPagesShowTheirHtml() throws Exception {
      MenuScreen menu = d.enter();
      d.option("Options credits");
      assertTrue(page(), page().contains("Credits"));
      d.tapButton("Play");
      // Play leaves the credits without opening a PieceSetChooser.
      assertFalse(d.onStage(app.games2.PieceSetChooser.class));

      // an update from version 12: the notes of 13 and 14
      d.context().settings.version = 12;
      // Called directly instead of restarting; the frames that follow let the popup lay out before
      // its text is read. Afterwards the stored version is expected to be 14.
      menu.checkVersionPopup();
      d.p.frames(40);
      assertTrue(page(), page().contains("Version 14"));
      assertEquals(14, d.context().settings.version);
   }

   @Test
   public void privacyOptionReopensThePanel() throws Exception {
      d.enter();
      d.option("Privacy settings");
      assertTrue(d.onStage(PrivacyPanel.class));
      boolean before = d.context().settings.crashReportEnabled;
      // Tapping the label flips the checkbox; the setting is read only after accept.
      d.tap(d.label("Checkbox crashlytics"));
      d.tapButton("Privacy accept");
      assertEquals(!before, d.context().settings.crashReportEnabled);
   }

   @Test
   public void optionsMenuStandsTheUnlockLinesOneUnderTheOther() throws Exception {
      d.enter();
      d.tap(d.menu().getOptionsButton());
      UnlockPanel lock = d.find(UnlockPanel.class, u -> u.isVisible());
      Rectangle line1 = textBox(lock.line1Label), line2 = textBox(lock.line2Label);
      // Two text boxes that do not overlap mean the lines stand apart.
      assertFalse(line1 + " over " + line2, line1.overlaps(line2));
   }

   /** Where a label's text stands on the stage: its laid-out text, centred in the label's height. */
   static Rectangle textBox(Label label) {
      GlyphLayout text = label.getGlyphLayout();
      // The box starts at the label's left and (height - text height) / 2 above its bottom: a
      // label 40 high with text 20 high puts the text 10 above the bottom.
      Vector2 at = label.localToStageCoordinates(new Vector2(0, (label.getHeight() - text.height) / 2));
      return new Rectangle(at.x, at.y, text.width, text.height);
   }

   @Test
   public void contactOpensAMailAndQuitEndsTheApp() throws Exception {
      d.enter();
      d.option("Options contact");
      Intent chooser = shadowOf((Activity) d.controller.get()).getNextStartedActivity();
      Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      // The contact option starts a chooser whose EXTRA_INTENT is the mail intent.
      assertEquals(Intent.ACTION_SENDTO, mail.getAction());
      assertEquals("mailto", mail.getData().getScheme());

      d.option("Options quit");
      // The quit option finishes the activity.
      assertTrue(((Activity) d.controller.get()).isFinishing());
   }

   @Test
   public void refusedGuestDeletionKeepsTheGuestsScores() throws Exception {
      d.enter();
      app.game2.GameScreen context = d.context();
      PlayerProfile guest = context.gameState.players.findProfile(PlayerRegistry.guestId);
      // The first board of the first game that has pieces gets a score of 10 for the guest.
      GameIcon board = context.gameState.catalog.games.select(g -> g.pieces.size > 0).iterator().next().pieces.first();
      board.putScore(guest.id, 10);
      // the player form's delete label asks to confirm; its yes is refused for the guest
      new MultiClickListener(context, guest, null, null, d.menu().stage, 0).clicked(null, 0, 0);
      // action 1 selects the confirming yes; the lookup returns the actor, so the listener itself
      // is taken again from the actor's listeners.
      DeletePlayerClickListener yes = (DeletePlayerClickListener) d.withListener(DeletePlayerClickListener.class, l -> l.action == 1)
            .getListeners().select(l -> l instanceof DeletePlayerClickListener).iterator().next();
      // The refused deletion throws, and the guest's score stays 10.
      assertThrows(GdxRuntimeException.class, () -> yes.clicked(null, 0, 0));
      assertEquals(10, board.scoreOf(guest.id));
   }

   @Test
   public void categoryFilterKeepsTheCardGames() throws Exception {
      MenuScreen menu = d.enter();
      // Child 1 of the zoom group opens the category filter window.
      d.tap(menu.getZoomGroup().getChildren().get(1));
      assertTrue(d.onStage(CategoryFilterWindow.class));
      d.tap(d.withListener(CategoryClickListener.class, l -> "category.cards".equals(l.category)));
      assertTrue(d.context().settings.filterCategories);
      // categoryGames[0] holds the card game names; every listed game must be one of them.
      List<String> cards = Arrays.asList(menu.categoryGames[0]);
      assertTrue(menu.getGames().size > 0);
      for (Game game : menu.getGames()) {
         assertTrue(game.name, cards.contains(game.name));
      }
   }

   @Test
   public void favouritesFilterDropsAnUnfavouredGame() throws Exception {
      MenuScreen menu = d.enter();
      int all = menu.getGames().size;
      // Child 2 opens the favourites panel; tapping the first toggle unfavours one game, whose
      // name becomes the first entry of unfavorites.
      d.tap(menu.getZoomGroup().getChildren().get(2));
      assertTrue(d.onStage(MenuPanel.class));
      d.tap(d.find(ToggleStateWidget.class, t -> true));
      String dropped = d.context().settings.unfavorites.first();
      d.tapButton("Favorites yes");
      assertTrue(d.context().settings.filterFavorites);
      // Exactly one game fewer is listed.
      assertEquals(all - 1, menu.getGames().size);
      for (Game game : menu.getGames()) {
         assertNotEquals(dropped, game.name);
      }
   }

   @Test
   public void playerCountFilterKeepsGamesForFivePlayers() throws Exception {
      MenuScreen menu = d.enter();
      int all = menu.getGames().size;
      d.tap(menu.getZoomGroup().getChildren().get(3));
      // Choosing 5 keeps only games whose maxValue is at least 5, so the list must shrink but not
      // empty.
      d.tap(d.withListener(MinPlayersListener.class, l -> l.players == 5));
      d.tapButton("Players yes");
      assertTrue(d.context().settings.filterNbPlayers);
      assertEquals(5, d.context().settings.minPlayers);
      assertTrue(menu.getGames().size > 0 && menu.getGames().size < all);
      for (Game game : menu.getGames()) {
         assertTrue(game.name, game.maxValue() >= 5);
      }
   }

   @Test
   public void zoomSwitchesBetweenGridAndCarousel() throws Exception {
      MenuScreen menu = d.enter();
      Class<?> before = menu.content.getClass();
      boolean zoomed = d.context().settings.menuZoomed;
      // Whichever zoom icon is visible is tapped; both the content class and the setting must
      // flip.
      d.tap(menu.plusIcon.isVisible() ? menu.plusIcon : menu.minusIcon);
      assertNotEquals(before, menu.content.getClass());
      assertNotEquals(zoomed, d.context().settings.menuZoomed);
   }

   @Test
   public void aPageThatFailsToParseKeepsLaterLinksWorking() throws Exception {
      d.start();
      // With only start(), the visible HtmlWidget is the privacy panel's.
      HtmlWidget html = d.find(HtmlWidget.class, w -> w.isVisible());
      // The test treats this plain text as a page that fails to parse; the next page's links must
      // still work.
      html.setHtml("Privacy");
      html.setHtml("<html><a href=\"https://example.com/privacy\">Privacy policy</a></html>");
      d.p.frames(40);
      Rectangle link = html.renderContext.links.first().bounds;
      // The first link's bounds are in the widget's own coordinates; their centre is turned into
      // screen coordinates the way MenuDriver.tap does.
      Vector2 v = html.getStage().stageToScreenCoordinates(html.localToStageCoordinates(link.getCenter(new Vector2())));
      d.p.touch(v.x, v.y, v.x, v.y);
      d.p.frames(40);
      Intent view = shadowOf((Activity) d.controller.get()).getNextStartedActivity();
      // Tapping the link starts an activity whose data is the link's address.
      assertEquals("https://example.com/privacy", view.getDataString());
   }
}
