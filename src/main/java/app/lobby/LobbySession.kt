/*
 * Keeps a hosted lobby in step with the local screen and relays lobby and game messages among the
 * players' network addresses. update() works out the current state from the screen: a setup side
 * panel, a running game, or idle. It then syncs the local players from the seats, rebuilds the
 * endpoint and flags table for nearby peers, and sends whichever of table, players or state
 * changed. receive() dispatches incoming messages by type: it answers searches and requests,
 * merges player lists, removes leaving players, and checks moves and game states against the held
 * target state before accepting and relaying them. Change detection compares references taken at
 * the start of update, so state, players and slots are always replaced with new objects rather
 * than edited.
 */
package app.lobby

import com.badlogic.gdx.utils.Array as GdxArray
import com.badlogic.gdx.utils.IntArray as GdxIntArray
import app.boot.BaseScreen
import app.dialog.DialogFactory
import org.welvidex.bgl.ui.widgets.AnimatedGroup
import org.welvidex.fpack.games.GameScreen
import app.game.GameSetup
import app.game.PlayerProfile
import app.game2.GameScreen as AppContext
import app.nearby.EndPointInfo
import org.welvidex.fpack.network.Address
import org.welvidex.fpack.network.LobbyClosed
import org.welvidex.fpack.network.LobbyInvitation
import org.welvidex.fpack.network.LobbyLeave
import org.welvidex.fpack.network.LobbyPlayersRequest
import org.welvidex.fpack.network.LobbySearch
import org.welvidex.fpack.network.LobbyStateIdle
import org.welvidex.fpack.network.LobbyStateRequest
import org.welvidex.fpack.network.LobbySuspend

/**
 * localAddress decides whether any connection work runs, since most connection steps are guarded
 * by it being a NearbyAddress.
 */
class LobbySession(val context: AppContext, @JvmField val localAddress: Address, val label: String) : LobbyState, GameSetupHandler {
    /**
     * Holds a LobbyStateIdle, StateHolder, ConnectionKey, GameState or LobbyClosed; update sends
     * it only when the reference differs from the one seen at its start.
     */
    private var state: Any = LobbyStateIdle()
    /**
     * Every change in this class assigns a new array, so the identity check in update notices it.
     */
    var players: Array<LobbyPlayer> = emptyArray()
    override fun getState(): Any = state
    override fun getPlayers2() = players
    val updateQueue = ConnectionSet()
    /** the connections of the service */
    var slots: EndpointConnections = EndpointConnections(emptyArray<EndPointInfo>(), IntArray(0))
    var gameHandler: GameManager? = null

    /**
     * Serving and scanning start without advertising; every known connection is queued, but one in
     * state 0 is looked up again by uuid and queued only for a nearby local address.
     */
    init {
        val comm = context.nearbyManager
        comm.setServing(true)
        comm.setScanning(true)
        comm.setAdvertising(false)
        for (endpoint in comm.connections.values) {
            if (endpoint.state == 0) {
                val endpointId = endpoint.info.getUuid()
                if (localAddress is NearbyAddress) updateQueue.connect(context.nearbyManager.connections[endpointId])
                continue
            }
            updateQueue.connect(endpoint)
        }
    }

    override fun update() {
        val stateBefore = state
        if (stateBefore is LobbyClosed) return

        val app = context
        val screen = app.game.screen
        val playersBefore = players
        // A side panel means the game is being set up; an unchanged setup keeps the same state
        // object, so nothing is resent.
        if (screen is GameScreen && screen.findSidePanel() != null) {
            val x = screen.findSidePanel()!!.buildSetup()
            syncPlayers(x.players)
            val current = state
            if (!(current is StateHolder && x == current.state)) {
                state = StateHolder(GameSetup(x))
            }
        } else if (screen is GameScreen && screen.gameWidget != null) {
            syncPlayers((screen.gameWidget as AnimatedGroup).world.setup.players)
            val handler = gameHandler
            // A new handler is built only when the game widget changes, and the old one is disposed
            // first.
            if (handler == null || handler.gameWidget != screen.gameWidget) {
                if (handler != null) {
                    handler.dispose()
                }
                gameHandler = null
                val key = (screen.gameWidget as AnimatedGroup).world.setup.mode.name
                // Modes named air.hockey and passe.trappe get a ConnectionKey state and no
                // GameManager; any other mode gets a handler and a GameState snapshot of the
                // world.
                if (key == "air.hockey" || key == "passe.trappe") {
                    val current = state
                    if (!(current is ConnectionKey && current.key == key)) {
                        state = ConnectionKey(key)
                    }
                } else {
                    gameHandler = GameManager(screen.gameWidget!!, this)
                    state = GameState((screen.gameWidget as AnimatedGroup).world)
                }
            }
        } else {
            // The check stops an idle state being replaced, and so resent, on every update.
            if (state !is LobbyStateIdle) {
                gameHandler?.dispose()
                gameHandler = null
                state = LobbyStateIdle()
            }
        }

        val oldServices = slots

        // Only nearby play keeps an endpoint table: each player's peer is appended with its flags
        // when missing, or has its flags updated when they differ.
        if (localAddress is NearbyAddress) {
            val list = players.map { (it.address as NearbyAddress) }.toSet()
            for (peer in list) {
                val slots = slots.getEndpoints()
                val idx = slots.indexOfFirst { ca -> ca.getUuid() == peer.uuid }
                val flags = app.networkManager.flagsOf(peer)
                // Example: peer B absent from slots but known to nearbyManager makes slots a new
                // object with B's info and flags appended; without a connection, B waits for a
                // later update.
                if (idx == -1) {
                    val ca = app.nearbyManager.connections[peer.uuid]
                    if (ca != null) {
                        this.slots = EndpointConnections(this.slots.getEndpoints() + ca.info, this.slots.getConnections() + flags)
                    }
                } else if (this.slots.getConnections()[idx] != flags) {
                    // Arrays are cloned only while slots is still the object from the start of
                    // update, so that object stays unchanged and the identity check below sees a
                    // new one.
                    if (oldServices === this.slots) this.slots = EndpointConnections(this.slots.getEndpoints().clone(), this.slots.getConnections().clone())
                    this.slots.getConnections()[idx] = flags
                }
            }

            // drops the endpoints that no longer belong to a player
            for (ca in slots.getEndpoints()) {
                if (list.any { peer -> ca.getUuid() == peer.uuid }) continue
                val psl = ArrayList<EndPointInfo>()
                val pcl = GdxIntArray()
                for (i in 0 until slots.getEndpoints().size) {
                    if (list.any { slots.getEndpoints()[i].getUuid() == it.uuid }) {
                        psl.add(slots.getEndpoints()[i])
                        pcl.add(slots.getConnections()[i])
                    }
                }
                this.slots = EndpointConnections(psl.toTypedArray<EndPointInfo>(), pcl.toArray())
                break
            }
            // The endpoint table, then the player list, then the state are sent, each only if its
            // reference changed during this update.
            if (this.slots !== oldServices) setState(this.slots, true)
        }
        if (players !== playersBefore) setState(LobbyPlayers(players), true)
        if (state !== stateBefore) setState(state, true)
    }

    /**
     * For a peer the queue does not target, status 0 leads to disconnect. For a targeted peer
     * still known to nearbyManager, status 0 adds a made-connection notice when that peer hosts a
     * player, and status 2 adds a lost-connection notice. With any status, the endpoint table is
     * resent.
     */
    override fun sendStatus(address: NearbyAddress, status: Int) {
        if (localAddress is NearbyAddress) {
            val queue = updateQueue
            val uuid = address.uuid
            val containsKey = synchronized(queue.targets) {
                queue.targets.containsKey(uuid)
            }
            if (!containsKey) {
                if (status == 0) {
                    disconnect(address)
                }
            } else if (context.nearbyManager.connections[address.uuid] != null) {
                if (status == 0) {
                    if (players.any { it.address == address }) {
                        NotificationFactory.INSTANCE.addConnectionMade(context, address)
                    }
                } else if (status == 2) NotificationFactory.INSTANCE.addConnectionLost(context, address)
                setState(slots, true)
            }
        }
    }

    /**
     * LobbyClosed is sent before the handler is disposed; once set, update returns at its first
     * check, and queued connections are dropped only for nearby play.
     */
    override fun close() {
        state = LobbyClosed()
        setState(state, true)
        gameHandler?.dispose()
        gameHandler = null
        if (localAddress !is NearbyAddress) {
            return
        }
        updateQueue.disconnectAll()
    }

    override fun disconnect(address: NearbyAddress) {
        if (localAddress is NearbyAddress) {
            val connection = context.nearbyManager.connections[address.uuid]
            updateQueue.connect(connection)
        }
    }

    /**
     * Sends without touching the state field; several seats sharing one address receive one copy,
     * and the host's address receives none.
     */
    override fun setState(message: Any, reliable: Boolean) {
        val pl = players
        pl.distinctBy { it.address }.forEach {
            if (it.address != context.networkManager.getHostAddress()) context.networkManager.sendTo(it.address, message, reliable)
        }
    }

    /**
     * Replaces the state without sending it.
     */
    override fun onMove(newState: GameState) {
        state = newState
    }

    override fun receive(address: NearbyAddress, message: Any) {
        val app = context
        val screen = app.game.screen as BaseScreen
        val menu = app.networkManager
        if (message is LobbySearch) {
            menu.sendTo(address, LobbyInvitation(), true)
        } else if (message is LobbySuspend) {
            updateQueue.disconnect(app.nearbyManager.connections[address.uuid])
        } else if (message is PlayerListMessage) {
            // Players at any address named in the message are replaced by its entries and the rest
            // kept: [A1, B1] with a message [B2, B3] gives [A1, B2, B3]; the list then goes to all
            // and the state back to the sender.
            val kept = players.filter { player -> message.players.none { player.address == it.address } }
            val newPlayers = kept + message.players.map {
                LobbyPlayer(it.address, it.endpointName, it.id, it.parentId, it.name, it.type, it.icon)
            }
            players = newPlayers.toTypedArray<LobbyPlayer>()
            setState(LobbyPlayers(players), true)
            menu.sendTo(address, state, true)
        } else if (message is LobbyLeave) {
            // The sender's connection and players are dropped; during a game, if any of its
            // players holds a seat in the network state, the game is released and a dialog gives
            // their count and names.
            updateQueue.disconnect(app.nearbyManager.connections[address.uuid])
            val list = players.filter { it.address != address }
            if (list.size != players.size) {
                val state = state
                if (state is GameState) {
                    val questionnable = ArrayList<LobbyPlayer>()
                    players.forEach { player ->
                        if (player.address == address) {
                            state.network!!.players.firstOrNull { it.id == player.id }.let { seat ->
                                if (seat != null) questionnable.add(player)
                            }
                        }
                    }
                    if (questionnable.isNotEmpty() && screen is GameScreen) {
                        screen.releaseGame()
                        DialogFactory.createDialog(app, app.strings.get("online.lobby.left.game.cancelled.title"), app.strings.format("online.lobby.left.game.cancelled.info", questionnable.size, questionnable.joinToString(", ") { it.name }, menu.getNameOf(address)), ScreenAction(screen, 1)).showOnStage(screen.stage)
                    }
                }
                players = list.toTypedArray<LobbyPlayer>()
                setState(LobbyPlayers(players), true)
            }
        } else if (message is LobbyPlayersRequest) {
            menu.sendTo(address, LobbyPlayers(players), true)
        } else if (message is LobbyStateRequest) {
            menu.sendTo(address, state, true)
        } else if (message is ActionPlayedMessage) {
            // The move is accepted only when the sender started from the held target and the
            // action changes the world. It is applied inside a batch to compute the resulting
            // state, then the world is reloaded from the snapshot. Only the state object advances,
            // and only when message.nextState matches.
            val state = state
            var accepted = false
            if (state is GameState) {
                val srcState = state.targetState
                if (srcState == message.state && screen is GameScreen) {
                    val gameStage = screen.gameWidget as AnimatedGroup
                    if (gameStage.world.hasChanged(message.action)) {
                        val logic = gameStage.world
                        logic.save(null).let { serialized ->
                            logic.beginBatch()
                            logic.applyMove(message.action)
                            // Milliseconds become seconds: 2500 gives a timer of 2.5.
                            logic.timer = message.elapsedMs / 1000f
                            val neu = GameState(logic)
                            logic.load(serialized, false, false, false)
                            logic.endBatch()
                            if (message.nextState == neu.targetState) {
                                // SUCCESS
                                neu.current = state.targetState
                                this.state = neu
                                screen.gameWidget.setZoomMode(message.action, false, false)
                                accepted = true
                                broadcastExcept(address, message)
                            }
                        }
                    }
                }
            }
            // Any rejection sends the sender this session's current state.
            if (!accepted) menu.sendTo(address, state, true)

        } else if (message is GameState) {
            val state = state
            var accepted = false
            if (state is GameState) {
                val srcState = state.targetState
                if (srcState == message.current && screen is GameScreen) {
                    val gameStage = screen.gameWidget as AnimatedGroup
                    val saved = gameStage.world.save(null)
                    gameStage.world.load(message.getStateBits(), false, true, true)
                    val neu = GameState(gameStage.world)
                    if (message.targetState == neu.targetState) {
                        // SUCCESS
                        this.state = neu
                        accepted = true
                        broadcastExcept(address, message)
                    } else {
                        gameStage.world.load(saved, false, true, false)
                    }
                }
            }
            if (!accepted) menu.sendTo(address, state, true)

        } else if (message is SerializedLobby) {
            // Relayed first, then loaded into the handler's dice roller, if both exist, with the
            // palette chosen by the second dice-face setting.
            broadcastExcept(address, message)
            val handler = gameHandler
            if (handler != null) {
                val diceRoller = handler.diceRoller
                if (diceRoller != null) {
                    diceRoller.loadState(message.data, app.diceSkins.palettes[app.settings.diceFaces[1]])
                }
            }
        }
    }

    /**
     * Sends to every player's address except for the given address and the host's address
     */
    fun broadcastExcept(address: NearbyAddress, msg: Any) {
        // Skipping the sender means a relayed message does not echo back to it.
        players.distinctBy { it.address }.forEach {
            if (it.address != address && it.address != context.networkManager.getHostAddress())
                context.networkManager.sendTo(it.address, msg, true)
        }
    }

    /**
     * Drops the local players missing from the seats and adds the local seats that have no player yet
     */
    fun syncPlayers(seats: GdxArray<PlayerProfile>) {
        // Only the first local player missing from the seats triggers the filter, which removes
        // every such player at once: local ids 1, 2, 3 with seats 1, 3 leaves 1 and 3.
        for (i in 0 until players.size) {
            if (players[i].address == localAddress) {
                val p = seats.find { players[i].id == it.id }
                if (p == null) {
                    players = players.filter {
                        it.address != localAddress || seats.find { player -> it.id == player.id } != null
                    }.toTypedArray<LobbyPlayer>()
                    break
                }
            }
        }
        // Dirty seats are skipped, and an id matching any player, local or remote, counts as
        // present; other seats are added under localAddress with this session's label.
        for (i in 0 until seats.size) {
            if (seats[i].dirty) continue
            val player: LobbyPlayer? = players.firstOrNull { seats[i].id == it.id }
            if (player == null) {
                players = players + LobbyPlayer(localAddress, label, seats[i].id, seats[i].linkedId, seats[i].name, seats[i].type, seats[i].skinPath)
            }
        }
    }

    /**
     * Stops serving and scanning and drops all queued connections, only for nearby play.
     */
    override fun pause() {
        if (localAddress is NearbyAddress) {
            val app = context
            app.nearbyManager.setServing(false)
            app.nearbyManager.setScanning(false)
            updateQueue.disconnectAll()
        }
    }

    /**
     * Repeats the startup steps from init, but leaves advertising as it is.
     */
    override fun resume() {
        if (localAddress is NearbyAddress) {
            val app = context
            app.nearbyManager.setServing(true)
            val comm = app.nearbyManager
            comm.setScanning(true)
            for (endpoint in comm.connections.values) {
                if (endpoint.state == 0) {
                    val endpointId = endpoint.info.getUuid()
                    if (localAddress is NearbyAddress) updateQueue.connect(app.nearbyManager.connections[endpointId])
                    continue
                }
                updateQueue.connect(endpoint)
            }
        }
    }
}
