package app.game2;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import app.ads2.LiteManager;
import app.ads2.MusicSettings;
import app.background.Background;
import app.core4.AdSettings;
import app.core4.AnalyticsTracker;
import app.core4.Layout;
import app.core4.PreferencesStore;
import app.core4.SoundManager;
import app.font.FontResources;
import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerRegistry;
import app.game.Snapshot;
import app.input.Locale2;
import app.lobby.GameKryoFactory;
import app.navigation.BackAction;
import app.nearby.ActivityHolder;
import app.save.Frame;

import org.welvidex.fpack.games.GameScreenFactory;

/**
 * Holds the platform services handed in at startup and the current screen. The list of game names
 * is also built here.
 */
public abstract class BaseGame extends i2.d_2 {
    public final SoundManager soundEffects;
    public final FontResources resources;
    public final Background storage;
    public final ActivityHolder androidServices;
    public final GameKryoFactory kryoPool;
    public final Flavor flavor;
    public final BackAction backHandler;
    public final InstantAppDetector installer;
    public final AdSettings achievements;
    public final MusicSettings leaderboard;
    public final Locale2 inputHandler;
    public final f3.h_2 purchaseManager;
    public final PreferencesStore preferenceProvider;
    public final boolean lowPower;
    public final LiteManager versionInfo;
    public final IdleState localization;
    public final AnalyticsTracker statistics;
    public final String[] gameNames;
    public String gameId;
    public Frame saveStore;
    public GameSettings profile;
    public GameScreen game;
    public FullVersionUnlocker session = null;
    public boolean dirty = true;

    public BaseGame(SoundManager soundEffects, Flavor flavor, AnalyticsTracker statistics,
                    FontResources resources, Background storage,
                    GameKryoFactory kryoPool, ActivityHolder androidServices, Locale2 inputHandler, IdleState localization, boolean lowPower,
                    AdSettings achievements, Layout layout, InstantAppDetector installer, MusicSettings leaderboard, LiteManager versionInfo, PurchaseManagerGoogleBilling purchaseManager, PreferencesStore preferenceProvider) {
        this.flavor = flavor;
        this.kryoPool = kryoPool;
        this.androidServices = androidServices;
        this.storage = storage;
        this.installer = installer;
        this.soundEffects = soundEffects;
        this.localization = localization;
        this.lowPower = lowPower;
        this.achievements = achievements;
        this.leaderboard = leaderboard;
        this.statistics = statistics;
        this.inputHandler = inputHandler;
        this.purchaseManager = purchaseManager;

        this.preferenceProvider = preferenceProvider;
        this.versionInfo = versionInfo;
        this.resources = resources;
        backHandler = new BackAction(this);
        sa.c_2.a = sa.m_2.g;
        // gameNames keeps exactly the order of these four batches, with this list first and the
        // last batch at the end.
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

        // toArray(String.class) returns a typed String[] rather than Object[].
        gameNames = list.toArray(String.class);
    }


    /**
     * Set the current screen. The old screen, if any, is hidden, and the new screen, if any, is shown
     * and resized to the current display size.
     * Also marks the game as dirty.
     *
     * @param screen may be {@code null}
     */
    @Override
    public final void a(i2.i_2 screen) {
        // Setting the screen that is already current does nothing, so hide and show are never run
        // twice for it. The old screen is hidden before the new one is shown and sized.
        if (this.a != screen) {
            dirty = true;
            if (this.a != null) this.a.d();
            this.a = screen;
            if (this.a != null) {
                this.a.a();
                this.a.c(m6.g_2.d_3.b(), m6.g_2.d_3.a());
            }
        }
    }

    /**
     * Returns the factory of the autosaved game, or null. It is non-null only when the per-game
     * preferences hold "autosave", the game definition exists and has a factory, and the snapshot
     * parses into a setup with no flagged seat. game must be set before this is called.
     */
    public final GameScreenFactory loadAutosave() {


        final String autosaveGId = game.settings.gameId;
        if (autosaveGId != null) {
            // The preferences name is saveKey, a dot, then the game id. For example, "save" and
            // "chess" give "save.chess".
            i2.h_2 autosave = preferenceProvider.getPreferences(game.saveKey + '.' + autosaveGId);
            if (autosave.l("autosave")) {
                Game g = game.gameState.findGame(autosaveGId);
                if (g == null) {
                    m6.g_2.c.r("FPack", "Failed to find game def");
                    return null;
                } else if (g.factory == null) {
                    m6.g_2.c.r("FPack", "No skin defined for " + g.name);
                    return null;
                }

                try {
                    // The snapshot's title field is the text passed to GameSetup.fromJson,
                    // together with the saved player registry.
                    GameSetup ctx = GameSetup.fromJson(new Json().fromJson(Snapshot.class, autosave.n("autosave")).title, g, (PlayerRegistry) saveStore.players);
                    if (ctx == null)
                        return null;
                    else if (ctx.hasFlaggedSeat()) {
                        return null;
                    }
                } catch (Exception ignored) {

                    return null;
                }
                return (GameScreenFactory) g.factory;
            }
        }
        return null;
    }

}
