package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;

import com.esotericsoftware.kryo.Kryo;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.oio.OioEventLoopGroup;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import app.core3.TimedAction;
import channel.DispatchTask;
import app.lobby.GameKryoFactory;

/**
 * The BLE host side as BleManager builds it: a ServerBootstrap over OIO groups binds a
 * BleServerChannel (GATT server on Robolectric's Bluetooth shadows). A remote device that connects,
 * enables notifications and writes a framed EndPointInfo becomes a BluetoothChannel child whose
 * IncomingNearbyConnection hands the peer to the NearbyManager; the host's own EndPointInfo goes
 * back as GATT notifications of at most mtu - 3 bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServerTest {
    private TimedAction holder;

    /** BleManager stops the server when Bluetooth goes off. */
    @After
    public void tearDown() {
        if (holder == null) return;
        shadowOf(holder.bluetoothManager.getAdapter()).setEnabled(false);
        holder.stop();
    }

    @Test
    public void remoteWritesReachTheNearbyManagerAndTheReplyGoesOutAsNotifications() throws Exception {
        NearbyTransportTest.installApp();
        Context context = RuntimeEnvironment.getApplication();
        BluetoothManager bt = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        GameKryoFactory pool = new GameKryoFactory();
        NearbyManager host = new NearbyManager(NearbyTransportTest.store(), "Host", pool);
        NearbyManager guest = new NearbyManager(NearbyTransportTest.store(), "Guest", pool);
        NearbyTransportTest.Recorder hostSide = new NearbyTransportTest.Recorder();
        host.packetHandlers.add(hostSide);

        // BleManager.update's server start
        holder = new TimedAction(context, bt, host);
        holder.group = new OioEventLoopGroup();
        holder.childGroup = new OioEventLoopGroup();
        ServerBootstrap bootstrap = new ServerBootstrap().group(holder.group, holder.childGroup)
                .channelFactory(new DispatchTask(holder, 25))
                .childHandler(new NearbyChannelInitializer(holder));
        holder.serverChannel = bootstrap.bind(NetUtils.LOCAL_BLE_ADDRESS).syncUninterruptibly().channel();
        BleServerChannel server = (BleServerChannel) holder.serverChannel;
        assertTrue(server.isActive());
        ShadowBluetoothGattServer radio = shadowOf(server.gattServer);
        assertEquals(server.gattCallback, radio.getGattServerCallback());

        // The remote device connects; its channel is accepted and registered as the server's child.
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        radio.notifyConnection(remote);
        BluetoothChannel child = (BluetoothChannel) server.devices.get(remote);
        assertNotNull(child);
        long until = System.currentTimeMillis() + 10000;
        while (!child.isRegistered() && System.currentTimeMillis() < until) Thread.sleep(10);
        assertTrue(child.isRegistered());
        assertEquals(server, child.parent());

        // It enables notifications, then writes its EndPointInfo in 20-byte writes (mtu 23).
        BluetoothGattDescriptor config = server.notifyCharacteristic.getDescriptor(BleUuids.clientConfigDescriptorUuid);
        server.gattCallback.onDescriptorWriteRequest(remote, 1, config, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        assertTrue(child.isActive());
        EmbeddedChannel codec = new EmbeddedChannel(new KryoCodec((Kryo) guest.pool.obtain()));
        codec.writeOutbound(guest.localDevice);
        ByteBuf frame = codec.readOutbound();
        byte[] bytes = new byte[frame.readableBytes()];
        frame.readBytes(bytes);
        for (int i = 0; i < bytes.length; i += 20) {
            radio.notifyOnCharacteristicWriteRequest(remote, 2 + i, server.service.getCharacteristic(BleUuids.gattReadUuid),
                    false, false, 0, Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
        }

        EndPoint peer = hostSide.found.poll(10, TimeUnit.SECONDS);
        assertNotNull(peer);
        assertEquals(guest.localDevice.getUuid(), peer.info.getUuid());
        assertEquals(peer, host.connections.get(guest.localDevice.getUuid()));

        // The host's EndPointInfo (sent when notifications were enabled) leaves as notifications;
        // the stack reports each one sent before the next chunk goes.
        Object reply = null;
        until = System.currentTimeMillis() + 10000;
        while (reply == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!server.notifying) {
                Thread.sleep(10);
                continue;
            }
            byte[] chunk = server.notifyCharacteristic.getValue();
            assertTrue(chunk.length <= 20);
            server.gattCallback.onNotificationSent(remote, 0);
            codec.writeInbound(Unpooled.wrappedBuffer(chunk));
            reply = codec.readInbound();
        }
        assertTrue(reply instanceof EndPointInfo);
        assertEquals(host.localDevice.getUuid(), ((EndPointInfo) reply).getUuid());
    }

    /** A device that drops while its reply is partly sent must not stall the replies to other devices. */
    @Test
    public void aDeviceGoneMidReplyDoesNotStallOthers() throws Exception {
        NearbyTransportTest.installApp();
        Context context = RuntimeEnvironment.getApplication();
        BluetoothManager bt = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bt.getAdapter()).setEnabled(true);
        holder = new TimedAction(context, bt, new NearbyManager(NearbyTransportTest.store(), "Host", new GameKryoFactory()));
        holder.group = new OioEventLoopGroup();
        holder.childGroup = new OioEventLoopGroup();
        holder.serverChannel = new ServerBootstrap().group(holder.group, holder.childGroup).channelFactory(new DispatchTask(holder, 25))
                .childHandler(new NearbyChannelInitializer(holder)).bind(NetUtils.LOCAL_BLE_ADDRESS).syncUninterruptibly().channel();
        BleServerChannel server = (BleServerChannel) holder.serverChannel;
        BluetoothGattDescriptor config = server.notifyCharacteristic.getDescriptor(BleUuids.clientConfigDescriptorUuid);
        BluetoothDevice[] remotes = {bt.getAdapter().getRemoteDevice("00:11:22:33:44:55"), bt.getAdapter().getRemoteDevice("00:11:22:33:44:66")};
        for (BluetoothDevice remote : remotes) {
            // It connects and enables notifications; the host's EndPointInfo goes out in chunks.
            shadowOf(server.gattServer).notifyConnection(remote);
            BluetoothChannel child = (BluetoothChannel) server.devices.get(remote);
            for (long until = System.currentTimeMillis() + 10000; !child.isRegistered() && System.currentTimeMillis() < until; ) Thread.sleep(10);
            server.gattCallback.onDescriptorWriteRequest(remote, 1, config, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            for (long until = System.currentTimeMillis() + 10000; server.pendingWrite == null && System.currentTimeMillis() < until; Thread.sleep(10))
                shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(server.pendingWrite);
            assertEquals(remote, server.pendingWrite.channel.device);
            // The device drops while its first chunk is in flight; the stack reports that one sent.
            server.gattCallback.onConnectionStateChange(remote, 0, BluetoothProfile.STATE_DISCONNECTED);
            server.gattCallback.onNotificationSent(remote, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
