/*
 * Holds the device's network mode as one replaceable strategy handler (offline, searching nearby,
 * hosting, or guest) and answers address, name and connection questions for the UI and both
 * listeners. Each mode switch closes the current handler before installing the next, and the
 * manager starts offline. Live data comes from the endpoint map of context's Nearby. When an id is
 * missing there, lookups fall back to endpoints, the last NearbyEndpoints list stored by
 * nearbyListener. The constructor registers nearbyListener with Nearby and dispose removes it.
 * NearbyEndPointDrawable draws a phone icon with an overlay taken from isConnected and
 * getConnectionType.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.EndPointInfo;
import org.welvidex.fpack.network.nearby.Nearby;
import org.welvidex.fpack.network.online.OnlineInvitation;
import org.welvidex.fpack.network.online.OnlineMultiplayer;

import unnamed.an0;
import unnamed.d62;
import unnamed.hf1;
import unnamed.hn0;
import unnamed.ja2;
import unnamed.kf0;
import unnamed.lf0;
import unnamed.mi;
import unnamed.ph;
import unnamed.rb0;
import unnamed.th;
import unnamed.v1;
import unnamed.ws0;

public final class NetworkManager implements Disposable {

	private final @NotNull kf0 app;
	private final @NotNull lf0 context;
	private final @NotNull Address localNearbyAddress;
	private final @NotNull NetworkManager$nearbyListener$1 nearbyListener;
	private final @NotNull NetworkManager$onlineListener$1 onlineListener;
	/**
	 * Last endpoint list received from a peer. Its connections array runs parallel to the
	 * endpoints and holds a bitmask per entry: bits 1 and 2 are read by getConnectionType and the
	 * drawable, and 0 means not connected. It is package-private so nearbyListener can replace it.
	 * It starts as two empty arrays, so fallback lookups find nothing instead of failing.
	 */
	@NotNull
	NearbyEndpoints endpoints;
	/**
	 * Current mode's strategy, package-private so both listeners can forward events to it. Every
	 * mode switch below calls close on the old one before replacing it.
	 */
	@NotNull
	NetworkStrategyHandler handler;
	private final @NotNull String tag;

	public NetworkManager(@NotNull kf0 app, @NotNull lf0 context) {
		this.app = app;
		this.context = context;
		endpoints = new NearbyEndpoints(new EndPointInfo[]{}, new int[]{});
		handler = new OfflineStrategyHandler(context);
		tag = "NetworkManager";
		Nearby nearby = context.D;
		// Computed once; isConnected, getName and the drawable compare against the local id or
		// this address to recognise the local device.
		this.localNearbyAddress = getAddress(nearby.getLocal());

		nearbyListener = new NetworkManager$nearbyListener$1(this);
		onlineListener = new NetworkManager$onlineListener$1(this);
		// Registered last, after every field the listener reads has been set.
		nearby.addListener(nearbyListener);
	}

	public static final void access$selectJoiningAvatars(NetworkManager manager) {
		manager.selectJoiningAvatars();
	}

	/**
	 * Replaces the handler directly, without the close call the mode-switch methods make.
	 */
	public static final void access$setHandler$p(NetworkManager manager, NetworkStrategyHandler handler) {
		manager.handler = handler;
	}

	private void selectJoiningAvatars() {
		final ArrayList<PlayerProfile> offLinePlayers = new ArrayList<>();
		// Keeps only profiles that are avatars and not online; their count decides the next step.
		for (Object o : context.z.b.b) {
			PlayerProfile profile = (PlayerProfile) o;
			if (!profile.isOnline() && profile.isAvatar())
				offLinePlayers.add(profile);
		}
		switch (offLinePlayers.size()) {
			case 0:
				// With no usable avatar, logs through ws0.w.g and drops back to offline, which
				// also closes any LobbyModal.
				ws0.w.g(tag, "Needs to create a player first");
				setOffline();
				break;
			case 1:
				// With one avatar there is nothing to choose: it is sent to the host straight away
				// and the lobby modal opens.
				setLocalPlayers(offLinePlayers.toArray(new PlayerProfile[0]));
				new LobbyModal(context).show(((v1) this.app.a).b);
				break;
			default:
				// The chooser is named LobbyModal so that setOffline and a failed online join can
				// find it by that name and close it.
				SelectJoiningAvatarModal selectPlayer = new SelectJoiningAvatarModal(context, 64);
				selectPlayer.setName("LobbyModal");
				selectPlayer.show(((v1) this.app.a).b);
				break;
		}
	}

	private static ja2 hideInvitationUi(ModalBackground modal) {
		modal.hideAndDispose();
		return ja2.a;
	}

	private static ja2 acceptInvitation(ModalBackground modal, NetworkManager manager, OnlineInvitation invitation) {
		modal.hideAndDispose();
		manager.joinLobby(invitation);
		return ja2.a;
	}

	/**
	 * A nearby address whose endpoint is no longer in the live map is ignored; an online address
	 * ends the whole session by going offline.
	 */
	public final void disconnect(@NotNull Address address) {
		if (address instanceof NearbyAddress) {
			final EndPoint endPoint = context.D.getEndpoints().get(((NearbyAddress) address).getId());
			if (endPoint != null) {
				endPoint.disconnect();
			}
		} else if (address instanceof OnlineAddress) {
			setOffline();
		}
	}

	@Override
	public void dispose() {
		if (context.D != null)
			context.D.removeListener(nearbyListener);
	}

	@NotNull
	public final Address getAddress(@NotNull EndPoint endPoint) {
		return new NearbyAddress(endPoint.getInfo().getId());
	}

	/**
	 * Drawable for one nearby address: a phone region scaled to the given box, plus an overlay
	 * chosen on each draw from the manager's current view of that address.
	 */
	public static final class NearbyEndPointDrawable extends ph
		{

			private final NetworkManager manager;
			private final NearbyAddress address;
			private final @NotNull Skin skin;
			private final d62 phone;
			private final d62 local;
			private final d62 wifi;
			private final d62 bt;
			private final d62 error;

			public NearbyEndPointDrawable(NetworkManager manager, NearbyAddress address, @NotNull Skin skin) {
				this.manager = manager;
				this.address = address;
				this.skin = skin;
				this.phone = skin.getRegion("icon-phone");
				this.local = skin.getRegion("here");
				this.wifi = skin.getRegion("wifi");
				this.bt = skin.getRegion("bluetooth");
				this.error = skin.getRegion("warning");
			}

			@Override
			public void draw(@NotNull mi batch, float x, float y, float width, float height) {
				// f is the ratio of the drawn width to phone.f, the value getMinWidth reports.
				// Example: width 64 over phone.f 32 gives 2, so the here overlay is drawn at
				// 2*2*0.75 = 3 times its own f and g. The warning overlay uses factor 4 instead of
				// 2.
				float f = width / phone.f;

				batch.draw(phone, x, y, width, height);
				// The branches are exclusive: local device first, then disconnected, then
				// transport icons. Wifi and bluetooth can both be drawn when both bits are set, as
				// with type 3.
				if (address.equals(manager.getLocalNearbyAddress())) {
					batch.draw(local, x + width * 0.25f, y - height * 0.05f, f * 2 * local.f * 0.75f, f * 2 * local.g * 0.75f);
				} else if (!manager.isConnected(address)) {
					batch.draw(error, x + width * 0.5f, y + height * 0.5f, f * 4 * error.f * 0.75f, f * 4 * error.g * 0.75f);
				} else {
					int type = manager.getConnectionType(address);
					if ((type & 1) != 0)
						batch.draw(wifi, x + width * 0.5f, y - height * 0.05f, f * 2 * wifi.f * 0.75f, f * 2 * wifi.g * 0.75f);
					if ((type & 2) != 0)
						batch.draw(bt, x - width * 0.1f, y - height * 0.05f, f * 2 * bt.f * 0.75f, f * 2 * bt.g * 0.75f);
				}
			}

			public final NearbyAddress getAddress() {
				return address;
			}

			public final NetworkManager getManager() {
				return manager;
			}

			@Override
			public float getMinHeight() {
				return phone.g;
			}

			@Override
			public float getMinWidth() {
				return phone.f;
			}

			public final @NotNull Skin getSkin() {
				return skin;
			}

			public void setMinSize(float width, float height) {
				setMinWidth(width);
				setMinHeight(height);
			}

			/**
			 * Forwards the four values in top, left, bottom, right order to the four-float
			 * setPadding.
			 */
			public void setPadding(@NotNull rb0 padding) {
				setPadding(padding.getTopHeight(), padding.getLeftWidth(), padding.getBottomHeight(), padding.getRightWidth());
			}

			public void setPadding(float padding) {
				setPadding(padding, padding, padding, padding);
			}
		}

	@NotNull
	public final kf0 getApp() {
		return app;
	}

	/**
	 * Returns a bitmask whose bits 1 and 2 mirror endpoint.isConnected(1) and isConnected(2), so a
	 * live endpoint connected both ways gives 3. The local device gives 0, although isConnected
	 * reports it as connected. Without a live endpoint, the stored value from the last list is
	 * returned as is, or 0 when the id is not in that list. Any online address gives 1.
	 */
	public final int getConnectionType(@NotNull Address address) {
		if (address instanceof NearbyAddress) {
			final NearbyAddress nearbyAddress = (NearbyAddress) address;
			if (nearbyAddress.getId().equals(context.D.getLocal().getId()))
			{
				return 0;
			}
			final EndPoint endpoint = context.D.getEndpoints().get(nearbyAddress.getId());
			if (endpoint != null) {
				int con = 0;
				if (endpoint.isConnected(1))
					con |= 1;

				if (endpoint.isConnected(2))
					con |= 2;

				return con;
			}

			// Fall back to the last endpoint list received
			int i = 0;
			// Relies on connections being index-aligned with eps.
			EndPointInfo[] eps = this.endpoints.getEndpoints();
			int l = eps.length;
			while (i < l)
			{
				if (eps[i].getId().equals(nearbyAddress.getId()))
					break;
				i++;
			}
			// Not found at all?
			if (i == l)
				return 0;

			int con = this.endpoints.getConnections()[i];

			return con;

		} else if (address instanceof OnlineAddress) {
			return 1;
		} else {
			return 0;
		}
	}

	public final @NotNull lf0 getContext() {
		return context;
	}


	/**
	 * Lobby host's address, including itself as host.
	 */
	public final Address getLobbyHostAddress() {
		// A host returns its own address and a guest returns its host's; searching and offline
		// return null, which nearbyListener treats as no lobby host to skip.
		final NetworkStrategyHandler handler = this.handler;
		if (handler instanceof HostStrategyHandler)
			return ((HostStrategyHandler) handler).getLocalAddress();
		if (handler instanceof GuestStrategyHandler)
			return ((GuestStrategyHandler) handler).getHost();

		return null;
	}

	public final LobbyPlayer[] getLobbyPlayers() {
		return handler.getLobbyPlayers();
	}

	public final Object getLobbyState() {
		return handler.getLobbyState();
	}

	/**
	 * Local address, can be used as a guest as well when joining a lobby.
	 */
	public final Address getLocalAddress() {
		final NetworkStrategyHandler handler = this.handler;
		if (handler instanceof HostStrategyHandler)
			return ((HostStrategyHandler) handler).getLocalAddress();
		if (handler instanceof GuestStrategyHandler)
			return ((GuestStrategyHandler) handler).getLocal();

		return null;
	}

	public final Address getLocalNearbyAddress() {
		return localNearbyAddress;
	}

	@NotNull
	public final String getName(@NotNull Address address)
	{
		// Only the local info and the live endpoint map are consulted, not the last received list
		// as in newIcon. A peer known only from that list therefore gets Unknown, as does any
		// address that is neither nearby nor online.
		if (address instanceof NearbyAddress) {
			EndPointInfo info = null;
			if (address.equals(localNearbyAddress)) {
				info = context.D.getLocal();
			} else {
				final EndPoint endPoint = context.D.getEndpoints().get(((NearbyAddress) address).getId());
				if (endPoint != null)
					info = endPoint.getInfo();
			}

			if (info != null)
				return info.getName();
		} else if (address instanceof OnlineAddress) {
			throw new NullPointerException();
		}
		return "Unknown";
	}

	/**
	 * Hosts a nearby lobby.
	 */
	public final void hostNearbyLobby() {
		// Does nothing when already hosting nearby. close is given null here, while joining a
		// nearby lobby passes the target address.
		if (!isHostingNearbyLobby()) {
			handler.close(null);
			lf0 context = this.context;
			handler = new HostStrategyHandler(context, this.localNearbyAddress, context.D.getLocal().getName());
		}
	}

	/**
	 * Hosts an online lobby.
	 */
	public final void hostOnlineLobby() {
		if (!isHostingOnlineLobby()) {
			throw new NullPointerException();
		}
	}

	public final boolean isConnected(@NotNull Address address) {
		if (address instanceof NearbyAddress) {
			final NearbyAddress nearbyAddress = (NearbyAddress) address;
			// The local device always counts as connected, and a live endpoint answers for itself.
			// Otherwise a non-zero entry in the last list counts as connected, and an id missing
			// from that list does not.
			if (nearbyAddress.getId().equals(context.D.getLocal().getId()))
			{
				return true;
			}
			final EndPoint endpoint = context.D.getEndpoints().get(nearbyAddress.getId());
			if (endpoint != null)
			{
				return endpoint.isConnected();
			}

			// Fall back to the last endpoint list received
			int i = 0;
			EndPointInfo[] eps = this.endpoints.getEndpoints();
			int l = eps.length;
			while (i < l)
			{
				if (eps[i].getId().equals(nearbyAddress.getId()))
					break;
				i++;
			}
			// Not found at all?
			if (i == l)
				return false;

			int con = this.endpoints.getConnections()[i];

			return con != 0;

		} else //noinspection RedundantIfStatement
			if (address instanceof OnlineAddress) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isGuest() {
		return handler instanceof GuestStrategyHandler;
	}

	public final boolean isHosting() {
		final NetworkStrategyHandler handler = this.handler;
		return handler instanceof HostStrategyHandler;
	}

	public final boolean isHostingNearbyLobby() {
		final NetworkStrategyHandler handler = this.handler;
		return handler instanceof HostStrategyHandler && ((HostStrategyHandler) handler).getLocalAddress() instanceof NearbyAddress;
	}

	public final boolean isHostingOnlineLobby() {
		final NetworkStrategyHandler handler = this.handler;
		// Any host whose local address is not a NearbyAddress counts as online, including a null
		// address.
		return handler instanceof HostStrategyHandler && !(((HostStrategyHandler) handler).getLocalAddress() instanceof NearbyAddress);
	}

	public final boolean isJoinedLobby(@NotNull Address address) {
		final NetworkStrategyHandler handler = this.handler;
		// Calls equals on the guest's host, so a guest is expected to have a non-null host.
		return handler instanceof GuestStrategyHandler && ((GuestStrategyHandler) handler).getHost().equals(address);
	}

	/**
	 * Whether the current network mode uses nearby connections.
	 */
	public final boolean isNearby() {
		final NetworkStrategyHandler handler = this.handler;
		// Searching always counts as nearby; for a host or a guest, the result depends on the
		// address type of the side that defines the lobby.
		return handler instanceof SearchNearbyStrategyHandler || (handler instanceof HostStrategyHandler && ((HostStrategyHandler) handler).getLocalAddress() instanceof NearbyAddress) || (handler instanceof GuestStrategyHandler && ((GuestStrategyHandler) handler).getHost() instanceof NearbyAddress);
	}

	public final boolean isOffline() {
		return handler instanceof OfflineStrategyHandler;
	}

	public final boolean isSearchNearbyLobby() {
		final NetworkStrategyHandler handler = this.handler;
		return handler instanceof SearchNearbyStrategyHandler;
	}

	/**
	 * Joins a lobby after an invitation has been accepted.
	 */
	public final void joinLobby(@NotNull OnlineInvitation invitation) { //online invitations
		// Going offline first closes whatever handler was active before the online join starts.
		setOffline();

		final ModalBackground modal = ws0.j(context).show(((v1) this.app.a).b);
		OnlineMultiplayer.CreateMatchCallback callback = new OnlineMultiplayer.CreateMatchCallback() {
			@Override
			public void onFailed(boolean e) {
				setOffline();
				modal.hideAndDispose();
				ModalBackground lobbyModal = (ModalBackground) ((v1) app.a).b.s.findActor("LobbyModal");
				if (lobbyModal != null)
					lobbyModal.hideAndDispose();
			}

			@Override
			public void onSuccess() {
				throw new NullPointerException();
			}
		};

		throw new NullPointerException();
	}

	@NotNull
	public final Table newIcon(@NotNull Address address) {
		// Layout: a 64-unit icon row, then a name row only when a name is found.
		Table table = new Table(this.context.k);
		if (address instanceof NearbyAddress) {
			table.add(new Image(new NearbyEndPointDrawable(this, (NearbyAddress) address, Objects.requireNonNull(this.context.k)), Scaling.fit)
				).size(64).row();

			String text = null;
			// For peers, the name comes from the live endpoint's info first and then from the last
			// received list; the local device uses its own info.
			if (!((NearbyAddress) address).getId().equals(context.D.getLocal().getId())) {
				final EndPoint endPoint = context.D.getEndpoints().get(((NearbyAddress) address).getId());
				if (endPoint != null && endPoint.getInfo() != null && endPoint.getInfo().getName() != null) {
					text = endPoint.getInfo().getName();
				} else {
					EndPointInfo e = null;
					for (EndPointInfo info : endpoints.getEndpoints()) {
						if (info.getId().equals(((NearbyAddress) address).getId())) {
							e = info;
							break;
						}
					}
					if (e != null) {
						text = e.getName();
					}
				}
			} else {
				text = context.D.getLocal().getName();
			}
			if (text != null) {
				table.add(new hf1(text, this.context.k)).row();
			}
		} else if (address instanceof OnlineAddress) {
			throw new NullPointerException();
		} else {
			// Addresses of other types get a plain phone icon and no name.
			table.add(new Image(this.context.k.getDrawable("icon-phone"), Scaling.fit)).size(64).row();
		}

		return table;
	}

	public final void pause() {
		handler.pause();
	}

	public final void resume() {
		handler.resume();
	}

	/**
	 * Starts searching for nearby lobbies.
	 */
	public final void searchNearbyLobby(@NotNull NearbySearchCallback callback) {
		// Same switch pattern as hosting: does nothing when already searching, otherwise closes
		// with null and installs a searcher that reports to callback.
		if (!isSearchNearbyLobby()) {
			this.handler.close(null);
			this.handler = new SearchNearbyStrategyHandler(this.context, callback);
		}
	}

	public final void send(@NotNull Address address, @NotNull Object message, boolean reliable) {
		if (address instanceof NearbyAddress) {
			// For a nearby address with no live endpoint, the message is not sent and no error is
			// raised.
			final EndPoint endPoint = context.D.getEndpoints().get(((NearbyAddress) address).getId());
			if (endPoint != null) {
				endPoint.send(message, reliable);
			}
		} else if (address instanceof OnlineAddress) {
			((OnlineAddress) address).getParticipantId();
			throw new NullPointerException();
		}
	}

	/**
	 * Sends the player(s) of the local device to the host of the joined lobby.
	 */
	public final void setLocalPlayers(@NotNull PlayerProfile[] profiles) {
		final NetworkStrategyHandler handler = this.handler;
		// Only a guest sends; in any other mode, or with no local address, the call does nothing.
		if (handler instanceof GuestStrategyHandler)
		{
			@Nullable Address address = getLocalAddress();
			if (address != null)
			{
				LobbyPlayer[] players = new LobbyPlayer[profiles.length];
				// Builds one LobbyPlayer per profile, each tagged with this device's address and
				// name. Id, name, type and icon must be non-null, while the parent id may be null.
				// An empty array still sends a LobbyJoin with no players.
				for (int i = 0; i < players.length; i++) {
					players[i] = new LobbyPlayer(
						address,
						context.D.getLocal().getName(),
						Objects.requireNonNull(profiles[i].getId()),
						profiles[i].getParentId(),
						Objects.requireNonNull(profiles[i].getName()),
						Objects.requireNonNull(profiles[i].getType()),
						Objects.requireNonNull(profiles[i].getIcon())
					);
				}
				send(((GuestStrategyHandler) handler).getHost(), new LobbyJoin(players), true);
			}
		}
	}

	public final void setOffline() {
		// Does nothing when already offline, so the window cleanup below only runs on a real
		// switch.
		if (!isOffline()) {
			handler.close(null);
			handler = new OfflineStrategyHandler(context);
			// When context.a.a is null, only the handler is switched and no modal is looked up.
			v1 runningWindow = (v1) context.a.a;
			if (runningWindow != null) {
				ModalBackground lobbyModal = (ModalBackground) runningWindow.b.s.findActor("LobbyModal");
				if (lobbyModal != null)
					lobbyModal.hideAndDispose();
				if (runningWindow instanceof an0) {
					hn0 fp = ((an0) runningWindow).s;
					if (fp != null)
					{
						if (((th) fp).a_2.a.hasOnlinePlayers())
						{
							((an0) runningWindow).k();
							((an0) runningWindow).n(true);
						}
					}
				}
			}
		}
	}

	public final void showOnlineInvitationUI() {
	}

	public final void update() {
		handler.update();
	}

	@NotNull
	public final Address getAddress(@NotNull EndPointInfo endPoint) {
		return new NearbyAddress(endPoint.getId());
	}

	/**
	 * The guest handler must be installed before selectJoiningAvatars, because setLocalPlayers
	 * sends only while the handler is a GuestStrategyHandler. Joining the lobby already joined
	 * does nothing.
	 */
	public final void joinLobby(@NotNull EndPoint endPoint) {
		Address address = getAddress(endPoint);
		if (!isJoinedLobby(address)) {
			handler.close(address);
			handler = new GuestStrategyHandler(context, address, this.localNearbyAddress);
			// Choose which avatar(s) to join with.
			selectJoiningAvatars();
		}
	}

	/**
	 * Receives lobby events while the manager searches nearby; searchNearbyLobby hands it to
	 * SearchNearbyStrategyHandler.
	 */
	public interface NearbySearchCallback {

		void onInvitation(@NotNull EndPoint endPoint);

		/**
		 * Called when a lobby has been closed.
		 */
		void onLobbyClosed(@NotNull EndPoint endPoint);
	}


}
