/*
 * Runs the play screen for one game. The constructor builds a stage whose root is a depth-aware
 * group holding a button overlay (top and bottom headers, game container, options icon), then adds
 * the notification stack and a black fade-in. Each frame, render lays out the game widget or
 * background, updates network state and draws. setGame attaches a game widget with its state
 * history and listeners, and releaseGame or dispose detach them, so the two must alternate.
 * Progress is kept across sessions as a JSON snapshot in preferences, written by saveGame and read
 * back by restoreAutosave.
 */
package org.welvidex.fpack.games;

import com.badlogic.gdx.utils.Align;
import android.opengl.GLES20;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.reflect.ClassReflection;

import app.ads2.AdActionRunnable;
import app.ads2.AdMobService;
import app.ads2.FirebaseAnalyticsService;
import app.ads2.MusicSettings;
import app.game2.GameAssets;
import app.game2.InstallHeader;
import app.billing.AuthReceiverManager;
import app.boot.BaseScreen;
import app.core3.NonContinuousRendering;
import app.lobby.DiscardDialog;
import common.DefaultInputListener;
import app.core4.AnalyticsTracker;
import app.core4.AssetRequest;
import app.core4.Layout;
import app.core4.PreferencesStore;
import app.game.BaseLifecycle;
import app.game.Game;
import app.game.Snapshot;
import app.lobby.GuestLobbyHandler;
import app.lobby.NetworkManager;
import app.lobby.OfflineState;
import app.lobby.OnlineHeader;
import com.badlogic.gdx.Gdx;
import prefs.Preferences;
import app.core3.NonContinuousGraphics;
import history.StateStack;

import org.welvidex.bgl.ui.games.GameLayoutGroup;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.DepthGroup;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.widgets.HtmlIconResolver;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.ShaderToggleButton;
import org.welvidex.fpack.widgets.WidgetFactory;

public final class GameScreen extends BaseScreen {
    /**
     * Null while no game is attached. It is cast to AnimatedGroup and Actor throughout, so every
     * widget passed to setGame must be both.
     */
    public ZoomControl gameWidget;
    /**
     * History of the current world. Its bytes go into the autosave snapshot, and restoreAutosave
     * feeds them back through restore.
     */
    public StateStack gameSession;
    /**
     * World listener registered by setGame. It is set and cleared together with gameWidget, and
     * setGame refuses to run while either is still set.
     */
    public BaseLifecycle closeCallback;
    public final GameRunnable reloadAction = new GameRunnable(this, 1);
    public final GameScreenFactory config;
    public final DepthGroup depthRoot;
    public final GameOverlayToggle pauseToggle;
    public final GameUIHandler gameListener;
    /**
     * Extras actor from the factory, created on the first setGame only and then reused for every
     * later game; it stays null if the factory returns none.
     */
    public Actor background;
    public final ShaderToggleButton optionsIcon;
    public final Container gameContainer;
    public final OnlineHeader topBar;
    public final InstallHeader bottomBar;
    public final GameLayoutGroup buttonOverlay;
    public final GameApplication applicationListener;
    /** The app context: params, typed as the app.game2.GameScreen it is. */
    public final app.game2.GameScreen context;

    public GameScreen(GameScreenFactory config, app.game2.GameScreen params) {
        super(params, "org.welvidex.fpack." + config.gameDef.name, params.polygonBatch);
        this.config = config;
        this.context = params;
        GameAssets.undoSound.loadBlocking(params.assets);
        GameAssets.redoSound.loadBlocking(params.assets);

        // Widens the camera's clipping range to depths from -50 to 50, so content drawn with depth
        // inside that range is not cut off.
        this.stage.getViewport().getCamera().far = 50.0f;
        this.stage.getViewport().getCamera().near = -50.0f;

        depthRoot = new DepthGroup();
        // The group is given the stage before it becomes the root, so it already knows its stage
        // when it is installed.
        depthRoot.setStage(this.stage);
        this.stage.setRoot(depthRoot);
        String name = config.gameDef.name;
        // Marks this game as running in the settings; fadeToBlack clears the mark again when the
        // screen is left.
        params.settings.runningGame = name;

        pauseToggle = new GameOverlayToggle(this);
        gameListener = new GameUIHandler(this);
        GameAssets.iconAsset(name).loadBlocking(params.assets);
        stage.addListener(DefaultInputListener.INSTANCE);

        background = null;

        optionsIcon = WidgetFactory.createIconPanel(params.assets, "icon-options");
        // Both the panel and its first child are sized to 64 by 64. The bottom-right origin makes
        // the zero-scale animation in GameOverlayToggle shrink the icon into that corner.
        optionsIcon.getChildren().first().setSize(64f, 64f);
        optionsIcon.setSize(64f, 64f);
        optionsIcon.setOrigin(Align.bottomRight);

        gameContainer = new Container<>();
        gameContainer.setTouchable(Touchable.childrenOnly);
        gameContainer.setTransform(true);
        gameContainer.pack();
        // A transformed container with a bottom-center origin collapses toward the bottom edge
        // when scaled to zero.
        gameContainer.setOrigin(Align.bottom);

        topBar = new OnlineHeader(params);
        bottomBar = new InstallHeader(params);

        buttonOverlay = new GameLayoutGroup(this, 1);
        buttonOverlay.setTouchable(Touchable.childrenOnly);
        // This name is how setGame finds the overlay, so that each game widget is inserted just
        // below it.
        buttonOverlay.setName("Button overlay");
        buttonOverlay.setFillParent(true);
        buttonOverlay.addActor(topBar);
        buttonOverlay.addActor(bottomBar);
        buttonOverlay.addActor(gameContainer);
        buttonOverlay.addActor(optionsIcon);
        buttonOverlay.setTransform(false);
        // The overlay starts fully transparent and fades in over half a second.
        buttonOverlay.getColor().a = 0;
        buttonOverlay.addAction(Actions.fadeIn(0.5f, Interpolation.pow2Out));
        stage.addActor(buttonOverlay);

        optionsIcon.addListener(new MainMenuClickListener(this));

        stage.addListener(new GameKeyListener(this, 1));
        applicationListener = new GameApplication();
        ((Array) params.fontLoader.listeners).add(applicationListener);

        // Starting at scale zero, the pause2 call queues a shrink, and resume2 replaces it with a
        // grow to full size. The container and icon therefore grow in over 0.5 s, and the pause
        // count ends back at zero.
        gameContainer.setScale(0);
        optionsIcon.setScale(0);
        pauseToggle.pause2();
        pauseToggle.resume2();
        // Rules
        stage.getRoot().addActor(params.notifications);

        // A full-screen black image fades out over half a second and then removes itself,
        // revealing the screen.
        Image fade = new Image(params.skin.getDrawable("black"));
        fade.setFillParent(true);
        fade.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.removeActor()));
        stage.getRoot().addActor(fade);
    }

    /**
     * Builds the menu's option keys in display order. The rules entry is offered only when the
     * factory has rules, and contact only when a feedback sender exists. pauseToggle is added to
     * the menu's transition listeners before it is shown.
     */
    public static void showMainMenu(GameScreen screen) {
        // Main options
        Array<String> options = new Array<>(String.class);
        options.add("play");
        options.add("new-game");
        options.add("home");
        if (screen.config.hasRules()) {
            options.add("rules");
        }
        app.game2.GameScreen params = ((app.game2.GameScreen) screen.params);
        if (params.feedbackSender != null) {
            options.add("contact");
        }
        options.add("stats");
        options.add("settings");
        options.add("privacy");
        ModalBackground phb = new GameMenuScreen(screen, params, options.toArray());
        phb.transitionListeners.add(screen.pauseToggle);
        phb.showOnStage(screen.stage);
    }

    public static void showRules(GameScreen screen) {
        final GameScreenFactory config = screen.config;
        // Load rules
        String key = config.gameDef.name + ".rules";
        // With missing-key exceptions switched off, I18NBundle returns the key wrapped in "???"
        // instead of throwing. The check below uses that to detect a game without rules. The
        // switch is turned back on right after the lookup, so other bundle lookups still throw.
        I18NBundle.setExceptionOnMissingKey(false);
        app.game2.GameScreen context = config.context;
        String string = I18NBundle.createBundle(context.fileResolver.resolve("game_rules"), "ISO-8859-1").get(key);
        I18NBundle.setExceptionOnMissingKey(true);

        GameDisposableScreen table;
        // Rule assets are loaded, and the HTML view is built, only when real rule text was found;
        // otherwise nothing is shown.
        if (string.equals("???" + key + "???")) {
            table = null;
        } else {
            config.rulesAssets.loadAssets(context.assets);
            table = new GameDisposableScreen(config, new HtmlIconResolver(context, false));
            table.setFont(context.skin.getFont("normal"));
            table.setHtml(string);
        }
        if (table != null) {
            app.game2.GameScreen params = (app.game2.GameScreen) screen.params;
            ScrollPane scroll = new ScrollPane(table, params.skin);
            // Only vertical scrolling is allowed, so the rules text wraps to the screen width.
            scroll.setScrollingDisabled(true, false);

            DepthClearWidget mbg = new DepthClearWidget(params.skin.getDrawable("black"), table);
            mbg.state = 2;
            mbg.addTransitionListener(screen.pauseToggle);
            mbg.setFillParent(true);
            Actor close = WidgetFactory.createLocalizedIconWithCaption(params.assets, params.strings, "icon-play", "play");
            close.addListener(new RulesCloseListener(screen, mbg));
            // The grid has three columns: layout edge cells, the scroll pane, a one-pixel white
            // divider spanning all columns, then the play button that closes the dialog.
            Table layer = new Table();
            layer.setFillParent(true);
            Layout layout = params.layout;
            layer.add(layout.topEdge()).colspan(3).row();
            layer.add(layout.leftEdge());
            layer.add(scroll).pad(8f).expand().fill();
            layer.add(layout.rightEdge()).row();
            layer.add(new Image(params.skin.getDrawable("white"))).expandX().height(1f).fill().colspan(3).row();
            layer.add(layout.leftEdge());
            layer.add(close).center().expand().pad(5f).row();
            layer.add(layout.rightEdge()).row();
            layer.add(layout.bottomEdge()).colspan(3).row();
            mbg.addActor(layer);

            mbg.showOnStage(screen.stage);
        }
    }

    @Override
    public final void render(float delta) {
        ((app.game2.GameScreen) params).assets.update();
        // The frame delta passed in is ignored; the timing comes from NonContinuousRendering instead.
        delta = NonContinuousRendering.getDeltaTime();
        super.render(delta);
        // The depth mask is switched on before the clear, because glClear leaves the depth buffer
        // untouched while writes to it are masked.
        GLES20.glDepthMask(true);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        final Stage stage = this.stage;

        final Group root = stage.getRoot();
        ((app.game2.GameScreen) params).fontManager.applyFallbackStyles(root);
        NetworkManager menuController = ((app.game2.GameScreen) params).networkManager;
        // The lobby state machine advances once per frame, but only when networking is set up.
        if (menuController != null) {
            menuController.state.update();
        }
        // Set game widget position
        Rectangle frame = ((app.game2.GameScreen) params).layout.toStageBounds(stage);

        // Set position for the notification stack
        ((app.game2.GameScreen) params).notifications.setBounds(frame.x, frame.y, frame.width, frame.height);
        ZoomControl gw = gameWidget;
        Actor bo = buttonOverlay;
        if (gw != null) {
            // Fill-parent is turned off so that the explicit frame bounds below are kept.
            if (gw instanceof com.badlogic.gdx.scenes.scene2d.utils.Layout) {
                ((com.badlogic.gdx.scenes.scene2d.utils.Layout) gw).setFillParent(false);
            }
            ((Actor) gameWidget).setBounds(frame.x, frame.y, frame.width, frame.height);
            // The frame rectangle is reused for the space left outside it. For example, a 480 by
            // 800 world with a 480 by 700 frame passes width 0 and height 100, with the frame's x
            // and y unchanged.
            frame.height = stage.getViewport().getWorldHeight() - frame.height;
            frame.width = stage.getViewport().getWorldWidth() - frame.width;
            ((AnimatedGroup) gameWidget).layout.setViewBounds(0, frame);
            bo.setZIndex(((Actor) gameWidget).getZIndex());
        } else {
            // Without a game, the background itself is stretched over the whole world at scale 1.
            Actor bg = background;
            if (bg != null) {
                bg.setScale(1f);
                background.setBounds(0, 0, stage.getViewport().getWorldWidth(), stage.getViewport().getWorldHeight());
                bo.setZIndex(background.getZIndex());
            }
        }
        stage.act(delta);
        // Moving the overlay to the front after act keeps its buttons above anything actions added
        // or reordered this frame.
        bo.toFront();

        MusicSettings as = ((app.game2.GameScreen) params).musicSettings;
        ZoomControl widget = gameWidget;
        // Music is turned off only when both conditions hold: there is no running game (no widget,
        // or its world reports a stage), and there is no network manager or it is offline. Any
        // other combination leaves it on.
        boolean enabled = true;
        if (widget == null || ((AnimatedGroup) widget).world.hasStage()) {
            NetworkManager menuController1 = ((app.game2.GameScreen) params).networkManager;
            if (menuController1 == null || menuController1.state instanceof OfflineState) {
                enabled = false;
            }
        }
        as.setEnabled(enabled);

        stage.draw();
        // After each drawn frame, the non-continuous manager is marked inactive, when one exists.
        NonContinuousGraphics cm1 = NonContinuousRendering.nonContinuousManager;
        if (cm1 != null) {
            cm1.active = false;
        }
    }

    @Override
    public final void resize(int width, int height) {
        // Font scale is the world-to-screen width ratio; for example, a 480-unit world on a
        // 960-pixel screen gives 0.5.
        super.resize(width, height);
        ((app.game2.GameScreen) params).rescaleFonts(stage.getViewport().getWorldWidth() / stage.getViewport().getScreenWidth());
        // Asks for a frame so the new size is drawn even when rendering is not continuous.
        Gdx.graphics.requestRendering();
    }

    @Override
    public final void dispose() {
        // Saving comes first, while gameWidget is still attached and its world can still be read.
        saveGame();

        // Dialogs are hidden and disposed at once, with no animation, because the screen is going
        // away.
        closeDialogs(false);
        super.dispose();
        topBar.dispose();
        bottomBar.dispose();
        Game gameDef = config.gameDef;

        AssetRequest skin = GameAssets.skin;
        AssetRequest iconAsset = GameAssets.iconAsset(gameDef.name);
        app.game2.GameScreen params = (app.game2.GameScreen) this.params;
        // Releases the icon loaded by the constructor. The sounds loaded there are released at the
        // end.
        iconAsset.unload(params.assets);
        depthRoot.dispose();
        if (background != null && ClassReflection.isInstance(Disposable.class, background)) {
            ((Disposable) background).dispose();
        }
        // Removes the font listener the constructor registered, so the font loader keeps no
        // reference to this screen.
        if (applicationListener != null) {
            ((Array) params.fontLoader.listeners).removeValue(applicationListener, true);
        }

        // Detaches the game as releaseGame does, but without committing the world, since the state
        // has already been saved above.
        if (gameWidget != null) {
            Actor bg = background;
            if (bg != null) {
                ((AnimatedGroup) gameWidget).layout.removeView(bg);
            }
            ((Actor) gameWidget).remove();
            ZoomControl widget = gameWidget;
            GameUIHandler listener = gameListener;
            ((AnimatedGroup) widget).listeners.removeValue(listener, true);
            ((AnimatedGroup) gameWidget).world.removeListener(closeCallback);
            ZoomControl widget1 = gameWidget;
            if (widget1 instanceof Disposable) {
                ((Disposable) widget1).dispose();
            }
            closeCallback = null;
            gameWidget = null;
        }
        GameAssets.undoSound.unload(params.assets);
        GameAssets.redoSound.unload(params.assets);
    }

    public final void saveGame() {
        ZoomControl zw = gameWidget;
        // The world reporting no stage is taken as a game in progress.
        if (zw != null && !((AnimatedGroup) zw).world.hasStage()) {
            var log = Gdx.app;
            GameScreenFactory config = this.config;
            log.log("GameScreen", "Saving game for " + config.gameDef.name);
            // The snapshot holds the world spec and the history bytes. restoreAutosave checks slot
            // 14 before it logs a load failure.
            Snapshot sn = new Snapshot(((AnimatedGroup) gameWidget).world.spec, gameSession.toBytes(), 1);
            sn.slot = 14;
            app.game2.GameScreen params = ((app.game2.GameScreen) this.params);
            // Preference files are named saveKey, a dot and the game name; for saveKey "a" and
            // game "b" the file is "a.b".
            Preferences p = params.preferenceStore.getPreferences(params.saveKey + '.' + (config.gameDef).name);
            p.putString("autosave", new Json().toJson(sn, Snapshot.class));
            p.flush();
        } else if (zw != null) {
            // A finished game's autosave is removed, so that the game is not resumed.
            app.game2.GameScreen params = (app.game2.GameScreen) this.params;
            Preferences p = params.preferenceStore.getPreferences(params.saveKey + '.' + config.gameDef.name);
            p.remove("autosave");
            p.flush();
        }
    }

    /** Leaves the play screen: the fade to black ends in the exit step. */
    public final void exit() {
        fadeToBlack();
    }

    public final void fadeToBlack() {
        // Pausing hides the overlay, and clearing the root's listeners stops input from reaching
        // the game while the fade runs.
        pauseToggle.pause2();
        Stage s = this.stage;
        s.getRoot().clearListeners();

        app.game2.GameScreen params = ((app.game2.GameScreen) this.params);
        params.settings.runningGame = null;
        Image fade = new Image(params.skin.getDrawable("black"));
        fade.setFillParent(true);
        fade.getColor().a = 0;
        // The fade image takes keyboard and scroll focus and has its own capture listener, so
        // input during the fade goes to it. When the fade-in completes, the GameRunnable step
        // runs.
        fade.addCaptureListener(new GameKeyListener(this, 0));
        fade.addAction(
                Actions.sequence(
                        Actions.fadeIn(0.5f, Interpolation.pow2Out),
                        Actions.run(new GameRunnable(this, 0))
                )
        );
        s.addActor(fade);
        s.setKeyboardFocus(fade);
        s.setScrollFocus(fade);
    }

    /**
     * Closes all shown dialogs in the stage, either with their hide animation or at once.
     */
    public final void closeDialogs(boolean animated) {
        // The stage's actor list is read again on every pass, because hiding a dialog can change
        // it.
        for (int i = 0; i < stage.getActors().size; i++) {
            Actor a = stage.getActors().get(i);
            if (a instanceof ModalBackground) {
                ModalBackground d = (ModalBackground) a;
                if (d.shown) {
                    if (animated) {
                        d.hideWithFade();
                    } else {
                        d.hide(null);
                        d.dispose();
                        // Stepping back assumes hide removed the dialog from the actor list, so
                        // the next actor has moved into slot i.
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Detaches the current game and its listeners and disposes the widget when it is Disposable.
     * The world is committed first only while the game is still in progress. After this, setGame
     * can attach a new game.
     */
    public final void releaseGame() {
        if (gameWidget != null) {
            Actor bg = background;
            if (bg != null) {
                ((AnimatedGroup) gameWidget).layout.removeView(bg);
            }
            ((Actor) gameWidget).remove();
            ZoomControl widget = gameWidget;
            GameUIHandler listener = gameListener;
            ((AnimatedGroup) widget).listeners.removeValue(listener, true);
            ((AnimatedGroup) gameWidget).world.removeListener(closeCallback);
            if (!(((AnimatedGroup) gameWidget).world.hasStage())) {
                ((AnimatedGroup) gameWidget).world.commit(0);
            }
            ZoomControl widget1 = gameWidget;
            if (widget1 instanceof Disposable) {
                ((Disposable) widget1).dispose();
            }
            closeCallback = null;
            gameWidget = null;
        }
        gameSession = null;
    }

    /**
     * Scans only the direct children of the root and returns the first PlayerSelectPanel, or null
     * when there is none.
     */
    public final PlayerSelectPanel findSidePanel() {
        for (int i = 0; i < stage.getRoot().getChildren().size; i++) {
            if (stage.getRoot().getChildren().get(i) instanceof PlayerSelectPanel) {
                return (PlayerSelectPanel) stage.getRoot().getChildren().get(i);
            }
        }
        return null;
    }

    public final void setGame(Actor game, GameActionTask actionTask) {
        // The extras actor is requested from the factory only while no background exists, then put
        // behind everything else on the stage.
        if (background == null) {
            Actor bg = config.createExtras();
            if ((background = bg) != null) {
                stage.addActor(bg);
                background.toBack();
            }
        }

        // Precondition: releaseGame (or dispose) must have run since the last setGame; otherwise
        // this throws.
        if (gameWidget != null || closeCallback != null) {
            throw new GdxRuntimeException("Bug : previous game was not released");
        }

        gameWidget = (ZoomControl) game;

        // The background is added to the game's layout at view slot 1; releaseGame and dispose
        // remove it again.
        if (background != null) {
            ((AnimatedGroup) gameWidget).layout.addView(1, background);
        }

        gameSession = new StateStack(((AnimatedGroup) gameWidget).world);

        closeCallback = actionTask;
        ((AnimatedGroup) gameWidget).world.addListener(actionTask);
        ((AnimatedGroup) gameWidget).addListener2(gameListener);
        app.game2.GameScreen params = ((app.game2.GameScreen) this.params);
        gameContainer.setActor(new NewGameStack(params, gameWidget, gameSession, this));

        Group root = stage.getRoot();
        // Inserting the game just before the named overlay puts it below the buttons in drawing
        // order.
        root.addActorBefore(root.findActor("Button overlay"), game);
        AdMobService ads = (AdMobService) params.adSettings;
        // The ad action is posted to the Android UI thread, and only when an ad request exists.
        if (ads.adRequest != null) {
            AdActionRunnable action = new AdActionRunnable(ads, 1);
            ads.activity.runOnUiThread(action);
        }
    }

    public final void showEndDialog(boolean newGameOnly) {
        Stage stage = this.stage;
        if (!newGameOnly) {
            app.game2.GameScreen params = ((app.game2.GameScreen) this.params);
            NetworkManager mc = params.networkManager;
            // A guest in a lobby is shown the discard dialog instead of the end options, unless
            // only a new game is being offered.
            if (mc != null && mc.state instanceof GuestLobbyHandler) {
                DiscardDialog.show(params, stage, new GameRunnable(this, 2));
                return;
            }
        }
        ModalBackground phb = config.createOptionsPanel(newGameOnly, new AuthReceiverManager(this, newGameOnly));
        phb.addTransitionListener(pauseToggle);
        phb.showOnStage(stage);
    }

    /**
     * Loads and starts autosave game found in preferences
     *
     * @return true if loading was successful, false otherwise
     */
    public final boolean restoreAutosave() {
        Snapshot snapshot = null;
        app.game2.GameScreen params = ((app.game2.GameScreen) this.params);
        PreferencesStore p = params.preferenceStore;
        String saveKey = params.saveKey;
        GameScreenFactory config = this.config;
        Preferences prefs = p.getPreferences(saveKey + '.' + (config.gameDef).name);
        if (prefs.contains("autosave")) {
            try {
                snapshot = new Json().fromJson(Snapshot.class, prefs.getString("autosave", null));
                // The already-run flag is written before loading, so it stays set even when the
                // load below fails.
                prefs.putBoolean("already.run", true);
                prefs.flush();
                WidgetGroup game = config.loadSavedGame(snapshot);
                if (game != null) {
                    setGame(game, new GameActionTask(this));
                    StateStack session = this.gameSession;
                    byte[] data = snapshot.data;
                    session.restore(data);
                    return true;
                }
                // A null game from the factory leads to the new-game dialog, and the method
                // returns false.
                showEndDialog(true);
            } catch (Exception ex) {
                // A load failure is logged only when parsing failed (snapshot still null) or the
                // snapshot carries slot 14.
                if (snapshot == null || snapshot.slot == 14) {
                    AnalyticsTracker tracker = params.tracker;
                    Game gameDef = config.gameDef;
                    ((FirebaseAnalyticsService) tracker).logEvent("load_fail", gameDef.name, ex.getMessage());
                }
                showEndDialog(true);
            }
        } else {
            showEndDialog(true);
        }
        return false;
    }

    @Override
    public final void pause() {
        // The game is saved before the overlay pauses, so an app pause that ends the process still
        // keeps progress.
        saveGame();
        pauseToggle.pause2();
    }

    @Override
    public final void resume() {
        pauseToggle.resume2();
    }
}
