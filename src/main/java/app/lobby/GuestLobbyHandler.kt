/*
 * Runs the guest side of a nearby lobby: every message is accepted only from the host address
 * `target`, then dispatched by type in `receive`. Lobby state and the player list are mirrored
 * into `state2` and `players`, which `getState` and `getPlayers2` return. For each played action,
 * the next state is predicted locally and checked against the host's value; any gap triggers a
 * resync request. Game snapshots rotate seat angles around the local seat and either reload the
 * open game or build a new game screen. Lifecycle calls switch nearby serving and advertising and
 * tell the host when the guest suspends or leaves.
 */
package app.lobby

import app.game.PlayerRegistry
import app.game2.GameScreen as GameContext
import com.badlogic.gdx.Gdx
import org.welvidex.bgl.ui.widgets.AnimatedGroup
import org.welvidex.bgl.ui.widgets.DiceRollerWidget
import org.welvidex.fpack.games.GameActionTask
import org.welvidex.fpack.games.GameScreenFactory
import app.boot.BaseScreen
import app.dialog.DialogFactory
import org.welvidex.fpack.network.LobbyClosed
import org.welvidex.fpack.network.LobbyLeave
import org.welvidex.fpack.network.LobbyNone
import org.welvidex.fpack.network.LobbyPlayersRequest
import org.welvidex.fpack.network.LobbySearch
import org.welvidex.fpack.network.LobbyStateIdle
import org.welvidex.fpack.network.LobbyStateRequest
import org.welvidex.fpack.network.LobbySuspend

class GuestLobbyHandler(
    private val context: GameContext,
    @JvmField val target: NearbyAddress,
    @JvmField val localTarget: NearbyAddress
) : LobbyState, GameSetupHandler {

    /**
     * Last state accepted from the host. It can be LobbyStateIdle, StateHolder, ConnectionKey,
     * GameState or LobbyClosed, which is why it is typed Any?.
     */
    var state2: Any? = LobbyStateIdle()
        private set
    /**
     * Replaced as a whole, and only when a LobbyPlayers message arrives while the host address is
     * known.
     */
    var players = emptyArray<LobbyPlayer>()
        private set
    /**
     * Receives the host endpoint in resume and is emptied by close; sendStatus also passes it the
     * current endpoint.
     */
    private val lobbyModel = ConnectionSet()
    private val tag = "GuestHandler"

    override fun getState() = state2

    override fun getPlayers2() = players

    override fun receive(from: NearbyAddress, data: Any?) {
        Gdx.app.log(tag, "Message received $data")
        // Messages from any other address are dropped, and LobbyClosed is sent to the sender.
        if (from != target) {
            context.networkManager.sendTo(from, LobbyClosed(), true)
            return
        }
        // Precondition: the current screen must be a BaseScreen. Any other screen throws here,
        // even for message types that never use it.
        val gameScreen = context.game.screen as BaseScreen
        when (data) {
            is LobbySearch -> {
                // Answer the host right away
                context.networkManager.sendTo(from, LobbyNone(), true)
            }
            is LobbyClosed -> {
                //Host has closed the lobby
                context.networkManager.resetToOffline()
                // The network is reset to offline before the dialog appears, so the user sees it
                // after the link is already dropped.
                DialogFactory.createDialog(
                    context,
                    context.strings["online.lobby.host.has.closed.title"],
                    context.strings["online.lobby.host.has.closed.info"],
                    ScreenAction(gameScreen, 1)
                ).showOnStage(gameScreen.stage)
            }
            is LobbyPlayers -> {
                //Player list payload
                val master = context.networkManager.getHostAddress()
                // Without a host address the payload is dropped, and players keeps its old value.
                if (master != null) {
                    val registry = context.gameState.players as PlayerRegistry
                    // Each player is resolved against the registry before the array is published,
                    // so readers of players see registered entries.
                    for (p in data.players)
                        p.findOrCreate(master, registry, context.skin)
                    players = data.players
                }
            }
            is LobbyStateIdle -> {
                state2 = data
                // The modal is found by its actor name, so at most one is added per stage.
                if (gameScreen.stage.root.findActor<LobbyModal>("LobbyModal") == null) {
                    LobbyModal(context).showOnStage(gameScreen.stage)
                }
                if (gameScreen is org.welvidex.fpack.games.GameScreen) {
                    // A game counts as still running when its world has no stage and its spec has
                    // a flagged seat. That game is released, and the cancel dialog is shown only
                    // if a playable seat existed.
                    val aliveGw = (gameScreen.gameWidget as AnimatedGroup?)?.takeIf {
                        !it.world.hasStage() && it.world.spec.hasFlaggedSeat()
                    }
                    if (aliveGw != null) {
                        val hadPlayers = aliveGw.world.spec.hasPlayableSeat()
                        gameScreen.releaseGame()
                        if (hadPlayers)
                            DialogFactory.createDialog(
                                context,
                                context.strings["online.lobby.host.has.cancelled.title"],
                                context.strings["online.lobby.host.has.cancelled.info"],
                                null
                            ).showOnStage(gameScreen.stage)
                    }
                }
            }
            is StateHolder -> {
                // A holder with no state means the guest lacks data. It asks for the player list
                // and keeps the previous state2.
                if (data.state == null) {
                    context.networkManager.sendTo(target, LobbyPlayersRequest(), true)
                } else {
                    state2 = data
                }
                if (gameScreen.stage.root.findActor<LobbyModal>("LobbyModal") == null) {
                    LobbyModal(context).showOnStage(gameScreen.stage)
                }
                if (gameScreen is org.welvidex.fpack.games.GameScreen) {
                    val aliveGw = (gameScreen.gameWidget as AnimatedGroup?)?.takeIf {
                        !it.world.hasStage() && it.world.spec.hasFlaggedSeat()
                    }
                    if (aliveGw != null) {
                        val hadPlayers = aliveGw.world.spec.hasPlayableSeat()
                        gameScreen.releaseGame()
                        if (hadPlayers)
                            DialogFactory.createDialog(
                                context,
                                context.strings["online.lobby.host.has.cancelled.title"],
                                context.strings["online.lobby.host.has.cancelled.info"],
                                null
                            ).showOnStage(gameScreen.stage)
                    }
                }
            }
            is ConnectionKey -> {
                // A connection key releases a running game like the branches above but opens no
                // lobby modal. The key is stored only after the release.
                if (gameScreen is org.welvidex.fpack.games.GameScreen) {
                    val aliveGw = (gameScreen.gameWidget as AnimatedGroup?)?.takeIf {
                        !it.world.hasStage() && it.world.spec.hasFlaggedSeat()
                    }
                    if (aliveGw != null) {
                        val hadPlayers = aliveGw.world.spec.hasPlayableSeat()
                        gameScreen.releaseGame()
                        if (hadPlayers)
                            DialogFactory.createDialog(
                                context,
                                context.strings["online.lobby.host.has.cancelled.title"],
                                context.strings["online.lobby.host.has.cancelled.info"],
                                null
                            ).showOnStage(gameScreen.stage)
                    }
                }
                state2 = data
            }
            is ActionPlayedMessage -> {
                //An action is being played
                if (gameScreen is org.welvidex.fpack.games.GameScreen) {
                    (gameScreen.gameWidget as AnimatedGroup?)?.apply {
                        // Only an action that changes the world is predicted. Otherwise control
                        // falls through to the full state request below.
                        if (world.hasChanged(data.action)) {
                            val localWorld = world
                            // The world is saved, the move is applied inside a batch, a GameState
                            // is built, and the saved state is loaded back. The displayed world is
                            // therefore unchanged, and only state2 moves forward. elapsedMs 2500
                            // gives a timer of 2.5 seconds.
                            val previousState = localWorld.save(null)
                            localWorld.beginBatch()
                            localWorld.applyMove(data.action)
                            localWorld.timer = data.elapsedMs / 1000.0f
                            val gs = GameState(localWorld)
                            localWorld.load(previousState, false, false, false)
                            localWorld.endBatch()
                            // A predicted state matching the host's nextState is accepted. Any
                            // mismatch sends LobbyStateRequest to target.
                            if (data.nextState == gs.targetState) {
                                state2 = gs
                                (gameScreen.gameWidget as AnimatedGroup?)?.setZoomMode(data.action, false, false)
                            } else {
                                context.networkManager.sendTo(target, LobbyStateRequest(), true)
                            }
                            // Returning here skips the LobbyStateRequest send below.
                            return
                        }
                    }
                }
                // Reached when there is no game widget, or the action did not change the world, so
                // the whole state is requested.
                context.networkManager.sendTo(target, LobbyStateRequest(), true)
            }
            is GameState -> {
                //Game loaded
                val config = data.network
                // A snapshot without network config cannot be placed, so both players and state
                // are requested again.
                if (config == null) {
                    context.networkManager.sendTo(target, LobbyPlayersRequest(), true)
                    context.networkManager.sendTo(target, LobbyStateRequest(), true)
                } else {
                    state2 = data
                    //Recompute rotations
                    var localIndex = -1
                    // Each seat is matched to a registry profile by id. A missing profile stops
                    // the loop after a resync request, with state2 already set to this snapshot.
                    for ((i, s) in config.seats.withIndex()) {
                        val p = (context.gameState.players as PlayerRegistry).profiles.find { it.id == s.id }
                        if (p == null) {
                            context.networkManager.sendTo(target, LobbyPlayersRequest(), true)
                            context.networkManager.sendTo(target, LobbyStateRequest(), true)
                            return
                        }
                        s.dirty = p.dirty
                        // localIndex ends at the last seat whose profile is not dirty.
                        if (!p.dirty) {
                            localIndex = i
                        }
                    }
                    if (localIndex >= 0) {
                        // Angles are shifted so the local seat sits at 0. With positions 90 and
                        // 270 and the local seat at 270, the new angles are (90+360-270)%360 = 180
                        // and (270+360-270)%360 = 0.
                        val offset = config.getPosition(localIndex)
                        for (i in 0 until config.seats.size) {
                            config.setAngle((config.getPosition(i) + 360f - offset) % 360f, i)
                        }
                    }
                    if (gameScreen is org.welvidex.fpack.games.GameScreen) {
                        val gw = (gameScreen.gameWidget as AnimatedGroup?)
                        // The open screen is reused only when its world's spec equals the incoming
                        // config. Any other case builds a fresh screen.
                        if (gw != null && gw.world.spec == config) {
                            // Keep screen and load
                            gameScreen.closeDialogs(true)
                            gw.world.load(data.getStateBits(), false, true, true)
                            return
                        }
                    }
                    //Create new gamescreen
                    val stateBits = data.getStateBits()
                    // The mode's implementation must be a GameScreenFactory, or this cast throws.
                    val factory = config.mode.implementation as GameScreenFactory
                    val newGameScreen = org.welvidex.fpack.games.GameScreen(factory, context)
                    // The game is created from the rotated config and the snapshot bits, then
                    // wrapped in a widget and an action task.
                    newGameScreen.setGame(newGameScreen.config.createWidget(newGameScreen.config.createGame(config, stateBits)), GameActionTask(newGameScreen))
                    val gw = (newGameScreen.gameWidget as AnimatedGroup)
                    GameManager(gw, this)
                    val old = context.game.screen
                    // The new screen is set before the old one is disposed, so a screen is always
                    // active during the switch.
                    context.game.setScreen(newGameScreen)
                    old?.dispose()
                }
            }
            else -> {
                // Dice roller state is restored only on a game screen that has a widget and an
                // actor named "DiceRoller". The palette is chosen by the second entry of
                // settings.diceFaces.
                if (data is SerializedLobby && gameScreen is org.welvidex.fpack.games.GameScreen) {
                    val ui = (gameScreen.gameWidget as AnimatedGroup?)
                    if (ui != null) {
                        val dr = ui.findActor<DiceRollerWidget>("DiceRoller")
                        val config = gameScreen.params as GameContext
                        val seat = config.diceSkins.palettes[config.settings.diceFaces[1]]
                        dr?.loadState(data.data, seat)
                    }
                }
            }
        }
    }

    /**
     * Every outgoing state goes to the host, with the fast flag passed through unchanged.
     */
    override fun setState(data: Any?, fast: Boolean) {
        context.networkManager.sendTo(target, data, fast)
    }

    /**
     * Status reports for other addresses are ignored, as are codes other than 0 and 2.
     */
    override fun sendStatus(address: NearbyAddress, conn: Int) {
        if (address != target) return
        when (conn) {
            // connected
            0 -> {
                NotificationFactory.INSTANCE.addConnectionMade(context, target)
                target.let { t ->
                    lobbyModel.disconnect(context.nearbyManager.connections[t.uuid])
                }
            }
            // disconnected
            2 -> {
                NotificationFactory.INSTANCE.addConnectionLost(context, target)
            }
        }
    }

    override fun disconnect(address: NearbyAddress) {

    }

    /**
     * After LobbyLeave is sent, every connection held by lobbyModel is dropped.
     */
    override fun close() {
        // The state is marked closed before LobbyLeave is sent.
        state2 = LobbyClosed()
        context.networkManager.sendTo(target, LobbyLeave(), true)
        target.let {
            lobbyModel.disconnectAll()
        }
    }

    /**
     * Serving and advertising stop before the host is told that the guest is suspending.
     */
    override fun pause() {
        context.nearbyManager.setServing(false)
        context.nearbyManager.setAdvertising(false)
        context.networkManager.sendTo(target, LobbySuspend(), true)
    }

    /**
     * Advertising is turned on unless the host endpoint exists with state 0. A missing endpoint
     * gives a null state, which is not 0, so advertising turns on.
     */
    override fun resume() {
        target.let { t ->
            val ep = context.nearbyManager.connections[t.uuid]
            context.nearbyManager.setServing(true)
            context.nearbyManager.setAdvertising(ep?.state != 0)
            lobbyModel.connect(ep)
        }
    }

    override fun update() {

    }

    /**
     * Stores a state produced by a local move, which becomes what getState returns.
     */
    override fun onMove(newState: GameState) {
        state2 = newState
    }

    /**
     * Creating the handler at once stops scanning and starts serving and advertising.
     */
    init {
        context.nearbyManager.apply {
            setScanning(false)
            setServing(true)
            setAdvertising(true)
        }
    }
}
