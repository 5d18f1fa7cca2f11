/*
 * Runs the host side of a multiplayer lobby. It keeps the lobby's player list and state, answers
 * requests from peers, checks the game actions and game states they send against its own game, and
 * relays accepted ones to the other peers. update() is polled to fold the local profiles and the
 * current screen into players, lobby state and the Nearby endpoint list, and it dispatches
 * whatever changed. Both players and endpoints are replaced rather than edited, so update detects
 * a change by comparing references. Nearby discovery and connections are handled only when the
 * local address is a NearbyAddress.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.EndPointInfo;
import org.welvidex.fpack.network.nearby.Nearby;

import unnamed.AppContext;
import unnamed.Equality;
import unnamed.GameImpl;
import unnamed.GameScreen;
import unnamed.Dialogs;
import unnamed.Lists;
import unnamed.Screen;

import static unnamed.Equality.equal;

public final class HostStrategyHandler implements NetworkStrategyHandler, LobbyStateHandler {
	private final AppContext context;
	private final Address localAddress;
	private final String localName;
	/**
	 * Replaced with a new array on every change and never edited in place, so update() can spot a
	 * change with a reference comparison.
	 */
	private LobbyPlayer[] players;
	/**
	 * Holds two parallel arrays: entry i of the infos and entry i of the connection types describe
	 * the same endpoint.
	 */
	private NearbyEndpoints endpoints;
	private Object lobbyState;
	/**
	 * Non-null only while a game view is shown whose game id is not one of the two private ones
	 * handled in update().
	 */
	private GameManager gameManager;
	private final ConnectionSet connections;
	private final String tag;

	public HostStrategyHandler(final AppContext context,
			            final Address localAddress,
						final String localName) {
		this.tag = "HostHandler";
		this.players = new LobbyPlayer[]{};
		this.endpoints = new NearbyEndpoints(new EndPointInfo[]{}, new int[]{});
		this.lobbyState = new LobbyStateIdle();
		this.connections = new ConnectionSet();
		this.context = context;
		this.localAddress = localAddress;
		this.localName = localName;
		final Nearby nearby = context.nearby;
		// Nearby runs and discovers only when hosting over a Nearby address, and the host never
		// advertises.
		nearby.setRunning(localAddress instanceof NearbyAddress);
		nearby.setDiscover(localAddress instanceof NearbyAddress);
		nearby.setAdvertise(false);
		if (localAddress instanceof NearbyAddress) {
			final Collection<EndPoint> endpoints = nearby.getEndpoints().values();
			// Endpoints that are already connected go through onEndpointFound so they get
			// registered in connections; the rest get a connect request.
			for (final var endpoint : endpoints) {
				if (endpoint.isConnected()) {
					onEndpointFound(new NearbyAddress(endpoint.getInfo().getId()));
				} else {
					connections.connect(endpoint);
				}
			}
		}
	}
	
	@Override
	public void onEndpointFound(final Address address) {
		Objects.requireNonNull(address);
		if (localAddress instanceof NearbyAddress && address instanceof NearbyAddress) {
			connections.connect(this.context.nearby.getEndpoints().get(((NearbyAddress) address).getId()));
		}
	}
	
	@Override
	public void onConnectionStateChanged(final Address address, final int connectionStatus) {
		Objects.requireNonNull(address);
		if (localAddress instanceof NearbyAddress && address instanceof NearbyAddress) {
			final var nearbyAddress = (NearbyAddress) address;
			// Only endpoints already tracked in connections cause notifications. An untracked
			// endpoint that reports status 0 is adopted through onEndpointFound.
			if (connections.has(nearbyAddress.getId())) {
				if (context.nearby.getEndpoints().get(nearbyAddress.getId()) != null) {
					// Status 0 raises a connection-made notice, but only when the address belongs
					// to a current lobby player; status 2 raises a connection-lost notice.
					if (connectionStatus == 0) {
						LobbyPlayer found = null;
						for (LobbyPlayer player : players) {
							if (equal(player.getAddress(), address)) {
								found = player;
								break;
							}
						}
						if (found != null) {
							NotificationFactory.INSTANCE.addConnectionMade(context, address);
						}
					} else if (connectionStatus == 2) {
						NotificationFactory.INSTANCE.addConnectionLost(context, address);
					}
					// After any status change for a known endpoint, the current endpoint list is
					// resent to every player address. The list itself is refreshed later by
					// update().
					dispatch(endpoints, true);
				}
			} else if (connectionStatus == 0) {
				onEndpointFound(address);
			}
		}
	}

	@Override
	public void onReceived(final Address address, final Object data) {
		Objects.requireNonNull(address);
		Objects.requireNonNull(data);
		final Screen current = this.context.screens.screen;
		if (data instanceof LobbySearch) {
			this.context.network.send(address, new LobbyInvitation(), true);
		} else if (data instanceof LobbySuspend) {
			this.connections.disconnect(this.context.nearby.getEndpoints().get(address instanceof NearbyAddress ? ((NearbyAddress) address).getId() : null));
		} else if (data instanceof LobbyJoin) {
			// Every player previously at the sender's address is removed first, so a rejoin
			// replaces that peer's whole roster instead of adding to it.
			var old = new ArrayList<LobbyPlayer>();
			for (var oldPlayer : players) {
				if (!equal(oldPlayer.getAddress(), address)) {
					old.add(oldPlayer);
				}
			}
			ArrayList<LobbyPlayer> list = new ArrayList<>(old);
			// A joining player whose id is already used at another address is dropped. Example:
			// with A@x and B@y, a join from y listing B and C gives [A, B@y, C@y]; a join from y
			// listing A keeps only x's A.
			for (LobbyPlayer newPlayer : ((LobbyJoin) data).getPlayers()) {
				boolean taken = false;
				for (var oldPlayer : old) {
					if (equal(oldPlayer.getId(), newPlayer.getId())) {
						taken = true;
						break;
					}
				}
				if (taken) {
					continue;
				}
				// The address comes from the sender, not from the message.
				list.add(new LobbyPlayer(
						address,
						newPlayer.getEndpointName(),
						newPlayer.getId(),
						newPlayer.getParentId(),
						newPlayer.getName(),
						newPlayer.getType(),
						newPlayer.getIcon()));
			}
			this.players = list.toArray(new LobbyPlayer[0]);
			// The new roster goes to everyone, then the joiner gets the current lobby state so it
			// can catch up.
			dispatch(new LobbyPlayers(players), true);
			this.context.network.send(address, this.lobbyState, true);
		} else if (data instanceof LobbyLeave) {
			connections.disconnect(context.nearby.getEndpoints().get(address instanceof NearbyAddress ? ((NearbyAddress) address).getId() : null));
			var list = new ArrayList<LobbyPlayer>();
			for (LobbyPlayer oldPlayer : players) {
				if (!equal(oldPlayer.getAddress(), address)) {
					list.add(oldPlayer);
				}
			}
			// Nothing else happens unless a player was actually removed.
			if (list.size() != players.length) {
				if (lobbyState instanceof LobbyGameState) {
					// Departing players are collected from the roster before it is replaced,
					// keeping only those who appear in the running game's setup.
					var gamePlayers = new ArrayList<LobbyPlayer>();
					for (var player : this.players) {
						if (equal(player.getAddress(), address)) {
							for (var gamePlayer : ((LobbyGameState) lobbyState).getSetup().getPlayers()) {
								if (equal(gamePlayer.getId(), player.getId())) {
									gamePlayers.add(player);
									break;
								}
							}
						}
					}
					// If a departing player was in the game, the game screen's dialogs are
					// replaced by a cancellation notice that leaves the game when dismissed.
					if (!gamePlayers.isEmpty() && current instanceof final GameScreen screenGame) {
						screenGame.clearDialogs();
						Dialogs.create(
										this.context,
										this.context.bundle.get("online.lobby.left.game.cancelled.title"),
										this.context.bundle.format(
												"online.lobby.left.game.cancelled.info",
												gamePlayers.size(),
												Lists.joinToString(gamePlayers, null, null, null, LobbyPlayer::getName, 31),
												this.context.network.getName(address)),
										Dialogs.DialogResult.ignore(screenGame::leave))
								.show(screenGame.stage);
					}
				}
				this.players = list.toArray(new LobbyPlayer[0]);
				dispatch(new LobbyPlayers(this.players), true);
			}
		} else if (data instanceof LobbyPlayersRequest) {
			this.context.network.send(address, new LobbyPlayers(this.players), true);
		} else if (data instanceof LobbyStateRequest) {
			this.context.network.send(address, this.lobbyState, true);
		} else if (data instanceof LobbyGameActionPlayed) {
			if (this.lobbyState instanceof final LobbyGameState lobbyState) {
				// An action is accepted only if it starts from the host's current final id, a game
				// screen is shown, and the state can apply it. Otherwise the sender gets the
				// host's state back to resync.
				if ((lobbyState.getFinalId() == ((LobbyGameActionPlayed) data).getInitialId())
						&& (current instanceof final GameScreen screenGame)
						&& ((GameImpl) screenGame.view).state.canApply(((LobbyGameActionPlayed) data).getAction())) {
					// The action is tried on the live state between a snapshot and a restore, so
					// the game is unchanged until the resulting id has been checked. The elapsed
					// value is divided by 1000 before it is stored.
					var saveIds = ((GameImpl) screenGame.view).state.snapshot(null);
					((GameImpl) screenGame.view).state.reset();
					((GameImpl) screenGame.view).state.apply(((LobbyGameActionPlayed) data).getAction());
					((GameImpl) screenGame.view).state.elapsed = ((LobbyGameActionPlayed) data).getElapsed() / 1000f;
					var newLobbyState = new LobbyGameState(((GameImpl) screenGame.view).state);
					((GameImpl) screenGame.view).state.restore(saveIds, false, false, false);
					((GameImpl) screenGame.view).state.endReplay();
					// The sender's claimed final id must equal the id the host computed; if they
					// differ, the two have diverged and the host's state is sent back.
					if (((LobbyGameActionPlayed) data).getFinalId() == newLobbyState.getFinalId()) {
						// Linking the new state to its predecessor lets a later LobbyGameState
						// from a peer be checked against previousStateId.
						newLobbyState.setPreviousStateId(lobbyState.getFinalId());
						this.lobbyState = newLobbyState;
						screenGame.view.applyRemoteAction(false, ((LobbyGameActionPlayed) data).getAction(), false);
						// The accepted action is relayed unchanged to every other peer.
						sendToAllBut(address, data, true);
					} else {
						this.context.network.send(address, this.lobbyState, true);
					}
				} else {
					this.context.network.send(address, this.lobbyState, true);
				}
			} else {
				this.context.network.send(address, this.lobbyState, true);
			}
		} else if (data instanceof LobbyGameState) {
			if (this.lobbyState instanceof final LobbyGameState lobbyState) {
				// A full state is accepted only if it continues from the host's current final id.
				// After it is restored, the host rebuilds the state and compares final ids; on a
				// mismatch it restores its own previous state and sends that back.
				if ((lobbyState.getFinalId() == ((LobbyGameState) data).getPreviousStateId())
						&& (current instanceof final GameScreen screenGame)) {
					((GameImpl) screenGame.view).state.restore(((LobbyGameState) data).getState(), false, true, true);
					var newLobbyState = new LobbyGameState(Objects.requireNonNull(((GameImpl) screenGame.view).state));
					if (((LobbyGameState) data).getFinalId() == newLobbyState.getFinalId()) {
						this.lobbyState = newLobbyState;
						sendToAllBut(address, data, true);
					} else {
						((GameImpl) screenGame.view).state.restore(lobbyState.getState(), false, true, true);
						this.context.network.send(address, this.lobbyState, true);
					}
				} else {
					this.context.network.send(address, this.lobbyState, true);
				}
			} else {
				this.context.network.send(address, this.lobbyState, true);
			}
		} else if (data instanceof LobbyRollStarted) {
			// Relayed first, then passed to the game manager, which is read once into a local.
			sendToAllBut(address, data, true);
			GameManager manager = this.gameManager;
			if (manager != null) {
				manager.onRollStartReceived(context, (LobbyRollStarted) data);
			}
		}
	}

	@Override
	public void dispatch(final Object data, final boolean reliable) {
		Objects.requireNonNull(data);
		// Several players may share one address; send only once per address
		final var addresses = new HashSet<Address>();
		for (var player : players) {
			if (addresses.add(player.getAddress())
					&& !equal(player.getAddress(), this.context.network.getLocalAddress())) {
				this.context.network.send(player.getAddress(), data, reliable);
			}
		}
	}
	
	/**
	 * Works like dispatch but also skips the given address, typically the peer that sent the
	 * message being relayed.
	 */
	private void sendToAllBut(final Address address, final Object data, final boolean reliable) {
		// Several players may share one address; send only once per address
		final var addresses = new HashSet<Address>();
		for (var player : players) {
			if (addresses.add(player.getAddress())
					&& !(equal(player.getAddress(), address)
					  || equal(player.getAddress(), this.context.network.getLocalAddress()))) {
				this.context.network.send(player.getAddress(), data, reliable);
			}
		}
	}

	/**
	 * Syncs the players at the local address with the profile list: local players with no matching
	 * profile id are removed, and each offline profile with no player of that id is added.
	 * Example: players [P1, P2] at local and profiles [P1, P3] both offline give [P1, P3].
	 */
	private void updateLocalParticipants(final Array<PlayerProfile> espaces) {
		int index = -1;
		for (int i = 0, n = players.length; i < n; i++) {
			var player = players[i];
			if (equal(player.getAddress(), localAddress)) {
				PlayerProfile newSpace = null;
				for (PlayerProfile space : espaces) {
					if (equal(player.getId(), space.getId())) {
						newSpace = space;
						break;
					}
				}
				if (newSpace == null) {
					index = i;
					break;
				}
			}
		}
		// The first pass only finds whether a removal is needed, so the array is replaced only
		// when something actually changes.
		if (index != -1) {
			// Drop every local player that no longer has a matching profile
			final var kept = new ArrayList<LobbyPlayer>();
			for (var player : players) {
				if (equal(player.getAddress(), localAddress)) {
					PlayerProfile newSpace = null;
					for (PlayerProfile space : espaces) {
						if (equal(player.getId(), space.getId())) {
							newSpace = space;
							break;
						}
					}
					if (newSpace == null) {
						continue;
					}
				}
				kept.add(player);
			}
			players = kept.toArray(new LobbyPlayer[0]);
		}
		for (int i = 0, n = espaces.size; i < n; i++) {
			final PlayerProfile space = espaces.get(i);
			// Online profiles are skipped. The match below checks players at every address, not
			// only local ones.
			if (!space.isOnline()) {
				LobbyPlayer found = null;
				for (var player : players) {
					if (equal(space.getId(), player.getId())) {
						found = player;
						break;
					}
				}
				if (found == null) {
					// Growing by copy gives a new reference, which update() reads as a change.
					final LobbyPlayer[] grown = Arrays.copyOf(players, players.length + 1);
					grown[players.length] = new LobbyPlayer(
							localAddress,
							localName,
							Objects.requireNonNull(space.getId()),
							space.getParentId(),
							Objects.requireNonNull(space.getName()),
							Objects.requireNonNull(space.getType()),
							Objects.requireNonNull(space.getIcon()));
					players = grown;
				}
			}
		}
	}
	
	@Override
	public void update() {
		final Object oldLobbyState = this.lobbyState;
		// Once closed, the lobby stops all updates.
		if (oldLobbyState instanceof LobbyClosed) {
			return;
		}
		final Array<PlayerProfile> espaces;
		final LobbyPlayer[] oldPlayers = this.players;
		var screen = context.screens.screen;
		if (screen instanceof final GameScreen screenGame
				&& screenGame.getSession() != null) {
			final var setup = screenGame.getSession().getSetup();
			espaces = setup.getPlayers();
			updateLocalParticipants(espaces);
			// The setup is compared by equality so the state is not recreated, and resent, on
			// every poll.
			if (!(lobbyState instanceof LobbyGamePreparing) || !setup.equals(((LobbyGamePreparing)lobbyState).getSetup())) {
				this.lobbyState = new LobbyGamePreparing(Objects.requireNonNull(setup.clone()));
			}
		} else if (screen instanceof final GameScreen screenGame && screenGame.view != null) {
			espaces = ((GameImpl) screenGame.view).state.setup.getPlayers();
			updateLocalParticipants(espaces);
			// The game manager is rebuilt only when the shown game view changes.
			if (gameManager == null || !Equality.equal(gameManager.getGameUI(), screenGame.view)) {
				if (gameManager != null) {
					gameManager.dispose();
				}
				gameManager = null;
				var game = ((GameImpl) screenGame.view).state.setup.game.id;
				// These two games get a private playing state that carries only the game id and no
				// GameManager; any other game gets a GameManager and a full LobbyGameState.
				if (Equality.equal(game, "air.hockey") || Equality.equal(game, "passe.trappe")) {
					if (!(lobbyState instanceof LobbyGamePlayingPrivate)
							|| !Equality.equal(((LobbyGamePlayingPrivate) lobbyState).getId(), game)) {
						this.lobbyState = new LobbyGamePlayingPrivate(game);
					}
				} else {
					gameManager = new GameManager(Objects.requireNonNull(screenGame.view), this);
					this.lobbyState = new LobbyGameState(Objects.requireNonNull(((GameImpl) screenGame.view).state));
				}
			}
		} else if (!(this.lobbyState instanceof LobbyStateIdle)) {
			if (gameManager != null) {
				gameManager.dispose();
				gameManager = null;
			}
			this.lobbyState = new LobbyStateIdle();
		}
		if (localAddress instanceof NearbyAddress) {
			final var lastEndpoints = endpoints;
			final var playerAddresses = new ArrayList<NearbyAddress>(this.players.length);
			for (var player : this.players) {
				// Every player address is cast to NearbyAddress here, so a player with another
				// address type would throw.
				playerAddresses.add((NearbyAddress) Objects.requireNonNull(player.getAddress()));
			}
			// The list is deduplicated through a set, so each address is handled once.
			final var addresses = Lists.toList(Lists.toSet(playerAddresses));
			for (final var address : addresses) {
				int index = -1;
				for (int i = 0, n = endpoints.getEndpoints().length; i < n; i++) {
					if (equal(endpoints.getEndpoints()[i].getId(), address.getId())) {
						index = i;
						break;
					}
				}
				final int nearbyConnection = this.context.network.getConnectionType(address);
				if (index == -1) {
					final EndPoint endpoint = this.context.nearby.getEndpoints().get(address.getId());
					// Player addresses with no Nearby record are left out of the endpoint list.
					if (endpoint != null) {
						final EndPointInfo[] oldInfos = endpoints.getEndpoints();
						final EndPointInfo[] newInfos = Arrays.copyOf(oldInfos, oldInfos.length + 1);
						newInfos[oldInfos.length] = endpoint.getInfo();
						final int[] oldConnections = endpoints.getConnections();
						final int[] newConnections = Arrays.copyOf(oldConnections, oldConnections.length + 1);
						newConnections[oldConnections.length] = nearbyConnection;
						endpoints = new NearbyEndpoints(newInfos, newConnections);
					}
				} else if (endpoints.getConnections()[index] != nearbyConnection) {
					// The arrays are cloned before the first in-place edit, so lastEndpoints stays
					// as it was and the reference check below still sees the change.
					if (endpoints == lastEndpoints) {
						final EndPointInfo[] newEndpoints = endpoints.getEndpoints().clone();
						final int[] newConnections = endpoints.getConnections().clone();
						endpoints = new NearbyEndpoints(newEndpoints, newConnections);
					}
					endpoints.getConnections()[index] = nearbyConnection;
				}
			}
			// This scan only detects entries whose address no longer belongs to any player; the
			// rebuild below drops them and keeps the order of the rest.
			boolean changed = false;
			for (final var endpoint : endpoints.getEndpoints()) {
				int index = -1;
				for (int i = 0, n = addresses.size(); i < n; i++) {
					if (equal(endpoint.getId(), addresses.get(i).getId())) {
						index = i;
						break;
					}
				}
				if (index == -1) {
					changed = true;
					break;
				}
			}
			if (changed) {
				final var newEndpoints = new ArrayList<EndPointInfo>();
				final var newConnections = new IntArray();
				for (int i = 0, n = endpoints.getEndpoints().length; i < n; i++) {
					int index = -1;
					for (int j = 0, m = addresses.size(); j < m; j++) {
						if (equal(endpoints.getEndpoints()[i].getId(), addresses.get(j).getId())) {
							index = j;
							break;
						}
					}
					if (index != -1) {
						newEndpoints.add(endpoints.getEndpoints()[i]);
						newConnections.add(endpoints.getConnections()[i]);
					}
				}
				this.endpoints = new NearbyEndpoints(newEndpoints.toArray(new EndPointInfo[]{}), newConnections.toArray());
			}
			// Each part is dispatched only when its reference changed during this call.
			if (endpoints != lastEndpoints) {
				dispatch(endpoints, true);
			}
		}
		if (players != oldPlayers) {
			dispatch(new LobbyPlayers(players), true);
		}
		if (lobbyState != oldLobbyState) {
			dispatch(lobbyState, true);
		}
	}

	@Override
	public void pause() {
		// Stops Nearby and drops all connections; resume() reverses this in the same way the
		// constructor sets things up.
		if (localAddress instanceof NearbyAddress) {
			context.nearby.setRunning(false);
			context.nearby.setDiscover(false);
			connections.disconnectAll();
		}
	}

	@Override
	public void resume() {
		if (localAddress instanceof NearbyAddress) {
			context.nearby.setRunning(true);
			context.nearby.setDiscover(true);
			final Collection<EndPoint> endpoints = context.nearby.getEndpoints().values();
			for (EndPoint endpoint : endpoints) {
				if (endpoint.isConnected()) {
					onEndpointFound(new NearbyAddress(endpoint.getInfo().getId()));
				} else {
					connections.connect(endpoint);
				}
			}
		}
	}

	@Override
	public void close(Address address) {
		//Notify a closed state
		this.lobbyState = new LobbyClosed();
		dispatch(lobbyState, true);
		if (gameManager != null) {
			gameManager.dispose();
			gameManager = null;
		}
		if (localAddress instanceof NearbyAddress) {
			connections.disconnectAll();
		}
	}

	@Override
	public void setLobbyState(final Object lobbyState) {
		// Only stores the state; nothing is sent here, and update() compares against the value it
		// reads at its own start.
		this.lobbyState = Objects.requireNonNull(lobbyState);
	}

	@Override
	public LobbyPlayer[] getLobbyPlayers() {
		// Returns the internal array itself.
		return this.players;
	}

	@Override
	public Object getLobbyState() {
		return this.lobbyState;
	}

	/**
	 * Return class context.
	 *
	 * @return context
	 */
	public final AppContext getContext() {
		return context;
	}

	/**
	 * Return localAddress.
	 *
	 * @return localAddress
	 */
	public final Address getLocalAddress() {
		return localAddress;
	}

	/**
	 * Return localName.
	 *
	 * @return localName
	 */
	public final String getLocalName() {
		return localName;
	}

}
