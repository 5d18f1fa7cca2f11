package app.lobby;

import app.game2.GameAssets;
import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import java.util.Collection;
import app.nearby.EndPoint;
import app.nearby.EndPointInfo;
import org.welvidex.fpack.widgets.WidgetFactory;
import com.badlogic.gdx.Gdx;
import org.welvidex.fpack.network.LobbyClosed;
import org.welvidex.fpack.network.LobbyInvitation;
import org.welvidex.fpack.network.LobbyNone;
import org.welvidex.fpack.network.LobbySearch;
import org.welvidex.fpack.network.LobbyStateIdle;

/**
 * Lobby state used while looking for nearby hosts. It advertises and accepts connections, so hosts
 * discover it, but does not discover. Its player list is always empty.
 */
public final class NearbySearchHandler implements LobbyState {
	public final GameScreen context;
	public final SearchDialog callback;
	public final LobbyStateIdle idle = new LobbyStateIdle();
	public final LobbyPlayer[] players = new LobbyPlayer[0];
	public final String tag;

	public final ConnectionSet sessions;

	public NearbySearchHandler(GameScreen context, SearchDialog callback) {
		this.tag = "SearchNearbyHandler";
		this.sessions = new ConnectionSet();
		this.context = context;
		this.callback = callback;

		// Serving and advertising are on and discovery is off: nearby hosts discover this side
		// and connect to it.
		context.nearbyManager.setServing(true);
		context.nearbyManager.setScanning(false);
		context.nearbyManager.setAdvertising(true);

		// Every endpoint already known joins the session group and is sent a LobbySearch.
		Collection endPoints = context.nearbyManager.connections.values();
		sessions.connect(endPoints);

		LobbySearch notice = new LobbySearch();
		// The loop holds the map's lock, so the group cannot change while the notices go out.
		synchronized (sessions.targets) {
			for (EndPoint endPoint : sessions.targets.values()) {
				endPoint.send(notice, true);
			}
		}
	}

	@Override
	public void update() {
	}

	@Override
	public Object getState() {
		return idle;
	}

	@Override
	public void close() {
		sessions.disconnectAll();
	}

	@Override
	public void sendStatus(NearbyAddress addr, int status) {
	}

	@Override
	public void disconnect(NearbyAddress addr) {
		EndPoint endPoint = context.nearbyManager.connections.get(addr.getUuid());
		if (endPoint != null) {
			sessions.connect(endPoint);
			endPoint.send(new LobbySearch(), true);
		}
	}

	@Override
	public LobbyPlayer[] getPlayers2() {
		return players;
	}

	@Override
	public void receive(NearbyAddress addr, Object message) {
		Gdx.app.debug(tag, "Message received " + message);
		// A peer's LobbySearch is answered with a LobbyNone sent back to that address.
		if (message instanceof LobbySearch) {
			context.networkManager.sendTo(addr, new LobbyNone(), true);
		} else if (message instanceof LobbyInvitation) {
			EndPoint e = context.nearbyManager.connections.get(addr.getUuid());
			if (e == null) {
				return;
			}

			SearchDialog searchDialog = callback;
			Table list = searchDialog.listTable;

			// The "wait" placeholder is dropped by clearing the whole list before the first host
			// row goes in.
			Actor wait = list.findActor("wait");
			if (wait != null) {
				list.clear();
			}

			GameScreen context2 = searchDialog.context;
			EndPointInfo info = e.info;
			WidgetGroup group = context2.networkManager.buildRow(new NearbyAddress(info.getUuid()));
			group.pack();
			// Button
			Actor joinButton = WidgetFactory.createLocalizedIconWithCaption(context2.assets, context2.strings, "icon-play", "online.join.button");
			joinButton.addListener(new LobbyClickListener(searchDialog, e, LobbyClickListener.JOIN_HOST));

			Skin skin = (Skin) GameAssets.skin.get(context2.assets);
			Table t = new Table(skin);
			// The name "EP:" + uuid is the key for this row. Later LobbyInvitation and LobbyClosed
			// messages find the row by this same name.
			t.setName("EP:" + info.getUuid());
			t.setBackground(skin.getDrawable("burn-thin-frame"));
			t.add(group).pad(8);
			t.add(joinButton).pad(8);

			Actor existing = list.findActor("EP:" + info.getUuid());
			Cell oldCell = existing == null ? null : list.getCell(existing);
			// A new row fades in from alpha 0 over 0.25 s. A known row is swapped in its cell, so
			// list order stays and there is no fade.
			if (oldCell == null) {
				list.add(t).row();
				t.getColor().a = 0;
				t.addAction(Actions.fadeIn(0.25f));
			} else {
				oldCell.setActor(t);
			}
			list.invalidateHierarchy();
		} else if (message instanceof LobbyClosed) {
			EndPoint e = context.nearbyManager.connections.get(addr.getUuid());
			if (e == null) {
				return;
			}

			SearchDialog searchDialog = callback;
			Table list = searchDialog.listTable;
			Actor entry = list.findActor("EP:" + e.info.getUuid());
			if (entry != null) {
				entry.remove();
			}
			// Show the waiting indicator again once the list is empty
			if (list.getChildren().size == 0) {
				((Image) list.add(WidgetFactory.createSpinner(searchDialog.context.assets, searchDialog.spinnerSize))
						.expand().getActor()).setName("wait");
			}
			sessions.disconnect(e);
		} else if (message instanceof LobbyNone) {
			EndPoint e = context.nearbyManager.connections.get(addr.getUuid());
			if (e == null) {
				return;
			}

			sessions.disconnect(e);
		}
	}

	@Override
	public void pause() {
		// Pausing stops serving and advertising and empties the group. resume() turns both back
		// on and re-adds every known endpoint.
		context.nearbyManager.setServing(false);
		context.nearbyManager.setAdvertising(false);
		sessions.disconnectAll();
	}

	@Override
	public void resume() {
		context.nearbyManager.setServing(true);
		context.nearbyManager.setAdvertising(true);
		Collection endPoints = context.nearbyManager.connections.values();
		sessions.connect(endPoints);
	}
}
