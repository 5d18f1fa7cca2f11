/*
 * Builds a notification row for one network device and hands it to the screen's notification
 * container. The row holds a device icon, a player card for each lobby player whose address equals
 * the device, and a text label. The connection-lost and connection-made variants attach a polling
 * action that fades the row out early once the device's online status flips. The join and left
 * variants add no action of their own. Nothing is shown while the local address is still unknown.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameScreen;

import org.welvidex.fpack.network.Address;
import org.welvidex.fpack.widgets.PlayerCard;

public final class NotificationFactory {
	public static final NotificationFactory INSTANCE = new NotificationFactory();

	private NotificationFactory() {
	}

	/**
	 * Returns null and adds nothing when the network has no local address, because player profiles
	 * are resolved against it. Otherwise the returned table has already been added to the
	 * notifications.
	 */
	private @Nullable Table addDeviceNotification(@NotNull GameScreen context, @NotNull Address device, @NotNull LobbyPlayer[] players, @NotNull String text) {
		Address ownAddress;
		NetworkManager network = context.networkManager;

		Skin skin = context.skin;

		ownAddress = network.localAddress;
		if (ownAddress == null) return null;

		Table table = new Table();
		table.setBackground(skin.getDrawable("dark-gray"));
		table.setName("Online Notification");
		// A NearbyAddress gets an AddressIcon built from the network manager and that address. Any
		// other address type falls back to the generic phone icon.
		table.add(device instanceof NearbyAddress ? new Image(new AddressIcon(network, (NearbyAddress) device, skin), Scaling.fit) : new Image(skin.getDrawable("icon-phone"), Scaling.fit)).pad(8).left();

		// Players playing on the given device
		final ArrayList<LobbyPlayer> list = new ArrayList<>();
		// Intrinsics.areEqual is a null-tolerant equals, so a player with no address never matches
		// the non-null device.
		for (LobbyPlayer player : players) {
			if (Intrinsics.areEqual(player.getAddress(), device)) {
				list.add(player);
			}
		}

		for (LobbyPlayer player : list) {
			I18NBundle bundle = context.strings;
			PlayerRegistry registry = context.gameState.players;
			PlayerProfile profile = player.findOrCreate(ownAddress, registry, skin);
			table.add(new PlayerCard(context.assets, bundle, 64.0f, profile, false)).pad(8).left();
		}

		table.add(new PixelSnapLabel(text, skin)).pad(8).left();
		// Packing sizes the table to its icon, cards and label before it is handed over, so its
		// width and height are valid when the container positions it.
		table.pack();
		context.notifications.addNotification(table);
		return table;
	}

	/**
	 * Takes the players from the network state. Each frame, the action checks whether the device
	 * is back online; once it is, the row fades out and the action returns true so it is removed.
	 * While the device stays offline, the action returns false and keeps polling.
	 */
	public final void addConnectionLost(final @NotNull GameScreen context, final @NotNull Address device) {
		LobbyPlayer[] players = context.networkManager.state.getPlayers2();
		String text = context.strings.get("online.connection.lost");
		final Table table = addDeviceNotification(context, device, players, text);
		if (table != null) {
			table.addAction(new Action() {
				public boolean act(float delta) {
					if (context.networkManager.isOnline(device)) {
						NotificationStack.fadeOutAndRemove(table);
						return true;
					}
					return false;
				}
			});
		}

	}

	/**
	 * Mirror of addConnectionLost: the row is dismissed as soon as the device is no longer online.
	 */
	public final void addConnectionMade(final @NotNull GameScreen context, final @NotNull Address device) {
		LobbyPlayer[] players = context.networkManager.state.getPlayers2();
		String text = context.strings.get("online.connection.made");
		final Table table = addDeviceNotification(context, device, players, text);
		if (table != null) {
			table.addAction(new Action() {
				public boolean act(float delta) {
					if (!context.networkManager.isOnline(device)) {
						NotificationStack.fadeOutAndRemove(table);
						return true;
					}
					return false;
				}
			});
		}

	}

	/**
	 * Unlike the connection variants, the caller supplies the players, and the returned table is
	 * ignored. How long the row stays is left entirely to the container.
	 */
	public final void addPlayerJoined(@NotNull GameScreen context, @NotNull Address device, @NotNull LobbyPlayer[] players) {
		String text = context.strings.get("online.has.join");
		addDeviceNotification(context, device, players, text);
	}

	public final void addPlayerLeft(@NotNull GameScreen context, @NotNull Address device, @NotNull LobbyPlayer[] players) {
		String text = context.strings.get("online.has.left");
		addDeviceNotification(context, device, players, text);
	}
}
