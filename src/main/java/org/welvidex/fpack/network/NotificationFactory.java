package org.welvidex.fpack.network;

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
import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.bgl.model.PlayerRegistry;

import unnamed.Atlas;
import unnamed.InvalidMove;
import unnamed.OnlineContext;
import unnamed.PlayerAvatar;
import unnamed.Resources;
import unnamed.SkinLabel;

/**
 * Stateless singleton that builds notification tables and hands each one to the context's overlay,
 * which then owns its lifetime.
 */
public final class NotificationFactory {
	public static final NotificationFactory INSTANCE = new NotificationFactory();

	private NotificationFactory() {
	}

	/**
	 * Returns null and shows nothing when the local address is not known yet. Otherwise the row is
	 * the device icon, one 64-unit avatar per lobby player on that device, then the text.
	 */
	private @Nullable Table addDeviceNotification(@NotNull OnlineContext context, @NotNull Address device, @NotNull LobbyPlayer[] players, @NotNull String text) {
		Address ownAddress;
		NetworkManager network = context.getNetwork();
		Resources resources = context.getResources();

		Skin skin = context.getSkin();

		ownAddress = network.getLocalAddress();
		// Profiles are registered relative to the local address, so nothing can be built without
		// it.
		if (ownAddress == null) return null;

		Table table = new Table();
		table.setBackground(skin.getDrawable("dark-gray"));
		table.setName("Online Notification");
		table.add(context.getNetwork().newIcon(device)).pad(8).left();

		// Players playing on the given device
		final ArrayList<LobbyPlayer> list = new ArrayList<>();
		for (LobbyPlayer player : players) {
			// Null-safe equality, so players with no address are simply skipped.
			if (Intrinsics.areEqual(player.getAddress(), device)) {
				list.add(player);
			}
		}

		for (LobbyPlayer player : list) {
			Atlas atlas = context.getAtlas();
			I18NBundle bundle = resources.getBundle();
			PlayerRegistry registry = resources.getRegistry();
			PlayerProfile profile = player.register(ownAddress, registry, skin);
			table.add(new PlayerAvatar(atlas, bundle, 64.0f, profile, false)).pad(8).left();
		}

		table.add(new SkinLabel(text, skin)).pad(8).left();
		table.pack();
		context.getOverlay().addNotification(table);
		return table;
	}

	/**
	 * Besides the overlay's normal timeout, this notice is discarded early once the device
	 * reconnects. Returning true ends the watcher action.
	 */
	public final void addConnectionLost(final @NotNull OnlineContext context, final @NotNull Address device) {
		LobbyPlayer[] players = context.getNetwork().getLobbyPlayers();
		String text = context.getBundle().get("online.connection.lost");
		final Table table = addDeviceNotification(context, device, players, text);
		if (table != null) {
			// Attached only when a table was built. A null result means no local address and
			// nothing on screen.
			table.addAction(new Action() {
				public boolean act(float delta) {
					if (context.getNetwork().isConnected(device)) {
						context.getOverlay().discardNotification(table);
						return true;
					}
					return false;
				}
			});
		}

	}

	/**
	 * Mirror of the connection-lost case: the notice is discarded early if the device disconnects
	 * again.
	 */
	public final void addConnectionMade(final @NotNull OnlineContext context, final @NotNull Address device) {
		LobbyPlayer[] players = context.getNetwork().getLobbyPlayers();
		String text = context.getBundle().get("online.connection.made");
		final Table table = addDeviceNotification(context, device, players, text);
		if (table != null) {
			table.addAction(new Action() {
				public boolean act(float delta) {
					if (!context.getNetwork().isConnected(device)) {
						context.getOverlay().discardNotification(table);
						return true;
					}
					return false;
				}
			});
		}

	}

	public final void addInvalidMoveNotYourTurn(@NotNull OnlineContext context, @NotNull InvalidMove invalidMove) {
		Table table = new Table();
		Skin skin = context.getSkin();
		table.setBackground(skin.getDrawable("dark-gray"));
		table.setName("Wrong turn notification");

		Stack stack = new Stack();
		Image back = new Image(skin.getDrawable("icon-back"));
		back.setSize(64.0f, 64.0f);
		back.setPosition(6.0f, 10.0f);
		stack.addActor(back);

		// Second copy of the same icon, turned half a turn about its centre (origin 1) and offset
		// by the opposite amounts of the first.
		Image huma = new Image(skin.getDrawable("icon-back"));
		huma.setRotation(180.0f);
		huma.setSize(64.0f, 64.0f);
		huma.setOrigin(1);
		huma.setPosition(-6.0f, -10.0f);
		stack.addActor(huma);

		table.add(stack).size(64.0f).pad(8).left();

		String text = context.getBundle().get("online.notification.wrong.turn");
		table.add(new SkinLabel(text, skin)).pad(8).left();

		table.pack();
		context.getOverlay().addNotification(table);
	}

	public final void addInvalidMoveWatcher(@NotNull OnlineContext context) {
		Table table = new Table();
		Skin skin = context.getSkin();
		table.setBackground(skin.getDrawable("dark-gray"));
		table.setName("Watch only notification");
		table.add(new Image(skin.getDrawable("icon-eye"), Scaling.fit)).pad(8).left();
		String text = context.getBundle().get("online.notification.watching");
		table.add(new SkinLabel(text, skin)).pad(8).left();
		table.pack();
		context.getOverlay().addNotification(table);
	}

	/**
	 * The returned table is not needed here. Without a local address nothing is shown.
	 */
	public final void addPlayerJoined(@NotNull OnlineContext context, @NotNull Address device, @NotNull LobbyPlayer[] players) {
		String text = context.getBundle().get("online.has.join");
		addDeviceNotification(context, device, players, text);
	}

	public final void addPlayerLeft(@NotNull OnlineContext context, @NotNull Address device, @NotNull LobbyPlayer[] players) {
		String text = context.getBundle().get("online.has.left");
		addDeviceNotification(context, device, players, text);
	}
}
