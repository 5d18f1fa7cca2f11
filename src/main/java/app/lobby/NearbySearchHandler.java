package app.lobby;

import androidx.lifecycle.EndpointGroup;
import app.game2.GameAssets;
import app.GameContext;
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
import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.fpack.widgets.WidgetFactory;
import app.util2.Helpers;

/**
 * Lobby state used while looking for nearby hosts. It discovers and accepts connections but does
 * not advertise. Its player list is always empty.
 */
public final class NearbySearchHandler implements LobbyState {
	public final GameContext context;
	public final SearchListener callback;
	public final IdleState idle = new IdleState();
	public final LobbyPlayer[] players = new LobbyPlayer[0];
	public final String tag;

	public final EndpointGroup sessions;

	public NearbySearchHandler(GameContext context, SearchListener callback) {
		this.tag = "SearchNearbyHandler";
		this.sessions = new EndpointGroup(2);
		this.context = context;
		this.callback = callback;

		// Discovery is on and advertising is off, so this side only looks for hosts. Staying
		// connectable lets a join go through.
		context.listener.setDiscovering(true);
		context.listener.setAdvertising(false);
		context.listener.setConnectable(true);

		// Every endpoint already known joins the session group and is sent a LeaveNotice.
		Collection endPoints = context.listener.endpoints.values();
		sessions.addAll(endPoints);

		LeaveNotice notice = new LeaveNotice();
		// The loop holds the map's lock, so the group cannot change while the notices go out.
		synchronized (sessions.map) {
			for (EndPoint endPoint : (Collection<EndPoint>) sessions.map.values()) {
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
		sessions.clear();
	}

	@Override
	public void sendStatus(NearbyAddress addr, int status) {
	}

	@Override
	public void disconnect(NearbyAddress addr) {
		EndPoint endPoint = (EndPoint) context.listener.endpoints.get(addr.getUuid());
		if (endPoint != null) {
			sessions.add(endPoint);
			endPoint.send(new LeaveNotice(), true);
		}
	}

	@Override
	public LobbyPlayer[] getPlayers2() {
		return players;
	}

	@Override
	public void receive(NearbyAddress addr, Object message) {
		Helpers.sharedConfig.debug(tag, "Message received " + message);
		// A peer's LeaveNotice is answered with a ShowPlayerDialog sent back to that address.
		if (message instanceof LeaveNotice) {
			context.menuController.sendTo(addr, new ShowPlayerDialog(), true);
		} else if (message instanceof RetryNotice) {
			EndPoint e = (EndPoint) context.listener.endpoints.get(addr.getUuid());
			if (e == null) {
				return;
			}

			SearchDialog searchDialog = (SearchDialog) callback;
			Table list = searchDialog.listTable;

			// The "wait" placeholder is dropped by clearing the whole list before the first host
			// row goes in.
			Actor wait = list.findActor("wait");
			if (wait != null) {
				list.clear();
			}

			GameContext context2 = searchDialog.context;
			EndPointInfo info = e.info;
			WidgetGroup group = context2.menuController.createPlayerWidget(new NearbyAddress(info.getUuid()));
			group.pack();
			// Button
			Actor joinButton = WidgetFactory.createButton(context2.assets, context2.i18n, "icon-play", "online.join.button");
			joinButton.addListener(new ClickAndKeyListener(searchDialog, e, 9));

			Skin skin = (Skin) GameAssets.skin.get(context2.assets);
			Table t = new Table(skin);
			// The name "EP:" + uuid is the key for this row. Later RetryNotice and ClosedState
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
		} else if (message instanceof ClosedState) {
			EndPoint e = (EndPoint) context.listener.endpoints.get(addr.getUuid());
			if (e == null) {
				return;
			}

			SearchDialog searchDialog = (SearchDialog) callback;
			Table list = searchDialog.listTable;
			Actor entry = list.findActor("EP:" + e.info.getUuid());
			if (entry != null) {
				entry.remove();
			}
			// Show the waiting indicator again once the list is empty
			if (list.getChildren().size == 0) {
				((Image) list.add(WidgetFactory.createWaitImage(searchDialog.context.assets, searchDialog.waitStyle))
						.expand().getActor()).setName("wait");
			}
			sessions.remove(e);
		} else if (message instanceof ShowPlayerDialog) {
			EndPoint e = (EndPoint) context.listener.endpoints.get(addr.getUuid());
			if (e == null) {
				return;
			}

			sessions.remove(e);
		}
	}

	@Override
	public void pause() {
		// Pausing stops discovery and connections and empties the group. resume() turns both back
		// on and re-adds every known endpoint.
		context.listener.setDiscovering(false);
		context.listener.setConnectable(false);
		sessions.clear();
	}

	@Override
	public void resume() {
		context.listener.setDiscovering(true);
		context.listener.setConnectable(true);
		Collection endPoints = context.listener.endpoints.values();
		sessions.addAll(endPoints);
	}
}
