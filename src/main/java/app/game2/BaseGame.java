/*
 * Boots the board game collection on libGDX. The constructor stores the platform services it is
 * given and fixes the ordered list of game ids. create() turns each id into a definition through
 * createDefinition, builds the catalog and the unlocker, queues the startup assets, and hands
 * control to a loading overlay whose tasks finish the setup. The game field is filled later by the
 * startup task chain, and it is what pause() persists and loadAutosave() inspects. setScreen marks
 * the app dirty on every real change, and loadAutosave decides whether the saved running game can
 * be resumed.
 */
package app.game2;

import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.ads2.LiteManager;
import app.ads2.MusicSettings;
import background.Background;
import app.core4.AdSettings;
import app.core4.AnalyticsTracker;
import app.core4.Layout;
import app.core4.PreferencesStore;
import app.core4.SoundManager;
import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerRegistry;
import app.game.Snapshot;
import locale.Locale2;
import app.lobby.GameKryoFactory;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import app.nearby.ActivityHolder;
import catalog.Frame;

import org.welvidex.fpack.games.GameScreenFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;

import app.boot.ScaledViewport;
import app.core4.AssetRequest;
import app.font.FontSkinLoader;
import org.welvidex.bgl.ui.widgets.UbjsonPolygonLoader;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import app.boot.SkinAtlasTask;
import app.boot.AssetLoadTask;
import app.games.*;

public abstract class BaseGame extends com.badlogic.gdx.Game {
    public final SoundManager soundEffects;
    public final app.font.ActivityHolder activity;
    public final Background background;
    public final ActivityHolder androidServices;
    public final GameKryoFactory kryoPool;
    public final Flavor flavor;
    public final FileHandleResolver fileResolver;
    public final InstantAppDetector instantAppDetector;
    public final AdSettings achievements;
    public final MusicSettings musicSettings;
    public final Locale2 errorReporter;
    public final PurchaseManager purchaseManager;
    public final PreferencesStore preferenceProvider;
    /**
     * Passed unchanged to the GameScreen that StartupTask builds.
     */
    public final boolean hasMultitouch;
    public final LiteManager versionInfo;
    public final IdleState feedbackSender;
    public final AnalyticsTracker statistics;
    public final String[] gameNames;
    /**
     * Set to "fpack" by create; it names the settings preferences and is passed to
     * SavedStateLoader and to the GameScreen.
     */
    public String gameId;
    /**
     * Built in create from the player registry and every game definition; loadAutosave casts its
     * players back to PlayerRegistry.
     */
    public Frame saveStore;
    /**
     * Not assigned in create; StartupTask.run passes whatever it holds into the GameScreen.
     */
    public GameSettings settings;
    /**
     * Null until the startup chain assigns the built GameScreen, so pause checks it and
     * loadAutosave requires it.
     */
    public GameScreen game;
    /**
     * Stays null until create builds it, which is why dispose checks for null.
     */
    public FullVersionUnlocker session = null;
    /**
     * Starts true and is set again by every setScreen call that really changes the screen; nothing
     * in this class clears it.
     */
    public boolean dirty = true;

    public BaseGame(SoundManager soundEffects, Flavor flavor, AnalyticsTracker statistics,
                    app.font.ActivityHolder activity, Background background,
                    GameKryoFactory kryoPool, ActivityHolder androidServices, Locale2 errorReporter, IdleState feedbackSender, boolean hasMultitouch,
                    AdSettings achievements, Layout layout, InstantAppDetector instantAppDetector, MusicSettings musicSettings, LiteManager versionInfo, PurchaseManagerGoogleBilling purchaseManager, PreferencesStore preferenceProvider) {
        this.flavor = flavor;
        this.kryoPool = kryoPool;
        this.androidServices = androidServices;
        this.background = background;
        this.instantAppDetector = instantAppDetector;
        this.soundEffects = soundEffects;
        this.feedbackSender = feedbackSender;
        this.hasMultitouch = hasMultitouch;
        this.achievements = achievements;
        this.musicSettings = musicSettings;
        this.statistics = statistics;
        this.errorReporter = errorReporter;
        this.purchaseManager = purchaseManager;

        this.preferenceProvider = preferenceProvider;
        this.versionInfo = versionInfo;
        this.activity = activity;
        // Resolves the text bundles (game_rules) by base name, among the internal files.
        fileResolver = new InternalFileHandleResolver();
        // The order of these ids across the four groups is the order of gameNames, and so of the
        // definitions create builds. The groups hold 20 + 12 + 7 + 9 = 48 ids, each with a case in
        // createDefinition.
        Array<String> list = new Array<>(new String[]{
                "chess",
                "reversi",
                "draughts",
                "alquerque",
                "chinese.checkers",
                "backgammon",
                "nine.mens.morris",
                "neutron",
                "bagh.bandi",
                "awale",
                "peg.solitaire",
                "klotski",
                "mahjong",
                "shisensho",
                "sudoku",
                "minesweeper",
                "mastermind",
                "domino",
                "mexican.train",
                "ludo",
        });
        list.addAll(
                "horses",
                "game.of.goose",
                "snakes.n.ladders",
                "memory",
                "connect.four",
                "battleship",
                "squares",
                "animal.war",
                "tictactoe",
                "yahtzee",
                "shut.the.box",
                "zanzibar"
        );
        list.addAll("air.hockey",
                "passe.trappe",
                "nain.jaune",
                "crazy.eights",
                "kings.corner",
                "crapette",
                "crapette.nordique"
        );
        list.addAll("klondike",
                "freecell",
                "spider",
                "forty.thieves",
                "king.pile",
                "aces.up",
                "pyramid",
                "poker.solitaire",
                "golf"
        );

        // toArray(String.class) yields a real String[] rather than Object[], so the final field
        // can be typed.
        gameNames = list.toArray(String.class);
    }


    /** The assets of the whole program, loaded by the loading screen's tasks. */
    public AssetManager assets;
    /**
     * Created in create; the same bundle goes to the player registry, to every game definition and
     * to StartupTask.
     */
    public I18NBundle bundle;

    /**
     * Builds the catalog (one game definition per id in gameNames), the full-version unlocker and
     * the loading screen with its tasks; when they are done, DispatchTask(16) shows the menu or
     * the autosaved game.
     */
    @Override
    public void create() {
        assets = new AssetManager();
        // Set before any sound is queued; StartupTask later fetches the click sound through this
        // reference, so it must point at the same manager.
        soundEffects.assetManager = assets;
        // The custom loaders are registered before any request.load below, so every queued
        // texture, skin, widget config and shader goes through them rather than the default
        // loaders.
        assets.setLoader(Texture.class, new WebpTextureLoader(assets.getFileHandleResolver()));
        assets.setLoader(Skin.class, new FontSkinLoader(assets.getFileHandleResolver()));
        assets.setLoader(WidgetConfig.class, new UbjsonPolygonLoader(assets.getFileHandleResolver()));
        assets.setLoader(ShaderProgram.class, new ShaderLoader(assets.getFileHandleResolver()));
        // The ui strings are read from the classpath as UTF-8, not through fileResolver.
        bundle = I18NBundle.createBundle(Gdx.files.classpath("org/welvidex/bgl/ui/res/strings"), "UTF-8");
        PlayerRegistry players = new PlayerRegistry(bundle);
        Array<Game> games = new Array<>();
        // Definitions are created eagerly in gameNames order; a name without a case would throw
        // from createDefinition and abort create.
        for (String name : gameNames) games.add(createDefinition(name, players, bundle));
        gameId = "fpack";
        saveStore = new Frame(players, games, bundle);
        // Built here, before the loading screen starts, because StartupTask.run passes
        // context.session into the GameScreen.
        session = new FullVersionUnlocker(versionInfo, purchaseManager, achievements);

        // The same limits as the screens of the app context (ScreenParams sorts 640/480 and 1280/720).
        ScaledViewport viewport = new ScaledViewport(480f, 640f, 720f, 1280f);
        // Loaded directly rather than through assets, so the overlay can draw its backdrop before
        // any loading task has run; the overlay and the backdrop share this one program.
        ShaderProgram shader = new ShaderProgram(Gdx.files.internal("shaders/back.pattern.vert"), Gdx.files.internal("shaders/back.pattern.frag"));
        ShaderOverlay loading = new ShaderOverlay(viewport, this, shader);
        // This local backdrop shadows the background field, which is not touched here.
        ShaderBackground background = new ShaderBackground(shader, loading);
        background.setFillParent(true);
        loading.stage.addActor(background);
        // Keeps the backdrop behind any actor the overlay adds to its stage.
        background.toBack();
        // The preferences named by gameId, read by the first SettingsLoader and by StartupTask for
        // the sound values; this local shadows the settings field.
        prefs.Preferences settings = preferenceProvider.getPreferences(gameId);
        // The essential assets and the sounds are queued for AssetLoadTask; the skin (over the ui
        // atlas) comes with its own task.
        for (AssetRequest request : new AssetRequest[]{GameAssets.phoneAtlas, GameAssets.pawnAtlas, GameAssets.appIcon,
                GameAssets.clickSound, GameAssets.flipCardSound, GameAssets.moveCardSound, GameAssets.bellSound, GameAssets.bassSound,
                GameAssets.success1Sound, GameAssets.success2Sound, GameAssets.swooshSound, GameAssets.errorSound, GameAssets.undoSound,
                GameAssets.redoSound, GameAssets.diceRollSound, GameAssets.explosionSound, GameAssets.explosionWaterSound,
                GameAssets.flyingMissileSound, GameAssets.bonusSound, GameAssets.malusSound,
                // The menu's shaders and backgrounds.
                GameAssets.grayscaleShader, GameAssets.highlightShader, GameAssets.pressedShader, GameAssets.fontDistanceShader,
                GameAssets.backPatternShader, GameAssets.backPatternDimShader, GameAssets.backImageDimShader, GameAssets.cardShader,
                GameAssets.gameboxShader, GameAssets.gameboxOverlayIconShader, GameAssets.gameboxOverlayTitleShader,
                GameAssets.blackCherryTexture, GameAssets.deskWoodTexture, GameAssets.darkWoodTexture,
                GameAssets.backgroundSwirlTexture, GameAssets.backgroundCarpetTexture,
                // The atlases the menu's previews and choosers draw from, and its game box.
                GameAssets.cardsAtlas, GameAssets.mahjongAtlas, GameAssets.dominoAtlas, GameAssets.chessAtlas,
                GameAssets.gameboxModel, GameAssets.gameboxTexture}) {
            // load only queues the request; the files are read when AssetLoadTask drives the
            // manager.
            request.load(assets);
        }
        loading.addTask(new AssetLoadTask(assets));
        loading.addTask(new SkinAtlasTask(assets, GameAssets.uiAtlas, GameAssets.skin));
        loading.addTask(new SettingsLoader(this, "Settings", 10f, settings, 1));
        // The players, game options and histories GameScreen.persist saved, before the app context takes them.
        loading.addTask(new SavedStateLoader(saveStore, preferenceProvider, gameId, "Players", 10f));
        // StartupTask.run reads the skin from assets, so it relies on the skin task above having
        // finished.
        loading.addTask(new StartupTask(this, settings, assets, bundle));
        loading.addTask(new GameRegistrar(this, "Games", 10f, 0));
        loading.addTask(new PreloadTask(this, assets));
        loading.addTask(new SettingsLoader(this, "Scale", 1f, loading, 0));
        // No screen is set yet, so this only shows the overlay and sizes it to the display.
        setScreen(loading);
    }

    /** The definition of the game with this id, with its options and computer players. */
    public static Game createDefinition(String name, PlayerRegistry players, I18NBundle bundle) {
        // Matching is by exact, case-sensitive string. A null name throws NullPointerException
        // from the switch, and an unknown one throws IllegalArgumentException. Several ids share
        // GameSetup.create or GameDefinition and differ only by the int argument.
        return switch (name) {
            case "chess" -> new ChessGame(players);
            case "chinese.checkers" -> app.games.GameSetup.create(players, bundle, 0);
            case "connect.four" -> app.games.GameSetup.create(players, bundle, 1);
            case "draughts" -> app.games.GameSetup.create(players, bundle, 2);
            case "neutron" -> app.games.GameSetup.create(players, bundle, 3);
            case "nine.mens.morris" -> app.games.GameSetup.create(players, bundle, 4);
            case "reversi" -> app.games.GameSetup.create(players, bundle, 5);
            case "air.hockey" -> new GameDefinition(players, bundle, 0);
            case "battleship" -> new GameDefinition(players, bundle, 2);
            case "domino" -> new GameDefinition(players, bundle, 4);
            case "game.of.goose" -> new GameDefinition(players, bundle, 5);
            case "nain.jaune" -> new GameDefinition(players, bundle, 6);
            case "shut.the.box" -> new GameDefinition(players, bundle, 9);
            case "tictactoe" -> new GameDefinition(players, bundle, 10);
            case "zanzibar" -> new GameDefinition(players, bundle, 12);
            case "alquerque" -> new AlquerqueGame(players);
            case "backgammon" -> new BackgammonGame(players);
            case "bagh.bandi" -> new BaghBandiGame(players);
            case "awale" -> new AwaleGame(players, bundle);
            case "peg.solitaire" -> new PegSolitaireGame(players);
            case "klotski" -> new KlotskiGame(players, bundle);
            case "mahjong" -> new MahjongGame(players);
            case "shisensho" -> new ShisenshoGame(players);
            case "sudoku" -> new SudokuLevelScreen(players);
            case "minesweeper" -> new MinesweeperGame(players);
            case "mastermind" -> new MastermindGame(players);
            case "mexican.train" -> new MexicanTrainGame(players);
            case "ludo" -> new LudoGame(players, bundle);
            case "horses" -> new HorsesGame(players, bundle);
            case "snakes.n.ladders" -> new SnakesAndLaddersGame(players, bundle);
            case "memory" -> new MemoryGame(players);
            case "squares" -> new SquaresSettings(players);
            case "animal.war" -> new AnimalWarLevel(players, bundle);
            case "yahtzee" -> new YahtzeeGame(players);
            case "passe.trappe" -> new PasseTrappeGame(players);
            case "crazy.eights" -> new CrazyEightsGame(players);
            case "kings.corner" -> new KingsCornerGame(players);
            case "crapette" -> new CrapetteGame(players, bundle);
            case "crapette.nordique" -> new CrapetteNordiqueGame(players, bundle);
            case "klondike" -> new KlondikeGame(players);
            case "freecell" -> new FreecellGame(players);
            case "spider" -> new SpiderGame4(players);
            case "forty.thieves" -> new FortyThievesGame(players);
            case "king.pile" -> new KingPileGame(players);
            case "aces.up" -> new AcesUpGame(players);
            case "pyramid" -> new PyramidGame(players);
            case "poker.solitaire" -> new PokerSolitaire(players);
            case "golf" -> new GolfGame(players);
            default -> throw new IllegalArgumentException("Unknown game " + name);
        };
    }

    /** Saves the state before the activity goes to the background. */
    @Override
    public void pause() {
        // Until the startup chain has built the game screen there is nothing to persist, so only
        // the framework pause runs.
        if (game != null) game.persist();
        super.pause();
    }

    @Override
    public void dispose() {
        // The base dispose hides the current screen first; the unlocker and then the asset manager
        // are released after it.
        super.dispose();
        if (session != null) session.dispose();
        assets.dispose();
    }

    /**
     * Set the current screen. The old screen, if any, is hidden, and the new screen, if any, is shown
     * and resized to the current display size.
     * Also marks the game as dirty.
     *
     * @param screen may be {@code null}
     */
    @Override
    public final void setScreen(Screen screen) {
        // Unlike the libGDX base method, passing the screen that is already current does nothing:
        // it is not hidden and shown again, and dirty is left as it is.
        if (this.screen != screen) {
            dirty = true;
            if (this.screen != null) this.screen.hide();
            this.screen = screen;
            if (this.screen != null) {
                this.screen.show();
                this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            }
        }
    }

    /**
     * Returns the screen factory of the game recorded as running only when its autosave exists and
     * parses into a setup with no flagged seat; every other path returns null.
     */
    public final GameScreenFactory loadAutosave() {


        // Requires game to be set; a null runningGame means no game was running and leads straight
        // to null.
        final String autosaveGId = game.settings.runningGame;
        if (autosaveGId != null) {
            // The autosave lives in its own preferences, named by the save key, a dot and the game
            // id; for the id "chess" that is saveKey + ".chess".
            prefs.Preferences autosave = preferenceProvider.getPreferences(game.saveKey + '.' + autosaveGId);
            if (autosave.contains("autosave")) {
                // The definition is looked up by the same id; a missing definition, or one without
                // an implementation, is logged and treated as no autosave.
                Game g = game.gameState.get(autosaveGId);
                if (g == null) {
                    Gdx.app.log("FPack", "Failed to find game def");
                    return null;
                } else if (g.implementation == null) {
                    Gdx.app.log("FPack", "No skin defined for " + g.name);
                    return null;
                }

                try {
                    // The stored text is parsed as a Snapshot, and its title is handed to
                    // GameSetup.fromJson with the definition and players; the resulting setup is
                    // only checked here, never kept.
                    GameSetup ctx = GameSetup.fromJson(new Json().fromJson(Snapshot.class, autosave.getStringOrEmpty("autosave")).title, g, (PlayerRegistry) saveStore.players);
                    if (ctx == null)
                        return null;
                    else if (ctx.hasFlaggedSeat()) {
                        return null;
                    }
                } catch (Exception ignored) {

                    return null;
                }
                // The implementation is assumed to be a GameScreenFactory; another type would
                // throw ClassCastException here, outside the try.
                return (GameScreenFactory) g.implementation;
            }
        }
        return null;
    }

}
