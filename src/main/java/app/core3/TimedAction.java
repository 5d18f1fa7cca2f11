package app.core3;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.nearby.NearbyManager;
import io.netty.channel.Channel;
import io.netty.channel.oio.OioEventLoopGroup;

/**
 * Holds the BLE server side of BleManager: the groups and the bound BleServerChannel, built by
 * BleManager.update, and what the channel is built from. target is the NearbyManager each accepted
 * device's connection reports to.
 */
public final class TimedAction {
    public final Context activity;
    public final BluetoothManager bluetoothManager;
    public final NearbyManager target;
    public OioEventLoopGroup group;
    public OioEventLoopGroup childGroup;
    public Channel serverChannel;

    public TimedAction(Context activity, BluetoothManager bluetoothManager, NearbyManager nearby) {
        this.activity = activity;
        this.bluetoothManager = bluetoothManager;
        this.target = nearby;
    }

    /**
     * Closes the server channel, then shuts the child group and the group down. The fields are
     * nulled so a later update builds the server again.
     */
    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        serverChannel = null;
        if (childGroup != null) {
            childGroup.shutdownGracefully();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
        childGroup = null;
        group = null;
    }
}
