/*
 * Shows one network endpoint as a row: a clickable endpoint icon, then a column with an optional
 * lobby-host label above a horizontally scrolling strip of player icons, and a status label
 * underneath. The layout is built once in the constructor, while act keeps the status text and the
 * player strip in step with the network manager on every frame. The player strip is matched
 * against the lobby player list in two passes: first it drops icons whose player is no longer
 * listed at this address, then it adds icons for listed players not yet shown.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;

import java.util.Objects;

import org.welvidex.bgl.model.PlayerProfile;

import unnamed.ClickAdapter;
import unnamed.EndPointIcon;
import unnamed.GameContext;
import unnamed.InfoLabel;
import unnamed.PlayerIcon;
import unnamed.Util;

public final class EndPointPlayerPane extends Table
{
	private final GameContext context;
	private final Address address;
	private final HorizontalGroup playerIcons;
	private final InfoLabel info;

	public EndPointPlayerPane (GameContext context, Address address)
	{
		super(context.skin);
		this.context = Objects.requireNonNull(context);
		this.address = Objects.requireNonNull(address);

		Skin skin = context.skin;
		playerIcons = new HorizontalGroup();
		info = new InfoLabel("", skin);

		ScrollPane sp = new ScrollPane(playerIcons, skin);
		// Only horizontal scrolling is allowed, so a long row of player icons scrolls sideways
		// instead of making the pane taller.
		sp.setScrollingDisabled(false, true);

		NetworkManager network = context.network;
		WidgetGroup icon = network.newIcon(address);
		icon.pack();
		final EndPointIcon epIcon = new EndPointIcon(context.assets, icon);
		epIcon.addListener(new ClickAdapter()
		{
			@Override
			public void clicked (InputEvent event, float x, float y)
			{
				// Feedback plays on every click, and the address check that follows runs only
				// while this device hosts a nearby lobby.
				getContext().feedback.play();
				if (getContext().network.isHostingNearbyLobby()) {
					Util.check(getAddress(), getContext().network.getLocalAddress());
				}
			}
		});

		Table spc = new Table(skin);
		spc.add(sp).expand().fill().row();
		info.setAlignment(Align.center);

		/* build ui */
		add(epIcon).pad(8).padBottom(0);
		VerticalGroup right = new VerticalGroup();
		right.align(Align.center);
		// Host status is checked only here, so the label reflects the lobby host as it was when
		// the pane was built.
		if (address.equals(network.getLobbyHostAddress())) {
			right.addActor(new InfoLabel(context.bundle.get("online.lobby.host"), skin));
		}
		right.addActor(spc);
		add(right).expandX().fill().pad(8).padBottom(0).row();
		// colspan(2) stretches the status label under both the icon cell and the right-hand
		// column.
		add(info).colspan(2).fill().padBottom(8);
	}

	@Override
	public void act (float delta)
	{
		super.act(delta);

		/* update connection status */
		if (Util.check(address, context.network.getLocalAddress())) {
			info.setText(context.bundle.get("online.device.pane.local"));
		} else if (!context.network.isConnected(address)) {
			info.setText(context.bundle.get("online.device.pane.reconnecting"));
		} else {
			// Codes other than 1, 2 and 3 match no case, so the label keeps whatever text it had
			// before.
			switch (context.network.getConnectionType(address)) {
				case 1: // wifi
					info.setText(context.bundle.get("online.device.pane.connected.wifi"));
					break;
				case 2: // bluetooth
					info.setText(context.bundle.get("online.device.pane.connected.bt"));
					break;
				case 3: // wifi and bluetooth
					info.setText(context.bundle.get("online.device.pane.connected.both"));
					break;
			}
		}

		/* check and add or remove players */
		for (int i = 0; i < playerIcons.getChildren().size; i++) {
			PlayerIcon icon = (PlayerIcon)playerIcons.getChildren().get(i);
			LobbyPlayer player = null;
			for (LobbyPlayer player_ : context.network.getLobbyPlayers()) {
				if (Util.check(player_.getAddress(), address) && //
					Util.check(player_.getId(), icon.profile.getId())) {
					player = player_;
					break;
				}
			}
			if (player == null) {
				playerIcons.removeActor(icon);
				// Removing an icon shifts the next child into index i, so the index is stepped
				// back to avoid skipping that child.
				i--;
			}
		}

		Address localAddress = context.network.getLocalAddress();
		// New icons are added only once the local address is known, because registering a player
		// needs it; the removal pass above runs either way.
		if (localAddress != null) {
			LobbyPlayer[] players = context.network.getLobbyPlayers();
			for (LobbyPlayer player : players) {
				if (Util.check(player.getAddress(), address)) {
					boolean found = false;
					for (Actor child : playerIcons.getChildren()) {
						if (Util.check(player.getId(), ((PlayerIcon)child).profile.getId())) {
							found = true;
							break;
						}
					}
					if (!found) {
						// A player counts as shown when an icon with the same id already exists;
						// otherwise it is registered against the local address to get the profile
						// that the new 64-pixel icon displays.
						PlayerProfile profile = player.register(localAddress, context.session.settings, context.skin);
						playerIcons.addActor(new PlayerIcon(context.assets, Objects.requireNonNull(context.session.avatars), 64, profile, false));
					}
				}
			}
		}
	}

	public GameContext getContext ()
	{
		return context;
	}

	public Address getAddress ()
	{
		return address;
	}
}
