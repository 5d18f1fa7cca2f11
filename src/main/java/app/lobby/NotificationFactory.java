package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;

import java.util.Objects;

import org.welvidex.fpack.network.Address;
import org.welvidex.fpack.widgets.PlayerCard;

import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameScreen;

/**
 * Builds the lobby's device notices and hands each one to the app context's notification stack,
 * which then owns its lifetime (NotificationFactory in org.welvidex.fpack.network).
 */
public final class NotificationFactory {

    /**
     * Returns null and shows nothing when the local address is not known yet. Otherwise the row is
     * the device icon, one 64-unit card per lobby player on that device, then the text.
     */
    public static Table addDeviceNotification(GameScreen context, Address device, LobbyPlayer[] players, String text) {
        NetworkManager network = context.menuController;
        Address ownAddress = network.localAddress;
        // Profiles are registered relative to the local address, so nothing can be built without it.
        if (ownAddress == null) return null;
        Skin skin = context.skin;
        Table table = new Table();
        table.setBackground(skin.getDrawable("dark-gray"));
        table.setName("Online Notification");
        Image icon = device instanceof NearbyAddress
                ? new Image(new AddressIcon(network, (NearbyAddress) device, skin), Scaling.fit)
                : new Image(skin.getDrawable("icon-phone"), Scaling.fit);
        table.add(icon).size(64f).pad(8).left();
        for (LobbyPlayer player : players) {
            // Players playing on the given device
            if (Objects.equals(player.address, device)) {
                PlayerProfile profile = player.findOrCreate(ownAddress, (PlayerRegistry) context.gameState.players, skin);
                table.add(new PlayerCard(context.assets, context.strings, 64f, profile, false)).pad(8).left();
            }
        }
        table.add(new PixelSnapLabel(text, skin)).pad(8).left();
        table.pack();
        context.rules.addNotification(table);
        return table;
    }

    /** Besides the stack's normal timeout, the notice goes early once the device is back online. */
    public static void addConnectionLost(GameScreen context, Address device) {
        Table table = addDeviceNotification(context, device, context.menuController.state.getPlayers2(), context.strings.get("online.connection.lost"));
        if (table != null) table.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (!context.menuController.isOnline(device)) return false;
                NotificationStack.fadeOutAndRemove(table);
                return true;
            }
        });
    }

    /** The mirror of addConnectionLost: the notice goes early if the device drops again. */
    public static void addConnectionMade(GameScreen context, Address device) {
        Table table = addDeviceNotification(context, device, context.menuController.state.getPlayers2(), context.strings.get("online.connection.made"));
        if (table != null) table.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (context.menuController.isOnline(device)) return false;
                NotificationStack.fadeOutAndRemove(table);
                return true;
            }
        });
    }
}
