/*
 * Main menu built on a circular option widget: it supplies a custom privacy row and sends each
 * selected option key to its own panel or action. Every branch reads the game screen from
 * menu.params, so menu must be set before the superclass constructor builds the options. The
 * stats, privacy, settings and credits panels open on menu.stage and report their transitions back
 * to the menu. Quit fades the stage out and then exits the app, and contact hands off to the
 * feedback sender.
 */
package app.carousel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;


import org.welvidex.bgl.ui.widgets.FadeVisibilityController;
import org.welvidex.bgl.ui.widgets.CompositeLifecycle;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.fpack.widgets.IconSelectButton;
import org.welvidex.fpack.widgets.HtmlIconResolver;
import org.welvidex.fpack.widgets.CircleMenuWidget;
import org.welvidex.fpack.widgets.PrivacyPanel;
import org.welvidex.fpack.widgets.PlayerSelectListener;
import org.welvidex.fpack.widgets.BottomBar;
import org.welvidex.fpack.widgets.WidgetFactory;
import org.welvidex.fpack.widgets.AvatarGrid;

import app.font.PixelSnapLabel;
import app.game.Game;
import app.game2.FeedbackMailSender;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.core4.AssetRequest;
import app.boot.ScreenParams;
import app.services.GplusService;
import app.sound.SoundSettings;
import icons.GameIcon;
import app.state.GameCatalog;
import com.badlogic.gdx.utils.Align;

public final class MainMenuDialog
        extends CircleMenuWidget {
    public static final int DEFAULT_MODE = 0;
    public final MenuScreen menu;

    public MainMenuDialog(MenuScreen menuscreen, GameScreen gamescreen, Object aobj[]) {
        // Set before super: CircleMenuWidget builds the options there, and createOption reads menu.
        menu = menuscreen;
        // The object array is cast to String[] and passed on as the option keys, so an array of
        // any other runtime type fails with ClassCastException.
        super(gamescreen, (String[]) aobj);
    }

    /**
     * Only the "privacy" key gets a custom row, a lock icon with a caption key that depends on the
     * unlock state. Every other key falls through to the default row.
     */
    public Table createOption(String s) {
        if ("privacy".equals(s)) {
            StringBuilder stringbuilder = (new StringBuilder()).append("options.privacy");
            String s1;
            Table table;
            // Unlocked preferences give the caption key "options.privacy.info", and locked ones
            // give "options.privacy.settings".
            if (((GameScreen) menu.params).preferences.isUnlocked()) {
                s1 = ".info";
            } else {
                s1 = ".settings";
            }
            table = WidgetFactory.createLocalizedIconWithCaption(assets, bundle, "lock", stringbuilder.append(s1).toString());
            // Shrinks the actor named "icon" inside the built table to three quarters of its size.
            table.findActor("icon").setScale(0.75F);
            return table;
        } else {
            return super.createOption(s);
        }
    }

    public void onOptionSelected(String s) {
        // "quit" and "escape" both fade the whole stage out over 0.4 seconds. Because of the
        // sequence, the exit runs only after the fade finishes.
        if ("quit".equals(s) || "escape".equals(s)) {
            getStage().addAction(Actions.sequence(Actions.fadeOut(0.4F), Actions.run(() -> com.badlogic.gdx.Gdx.app.exit())));
            return;
        }
        if ("stats".equals(s)) {
            GameScreen gamescreen = (GameScreen) menu.params;
            // The stats panel notifies the menu of its transitions and fades menu.content while it
            // is shown.
            BottomBar bottombar = new BottomBar(gamescreen);
            bottombar.addTransitionListener(menu);
            bottombar.addTransitionListener(new FadeVisibilityController(menu.content));
            bottombar.addPane("game.time", true);
            bottombar.getPaneLabel("game.time").setText(bottombar.context.strings.get("stats.global"));
            Table table = bottombar.getPageTable("game.time");
            AssetRequest assetrequest = GameAssets.appIcon;
            // The app icon request is loaded into the panel's asset manager and added to the
            // panel's disposables, so the texture's lifetime follows the panel.
            assetrequest.load(bottombar.context.assets);
            bottombar.disposables.add(assetrequest);
            Image image = new Image(new com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion((com.badlogic.gdx.graphics.Texture) bottombar.context.assets.get(assetrequest.fileName, assetrequest.type))), Scaling.fit);
            table.defaults().pad(2.0F);
            image.setAlign(Align.left);
            // Clicking the icon triggers a player-select listener bound to the panel, the icon and
            // the stats table.
            image.addListener(new PlayerSelectListener(bottombar, image, table));
            // Game stats are filled with null as the second argument, and dice stats are built
            // before any leaderboard rows.
            bottombar.fillGameStats(table, null, image);
            bottombar.buildDiceStats();
            // Games with recorded statistics first, then those without
            for (Array.ArrayIterator array = ((Array) gamescreen.gameState.catalog.games).iterator(); array.hasNext();)
            {
                Game game = (Game) array.next();
                for (Array.ArrayIterator iterator = game.pieces.iterator(); iterator.hasNext();) {
                    GameIcon gameicon = (GameIcon) iterator.next();
                    String id = gameicon.id;
                    // Icons whose title starts with "lb.mahjong." never get a row, in either
                    // pass.
                    if (!id.startsWith("lb.mahjong.") && gameicon.scores.size > 0) {
                        bottombar.buildLeaderboard(gameicon);
                    }
                }

            }

            // The filters of the two passes (scores.size > 0, then scores.size == 0) cover every
            // case, so each icon without the excluded prefix gets exactly one row. For example,
            // icons A with 3 scores, B with 0 and C with 1 become rows A, C, B.
            for (Array.ArrayIterator array = ((Array) gamescreen.gameState.catalog.games).iterator(); array.hasNext();)
            {
                Game game = (Game) array.next();
                for (Array.ArrayIterator iterator = game.pieces.iterator(); iterator.hasNext();) {
                    GameIcon gameicon = (GameIcon) iterator.next();
                    String id = gameicon.id;
                    if (!id.startsWith("lb.mahjong.") && gameicon.scores.size == 0) {
                        bottombar.buildLeaderboard(gameicon);
                    }
                }

            }

            // The panel is shown only after all leaderboard rows exist.
            bottombar.showOnStage(menu.stage);
            return;
        }
        if ("privacy".equals(s)) {
            // Unlike stats and settings, the privacy panel only notifies the menu and does not
            // fade menu.content.
            ScreenParams screenparams = menu.params;
            PrivacyPanel privacypanel = new PrivacyPanel((GameScreen) screenparams);
            privacypanel.addTransitionListener(menu);
            privacypanel.showOnStage(menu.stage);
            return;
        }
        if ("contact".equals(s)) {
            GameScreen gamescreen = (GameScreen) menu.params;
            // With no feedbackSender, the contact option does nothing.
            if (gamescreen.feedbackSender != null) {
                // The strings bundle, the flavor name and the literal "Menu" are passed to the
                // mail sender.
                gamescreen.feedbackSender.sendFeedbackMail(gamescreen.strings, gamescreen.flavor.name, "Menu");
                return;
            }
            return;
        }
        if ("settings".equals(s)) {
            GameScreen gamescreen2 = (GameScreen) menu.params;
            // The grid is built with a null first argument, and its owner is set before the first
            // rebuildAvatars call. SettingsDialogListener calls rebuildAvatars again after each
            // player form completes. Automatic adding is turned off after the rebuild.
            AvatarGrid avatargrid = new AvatarGrid(null, gamescreen2);
            avatargrid.owner = new SettingsDialogListener(gamescreen2, menu, avatargrid);
            avatargrid.rebuildAvatars();
            avatargrid.autoAdd = false;
            // The domino atlas is queued on the game's asset manager before the shop panel is
            // built.
            GameAssets.dominoAtlas.load(gamescreen2.assets);
            // The shop panel's done button is a localized icon caption that uses "icon-ok" and
            // "done".
            ShopPanel shoppanel = new ShopPanel(gamescreen2, gamescreen2.layout, gamescreen2.assets, gamescreen2.sounds, gamescreen2.strings, gamescreen2.settings, WidgetFactory.createLocalizedIconWithCaption(gamescreen2.assets, gamescreen2.strings, "icon-ok", "done"));
            shoppanel.addTransitionListener(menu);
            shoppanel.addTransitionListener(new FadeVisibilityController(menu.content));
            shoppanel.showOnStage(menu.stage);
            // The login page is skipped for service type 2, an unavailable service or an existing
            // sign-in. Otherwise it gets a caption and info text built from the service name.
            GplusService gplusservice = new GplusService(gamescreen2.background);
            I18NBundle strings;
            // Both branches set strings to the screen's bundle, so every later pane label uses
            // gamescreen2.strings.
            if (gplusservice.getType() == 2 || !gplusservice.isAvailable() || gplusservice.isSignedIn()) {
                strings = gamescreen2.strings;
            } else {
                I18NBundle strings7 = gamescreen2.strings;
                Label label1 = new PixelSnapLabel(strings7.format("gplus.login.info", new Object[] {
                    gplusservice.getServiceName()
                }), gamescreen2.skin, "default-15");
                label1.setWrap(true);
                shoppanel.getPaneLabel("gplus.login").setText(strings7.format("gplus.login", new Object[] {
                    gplusservice.getServiceName()
                }));
                // Only type 1 adds the "icon-g+" icon panel before the text. Other types show the
                // label alone.
                if (gplusservice.getType() == 1) {
                    shoppanel.getPageTable("gplus.login").add(WidgetFactory.createIconPanel(gamescreen2.assets, "icon-g+"));
                }
                shoppanel.getPageTable("gplus.login").add(label1).expand().fill().row();
                // The listener sits on the whole page table, so a click anywhere on the login page
                // signs in with action 0.
                shoppanel.getPageTable("gplus.login").addListener(new GplusButtonListener(gamescreen2, shoppanel, 0));
                strings = gamescreen2.strings;
            }
            // Locked preferences get an upgrade page with an unlock row (purchase action 0) and a
            // restore row (action 1). A one-pixel gray line spanning both columns separates the
            // two rows.
            if (!gamescreen2.preferences.isUnlocked()) {
                I18NBundle strings6 = gamescreen2.strings;
                Table table1 = shoppanel.getPageTable("upgrade");
                shoppanel.getPaneLabel("upgrade").setText(strings6.get("unlock.settings.title"));
                Label label3 = new PixelSnapLabel(strings6.get("unlock.settings.info"), gamescreen2.skin, "default-15");
                label3.setWrap(true);
                table1.add(new Image(gamescreen2.skin.getDrawable("lock"), Scaling.fit)).prefHeight(48F);
                table1.add(label3).expand().fill().row();
                table1.addListener(new PurchaseClickListener(gamescreen2, menu, shoppanel, 0));
                table1.add(new Image(gamescreen2.skin.newDrawable("white", Color.GRAY))).fill().height(1.0F).expandX().colspan(2).pad(5F).row();
                Label label4 = new PixelSnapLabel(strings6.get("unlock.settings.restore"), gamescreen2.skin, "default-15");
                label4.setWrap(true);
                table1.add(new Image(gamescreen2.skin.getDrawable("icon-forward"), Scaling.fit)).prefHeight(48F);
                table1.add(label4).expand().fill().row();
                table1.addListener(new PurchaseClickListener(gamescreen2, menu, shoppanel, 1));
            }
            // The player, sound and UI panes are filled on every settings call, whatever the
            // sign-in or unlock state.
            shoppanel.getPaneLabel("player.settings").setText(strings.get("edit.players"));
            // The player and sound pages drop their background, while the UI page uses the skin's
            // "gray" drawable.
            shoppanel.getPageTable("player.settings").setBackground((Drawable)null);
            shoppanel.getPageTable("player.settings").add(avatargrid).expand().fill().row();
            shoppanel.getPaneLabel("sound.settings").setText(strings.get("sound.settings"));
            shoppanel.getPageTable("sound.settings").setBackground((Drawable)null);
            shoppanel.getPageTable("sound.settings").add(SoundSettings.create(gamescreen2)).expand().fill();
            shoppanel.getPaneLabel("ui.settings").setText(strings.get("ui.settings"));
            shoppanel.getPageTable("ui.settings").setBackground(gamescreen2.skin.getDrawable("gray"));
            // The UI page holds the left-handed toggle and the icon selector, one per row.
            shoppanel.getPageTable("ui.settings").add(new LeftHandedToggle(gamescreen2, new LeftHandedSetting(gamescreen2.settings))).row();
            shoppanel.getPageTable("ui.settings").add(new IconSelectButton(gamescreen2, menu)).row();
            // This condition differs from the login one only in isSignedIn, so at most one of the
            // login and logout pages is filled per call. A click here uses action 1, which signs
            // out.
            if (gplusservice.isAvailable() && gplusservice.isSignedIn() && gplusservice.getType() != 2) {
                Label label5 = new PixelSnapLabel(strings.format("gplus.logout.info", new Object[] {
                    gplusservice.getServiceName()
                }), gamescreen2.skin, "default-15");
                label5.setWrap(true);
                shoppanel.getPaneLabel("gplus.logout").setText(strings.format("gplus.logout", new Object[] {
                    gplusservice.getServiceName()
                }));
                if (gplusservice.getType() == 1) {
                    shoppanel.getPageTable("gplus.logout").add(WidgetFactory.createIconPanel(gamescreen2.assets, "icon-g+"));
                }
                shoppanel.getPageTable("gplus.logout").add(label5).expand().fill().row();
                shoppanel.getPageTable("gplus.logout").addListener(new GplusButtonListener(gamescreen2, shoppanel, 1));
                return;
            }
        } else if ("credits".equals(s)) {
            GameScreen gamescreen = (GameScreen)menu.params;

            // The credits dialog gets one combined lifecycle hook that notifies the menu and fades
            // menu.content.
            LifecycleHook lifecyclehook[] = new LifecycleHook[2];
            lifecyclehook[0] = menu;
            lifecyclehook[1] = new FadeVisibilityController(menu.content);
            CompositeLifecycle compositelifecycle = new CompositeLifecycle(lifecyclehook);
            // Missing-key exceptions are turned off only for this lookup, so an absent "credits"
            // key returns the bundle's "???credits???" marker instead of throwing. The global flag
            // is then set back to true.
            I18NBundle.setExceptionOnMissingKey(false);
            String credits = gamescreen.strings.get("credits");
            I18NBundle.setExceptionOnMissingKey(true);
            // A null result or the missing-key marker means there are no credits, and no dialog is
            // shown.
            if (credits != null && !credits.equals("???credits???"))
                HtmlIconResolver.showIconDialog(gamescreen, menu.stage, compositelifecycle, credits, null);

        }
    }
}
