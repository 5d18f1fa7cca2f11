/*
 * Runs the guest side of a networked lobby: each message from the host reaches onReceived, which
 * stores it as the lobby state, updates the player list, shows the lobby modal, cancels or
 * rebuilds the game screen, or replays moves and dice rolls. When local data disagrees with the
 * host (a missing setup, an unknown profile or a replayed action whose final id differs), it asks
 * the host for players and state again. Nearby running and advertising are turned on only for a
 * Nearby host, stopped on pause and restored on resume. Outgoing game messages go to the host
 * through dispatch.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;
import java.util.Objects;

import org.welvidex.bgl.model.GameSetup;
import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.Nearby;

import unnamed.AppContext;
import unnamed.AppScreen;
import unnamed.DiceRoller;
import unnamed.Die;
import unnamed.Dialogs;
import unnamed.Equality;
import unnamed.GameModel;
import unnamed.GameScreen;
import unnamed.GameSetupBuilder;
import unnamed.GameStage;
import unnamed.GameStageImpl;
import unnamed.GameStartListener;
import unnamed.HostClosedListener;
import unnamed.ScreenManager;
import unnamed.ScreenStage;
import unnamed.StageGroup;

public final class GuestStrategyHandler implements NetworkStrategyHandler, LobbyStateHandler {
    private final AppContext context;
    private final Address host;
    /**
     * Holds the last lobby message accepted from the host (idle, preparing, private play, a game
     * state or LobbyClosed), read back by other code through getLobbyState.
     */
    private Object lobbyState;
    /**
     * Starts empty and is replaced as a whole each time a LobbyPlayers message arrives while a
     * local address is known.
     */
    private LobbyPlayer[] players;
    private final ConnectionSet connections;
    private final String tag;
    private final Address local;

    /**
     * Discovery is always switched off because a guest already knows its host; running and
     * advertising follow only when the host is reached through Nearby.
     */
    public GuestStrategyHandler(AppContext context, Address host, Address local) {
        this.context = context;
        this.host = host;
        this.local = local;
        this.lobbyState = new LobbyStateIdle();
        this.players = new LobbyPlayer[0];
        this.connections = new ConnectionSet();
        this.tag = "GuestHandler";
        Nearby nearby = context.nearby;
        nearby.setDiscover(false);
        nearby.setRunning(host instanceof NearbyAddress);
        nearby.setAdvertise(host instanceof NearbyAddress);
    }

    public final AppContext getContext() {
        return this.context;
    }

    public final Address getHost() {
        return this.host;
    }

    public final Address getLocal() {
        return this.local;
    }

    @Override
    public LobbyPlayer[] getLobbyPlayers() {
        return this.players;
    }

    @Override
    public Object getLobbyState() {
        return this.lobbyState;
    }

    @Override
    public void setLobbyState(Object lobbyState) {
        this.lobbyState = lobbyState;
    }

    @Override
    public void update() {
    }

    /**
     * Stops the Nearby service before telling the host, reliably, that this guest is suspended, so
     * the host can hold the lobby until it returns.
     */
    @Override
    public void pause() {
        this.context.nearby.setRunning(false);
        this.context.nearby.setAdvertise(false);
        this.context.network.send(this.host, new LobbySuspend(), true);
    }

    /**
     * Only a Nearby host needs reconnecting; advertising restarts only when the host endpoint is
     * unknown or no longer connected, and the looked-up endpoint is handed to the connection set
     * either way.
     */
    @Override
    public void resume() {
        if (this.host instanceof NearbyAddress) {
            EndPoint endpoint = (EndPoint) this.context.nearby.getEndpoints().get(((NearbyAddress) this.host).getId());
            this.context.nearby.setRunning(true);
            this.context.nearby.setAdvertise(!(endpoint != null && endpoint.isConnected()));
            this.connections.connect(endpoint);
        }
    }

    @Override
    public void onReceived(Address src, Object msg) {
        // Only the host may drive this guest; a message from any other address is dropped after a
        // LobbyClosed is sent to the sender.
        if (!src.equals(this.host)) {
            this.context.network.send(src, new LobbyClosed(), true);
            return;
        }

        AppScreen screen = (AppScreen) this.context.screens.current;
        ScreenStage stage = screen.stage;

        // A guest never hosts a lobby, so a search from the host is answered with LobbyNone.
        if (msg instanceof LobbySearch) {
            this.context.network.send(src, new LobbyNone(), true);
        } else if (msg instanceof LobbyClosed) {
            // The network goes offline before the dialog opens, so nothing more is sent to a host
            // that has closed.
            this.context.network.setOffline();
            Dialogs.confirm(this.context, this.context.strings.get("online.lobby.host.has.closed.title"),
                    this.context.strings.get("online.lobby.host.has.closed.info"), new HostClosedListener(screen)).show(stage);
        } else if (msg instanceof LobbyPlayers) {
            // Registration needs the local address, so a players list that arrives before it is
            // known is skipped and the previous list kept.
            Address localAddr = this.context.network.getLocalAddress();
            if (localAddr != null) {
                LobbyPlayers lobbyPlayers = (LobbyPlayers) msg;
                lobbyPlayers.register(localAddr, this.context.profiles.roster, this.context.skin);
                this.players = lobbyPlayers.getPlayers();
            }
        } else if (msg instanceof LobbyStateIdle) {
            this.lobbyState = msg;
            if (stage.root.findActor("LobbyModal") == null) {
                new LobbyModal(this.context).show(stage);
            }
            // Returning to idle ends any running online game that is not over; the notice is shown
            // only if a local human was playing, since a game without one has no one to tell.
            if (screen instanceof GameScreen) {
                GameScreen gameScreen = (GameScreen) screen;
                GameStage gameStage = gameScreen.gameStage;
                if (gameStage != null && !((GameStageImpl) gameStage).model.isOver()
                        && ((GameStageImpl) gameScreen.gameStage).model.setup.hasOnlinePlayers()) {
                    boolean hasLocalHumanPlayer = ((GameStageImpl) gameScreen.gameStage).model.setup.hasLocalHumanPlayer();
                    gameScreen.cancelGame();
                    if (hasLocalHumanPlayer) {
                        Dialogs.confirm(this.context, this.context.strings.get("online.lobby.host.has.cancelled.title"),
                                this.context.strings.get("online.lobby.host.has.cancelled.info"), null).show(gameScreen.stage);
                    }
                }
            }
        } else if (msg instanceof LobbyGamePreparing) {
            // A preparing message without a setup leaves the old lobby state in place and asks the
            // host for the player list instead.
            if (((LobbyGamePreparing) msg).getSetup() == null) {
                this.context.network.send(this.host, new LobbyPlayersRequest(), true);
            } else {
                this.lobbyState = msg;
            }
            if (stage.root.findActor("LobbyModal") == null) {
                new LobbyModal(this.context).show(stage);
            }
            if (screen instanceof GameScreen) {
                GameScreen gameScreen = (GameScreen) screen;
                GameStage gameStage = gameScreen.gameStage;
                if (gameStage != null && !((GameStageImpl) gameStage).model.isOver()
                        && ((GameStageImpl) gameScreen.gameStage).model.setup.hasOnlinePlayers()) {
                    boolean hasLocalHumanPlayer = ((GameStageImpl) gameScreen.gameStage).model.setup.hasLocalHumanPlayer();
                    gameScreen.cancelGame();
                    if (hasLocalHumanPlayer) {
                        Dialogs.confirm(this.context, this.context.strings.get("online.lobby.host.has.cancelled.title"),
                                this.context.strings.get("online.lobby.host.has.cancelled.info"), null).show(gameScreen.stage);
                    }
                }
            }
        } else if (msg instanceof LobbyGamePlayingPrivate) {
            // Private play also cancels a live online game, but here the state is stored only
            // after the cancel.
            if (screen instanceof GameScreen) {
                GameScreen gameScreen = (GameScreen) screen;
                GameStage gameStage = gameScreen.gameStage;
                if (gameStage != null && !((GameStageImpl) gameStage).model.isOver()
                        && ((GameStageImpl) gameScreen.gameStage).model.setup.hasOnlinePlayers()) {
                    boolean hasLocalHumanPlayer = ((GameStageImpl) gameScreen.gameStage).model.setup.hasLocalHumanPlayer();
                    gameScreen.cancelGame();
                    if (hasLocalHumanPlayer) {
                        Dialogs.confirm(this.context, this.context.strings.get("online.lobby.host.has.cancelled.title"),
                                this.context.strings.get("online.lobby.host.has.cancelled.info"), null).show(gameScreen.stage);
                    }
                }
            }
            this.lobbyState = msg;
        } else if (msg instanceof LobbyGameActionPlayed) {
            if (screen instanceof GameScreen) {
                GameScreen gameScreen = (GameScreen) screen;
                GameStage gameStage = gameScreen.gameStage;
                if (gameStage != null) {
                    LobbyGameActionPlayed played = (LobbyGameActionPlayed) msg;
                    // A move the local model cannot play means the two sides have drifted apart,
                    // so the code falls through to request the full state.
                    if (((GameStageImpl) gameStage).model.canPlay(played.getAction())) {
                        // Replay the action on the model to check that both sides reach the same state
                        GameModel model = ((GameStageImpl) gameScreen.gameStage).model;
                        // The snapshot taken before undo lets the trial replay be rolled back, so
                        // the model on screen is only changed by playAction below.
                        int[] saved = model.snapshot(null);
                        model.undo();
                        model.apply(played.getAction());
                        // Elapsed time arrives in milliseconds; the model stores seconds, e.g.
                        // 2500 becomes 2.5.
                        model.elapsed = played.getElapsed() / 1000.0F;
                        LobbyGameState state = new LobbyGameState(model);
                        model.restore(saved, false, false, false);
                        model.release();
                        // Matching final ids mean both sides reached the same state; the computed
                        // state becomes the lobby state and the action is played on the stage.
                        if (played.getFinalId() == state.getFinalId()) {
                            this.lobbyState = state;
                            gameScreen.gameStage.playAction(false, played.getAction(), false);
                            return;
                        }
                        this.context.network.send(this.host, new LobbyStateRequest(), true);
                        return;
                    }
                }
            }
            this.context.network.send(this.host, new LobbyStateRequest(), true);
        } else if (msg instanceof LobbyGameState) {
            LobbyGameState state = (LobbyGameState) msg;
            GameSetup setup = state.getSetup();
            // Without a setup no table can be built, so both the players and the state are
            // requested again and nothing is stored.
            if (setup == null) {
                this.context.network.send(this.host, new LobbyPlayersRequest(), true);
                this.context.network.send(this.host, new LobbyStateRequest(), true);
                return;
            }
            this.lobbyState = msg;

            // Stays -1 if every player in the setup is online, in which case positions are left as
            // they are.
            int offset = -1;
            int index = 0;
            Iterator<?> iterator = setup.getPlayers().iterator();
            while (iterator.hasNext()) {
                PlayerProfile profile = (PlayerProfile) iterator.next();
                PlayerProfile known = null;
                // Each setup profile is matched by id against the local roster; its online flag is
                // copied from the roster entry.
                for (Object candidate : this.context.profiles.roster.players) {
                    if (Equality.equal(profile.getId(), ((PlayerProfile) candidate).getId())) {
                        known = (PlayerProfile) candidate;
                        break;
                    }
                }
                // A player missing from the roster means the player list is stale, so a new list
                // and state are requested and the rest of the message is dropped.
                if (known == null) {
                    this.context.network.send(this.host, new LobbyPlayersRequest(), true);
                    this.context.network.send(this.host, new LobbyStateRequest(), true);
                    return;
                }
                profile.setOnline(known.isOnline());
                if (!profile.isOnline()) {
                    // If more than one profile is offline, the last one found sets the offset.
                    offset = index;
                }
                index++;
            }

            // Rotate the table so that the local player sits at angle 0
            if (offset >= 0) {
                float offsetpos = setup.getPosition(offset);
                int playerCount = setup.getNPlayers();
                for (int i = 0; i < playerCount; i++) {
                    // Adding 360 before the modulo keeps angles positive: with offsetpos 90, a
                    // seat at 45 becomes (45+360-90)%360 = 315 and a seat at 270 becomes 180.
                    setup.setPosition(i, (setup.getPosition(i) + 360.0F - offsetpos) % 360.0F);
                }
            }

            if (screen instanceof GameScreen) {
                GameScreen gameScreen = (GameScreen) screen;
                GameStage gameStage = gameScreen.gameStage;
                // If the current screen already shows the same setup, only the view and model
                // state are reset, which avoids rebuilding the screen.
                if (gameStage != null && Equality.equal(((GameStageImpl) gameStage).model.setup, state.getSetup())) {
                    gameScreen.resetView(true);
                    ((GameStageImpl) gameScreen.gameStage).model.restore(state.getState(), false, true, true);
                    return;
                }
            }

            GameSetup newSetup = state.getSetup();
            int[] newState = state.getState();
            // Otherwise a new game screen is built from the host's setup and state, and a
            // GameManager is attached to its stage with this handler.
            GameScreen gameScreen = new GameScreen(newSetup.game.descriptor, this.context);
            GameSetupBuilder builder = gameScreen.setupBuilder;
            gameScreen.loadSetup(builder.build(builder.prepare(newSetup, newState)), new GameStartListener(gameScreen));
            new GameManager(Objects.requireNonNull(gameScreen.gameStage), this);
            ScreenManager screens = this.context.screens;
            Disposable previous = screens.current;
            // The old screen is disposed only after the new one is set, so the manager never holds
            // a disposed current screen.
            screens.setScreen(gameScreen);
            if (previous != null) {
                previous.dispose();
            }
        } else if (msg instanceof LobbyRollStarted && screen instanceof GameScreen) {
            GameScreen gameScreen = (GameScreen) screen;
            GameStage gameStage = gameScreen.gameStage;
            if (gameStage != null) {
                // Only the target roll state comes from the host; the die face used as goal is
                // picked locally at random from the loaded faces.
                DiceRoller diceRoller = (DiceRoller) ((StageGroup) gameStage).findActor("DiceRoller");
                AppContext screenContext = gameScreen.context;
                Die[] faces = screenContext.dieAssets.faces;
                Die dieGoal = faces[screenContext.random.nextInt(faces.length)];
                if (diceRoller != null) {
                    diceRoller.rollTo(((LobbyRollStarted) msg).getState(), dieGoal);
                }
            }
        }
    }

    @Override
    public void onEndpointFound(Address address) {
    }

    @Override
    public void onConnectionStateChanged(Address address, int newState) {
        if (address.equals(this.host)) {
            // State 0 shows a connection notice and releases the Nearby endpoint from the
            // connection set; state 2 shows a lost-connection notice; other states and other
            // addresses are ignored.
            if (newState == 0) {
                NotificationFactory.INSTANCE.addConnectionMade(this.context, this.host);
                if (this.host instanceof NearbyAddress) {
                    EndPoint endpoint = (EndPoint) this.context.nearby.getEndpoints().get(((NearbyAddress) this.host).getId());
                    this.connections.disconnect(endpoint);
                }
            } else if (newState == 2) {
                NotificationFactory.INSTANCE.addConnectionLost(this.context, this.host);
            }
        }
    }

    @Override
    public void close(Address src) {
        // The local state is marked closed before the host is told the guest is leaving and every
        // connection is dropped.
        this.lobbyState = new LobbyClosed();
        this.context.network.send(this.host, new LobbyLeave(), true);
        this.connections.disconnectAll();
    }

    @Override
    public void dispatch(Object msg, boolean reliable) {
        this.context.network.send(this.host, msg, reliable);
    }

    /**
     * Refreshes the screen only when it is a game screen; other screens are left alone.
     */
    public static void refreshGame(AppScreen screen) {
        onReceived$lambda$0(screen);
    }

    private static final void onReceived$lambda$0(AppScreen screen) {
        if (screen instanceof GameScreen) {
            ((GameScreen) screen).refresh();
        }
    }
}
