package app.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.lang.reflect.Field;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.ShadowBoardWidget;
import org.welvidex.fpack.RunProgramTest;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.AvatarSelector;

import app.boot.ScreenParams;
import app.carousel.MenuScreen;

import app.core4.PreferencesStore;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.BaseGame;
import app.game2.GameScreen;
import app.nearby.BonjourService;
import app.nearby.NearbyManager;
import background.BackgroundConfig;
import prefs.Preferences;

/**
 * Two lobby stacks in one running program over loopback: the program's own hosts from the player
 * selector's host-or-join choice, a second nearby manager and app context joins from the same choice;
 * the test plays the NSD radio (Robolectric's NsdManager) between them. The host then starts the game,
 * both open its board, and a move touched on the host's board reaches the guest's logic.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyLoopbackTest {
    static void click(Actor actor) {
        for (EventListener l : actor.getListeners())
            if (l instanceof ClickListener)
                ((ClickListener) l).clicked(new InputEvent(), 0, 0);
    }

    /** Frames of the running program; the guest's app draws its screen after each. */
    static void frames(RunProgramTest p, BaseGame guestApp, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            p.frames(1);
            guestApp.render();
        }
    }

    /** Frames until the condition holds or two minutes have passed: the network works on Netty's threads in real time. */
    static void framesUntil(RunProgramTest p, BaseGame guestApp, BooleanSupplier condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 120_000; !condition.getAsBoolean() && System.currentTimeMillis() < until; )
            frames(p, guestApp, 1);
    }

    @Test
    public void aSeatColourReachesTheGuestUnchanged() throws Exception {
        RunProgramTest p = new RunProgramTest();
        p.startProgram();
        p.step("wait:MenuScreen");
        GameScreen app = ((BaseGame) Gdx.app.getApplicationListener()).game;
        GameSetup setup = new GameSetup(app.gameState.get("tictactoe"), app.gameState.players.profiles);
        setup.colors.set(0, Color.RED);
        Kryo kryo = (Kryo) ((BaseGame) app.game).kryoPool.obtain();
        Output out = new Output(256);
        kryo.writeObject(out, setup);
        assertEquals(Color.RED, kryo.readObject(new Input(out.toBytes()), GameSetup.class).getColor(0));
    }

    @Test
    public void guestJoinsHostFromTheChoiceAndAMoveOnTheHostReachesTheGuest() throws Exception {
        System.setProperty("gsm.multiplayer.address", "127.0.0.1");
        RunProgramTest p = new RunProgramTest();
        p.startProgram();
        p.step("wait:MenuScreen");
        p.step("tap:Privacy accept");
        GameScreen host = ((BaseGame) Gdx.app.getApplicationListener()).game;
        PlayerProfile ann = new PlayerProfile();
        ann.name = "Ann";
        host.gameState.players.addProfile(ann);

        // The guest: its own nearby manager (own device id) and app context in the same program.
        HashMap<String, Preferences> groups = new HashMap<>();
        PreferencesStore store = new PreferencesStore() {
            @Override
            public Preferences getPreferences(String name) {
                return groups.computeIfAbsent(name, n -> new app.game.Preferences());
            }

            @Override
            public void dispose() {
            }
        };
        NearbyManager guestNearby = new NearbyManager(store, "Guest phone", ((BaseGame) host.game).kryoPool);
        BaseGame h = (BaseGame) host.game;
        BaseGame guestApp = new BaseGame(h.soundEffects, h.flavor, h.statistics, h.activity, h.background, h.kryoPool, h.androidServices,
                h.errorReporter, h.feedbackSender, h.hasMultitouch, h.achievements, null, h.instantAppDetector, h.musicSettings, h.versionInfo,
                (PurchaseManagerGoogleBilling) h.purchaseManager, h.preferenceProvider) { };
        ScreenParams guestParams = new ScreenParams(host.name, guestApp, host.assets, host.sounds, host.strings, host.skin,
                host.tracker, host.minWidth, host.maxWidth, host.minHeight, host.maxHeight);
        GameScreen guest = new GameScreen(guestApp, guestParams, host.saveKey, host.gameState, host.settings, host.soundSettings, h.activity,
                (BackgroundConfig) host.background, guestNearby, host.flavor, host.diceSkins, host.fileResolver, host.errorReporter, host.feedbackSender,
                host.debugMode, host.adSettings, host.musicSettings, host.instantAppDetector, host.preferences, host.achievements, host.preferenceStore,
                host.polygonBatch);
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        ShadowNsdManager radio = shadowOf(nsd);
        BonjourService hostNsd = new BonjourService(nsd, host.nearbyManager), guestNsd = new BonjourService(nsd, guestNearby);
        host.nearbyManager.services.add(hostNsd);
        guestNearby.services.add(guestNsd);

        // Host: the player selector of a new game, its nearby card, then "host".
        ((MenuScreen) p.currentScreen()).openGame("tictactoe");
        p.frames(30);
        org.welvidex.fpack.games.GameScreen play = (org.welvidex.fpack.games.GameScreen) p.currentScreen();
        p.step("tap:Select nearby");
        p.frames(30);
        p.step("tap:Nearby host");
        p.frames(10);
        assertTrue(host.networkManager.isHosting());

        // Guest: its own play screen of the same game (drawn by the test, input stays with the host's), the same choice, "join".
        InputProcessor input = Gdx.input.getInputProcessor();
        org.welvidex.fpack.games.GameScreen guestPlay = new org.welvidex.fpack.games.GameScreen(
                (GameScreenFactory) host.gameState.get("tictactoe").implementation, guest);
        Field screenField = Game.class.getDeclaredField("screen");
        screenField.setAccessible(true);
        screenField.set(guestApp, guestPlay);
        Gdx.input.setInputProcessor(input);
        Stage stage = guestPlay.stage;
        StatusContainer guestMenu = new AvatarSelector(guest, host.gameState.get("tictactoe")).onlinePool;
        stage.addActor(guestMenu);
        ModalBackground choice = new ModalBackground(host.skin.getDrawable("black"));
        choice.shown = true;
        new LobbyMenuListener(choice, guestMenu, 1).clicked(new InputEvent(), 0, 0);
        assertTrue(guest.networkManager.state instanceof NearbySearchHandler);
        SearchDialog search = ((NearbySearchHandler) guest.networkManager.state).callback;

        // The radio: the host's scan finds the guest's advertised service at the configured address.
        NsdServiceInfo advertised = radio.getRegisteredServiceInfo(guestNsd.registrationListener);
        assertNotNull(advertised);
        hostNsd.discoveryListener.onServiceFound(advertised);
        advertised.setHost(InetAddress.getByName(System.getProperty("gsm.multiplayer.address")));
        radio.getResolveListeners(advertised).get(0).onServiceResolved(advertised);

        // The guest's search lists the host; its join button joins.
        String hostRow = "EP:" + host.nearbyManager.localDevice.getUuid();
        framesUntil(p, guestApp, () -> search.listTable.findActor(hostRow) != null);
        Actor row = search.listTable.findActor(hostRow);
        assertNotNull(row);
        click(((Table) row).getChildren().get(1));
        // The join: the guest's players reach the host, the host's list and then its game setup reach the guest.
        framesUntil(p, guestApp, () -> guest.networkManager.state instanceof GuestLobbyHandler && host.networkManager.state.getPlayers2().length >= 3
                && guest.networkManager.state.getPlayers2().length >= 3 && guest.networkManager.state.getState() instanceof StateHolder);
        assertTrue(guest.networkManager.state instanceof GuestLobbyHandler);
        LobbyPlayer joined = host.networkManager.state.getPlayers2()[2];
        assertEquals("Ann", joined.name);
        assertEquals(guest.networkManager.localAddress, joined.address);
        assertEquals(3, host.networkManager.state.getPlayers2().length);
        assertEquals(3, guest.networkManager.state.getPlayers2().length);
        // The host's selector shows the guest's player; the guest's lobby holds the host's game setup.
        assertTrue(p.shows("Ann"));
        assertTrue(guest.networkManager.state.getState() instanceof StateHolder);

        // The host starts the game from its selector (Next, Play): the guest opens the same board.
        for (int i = 0; i < 3 && play.gameWidget == null; i++) {
            p.step(p.shows("Next") ? "tap:Next" : "tap:Play");
            frames(p, guestApp, 30);
        }
        assertNotNull(p.screen(), play.gameWidget);
        framesUntil(p, guestApp, () -> guestApp.getScreen() != guestPlay);
        ShadowBoardWidget hostBoard = (ShadowBoardWidget) play.gameWidget;
        ShadowBoardWidget guestBoard = (ShadowBoardWidget) ((org.welvidex.fpack.games.GameScreen) guestApp.getScreen()).gameWidget;
        assertNotNull(guestBoard);
        // One Gdx.input for both instances: the guest's new screen took it, the touches are the host's.
        Gdx.input.setInputProcessor(input);

        // The host's first seat plays: a touch on a free cell's shadow; the move reaches the guest's logic.
        int revision = guestBoard.world.revision;
        Actor cell = hostBoard.shadowActors.first();
        Vector2 v = play.stage.stageToScreenCoordinates(cell.localToStageCoordinates(new Vector2(cell.getWidth() / 2, cell.getHeight() / 2)));
        p.touch(v.x, v.y, v.x, v.y);
        int played = ((GameState) host.networkManager.state.getState()).targetState;
        framesUntil(p, guestApp, () -> guestBoard.world.revision != revision);
        assertNotEquals(revision, guestBoard.world.revision);
        assertEquals(played, ((GameState) guest.networkManager.state.getState()).targetState);
    }
}
