package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.lobby.GameKryoFactory;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import org.welvidex.fpack.GameActivity;

/**
 * The BLE client job: an OutgoingNearbyConnection over a GattChannel connects to a remote GATT
 * server (Robolectric's BluetoothGatt shadow, serving the service BleServerChannel lays out), turns
 * active once the Nordic manager is ready, writes its handshake as GATT writes, reads the server's
 * notifications as its input and closes when the device disconnects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GattClientTest {
    private OutgoingNearbyConnection client;

    @After
    public void tearDown() {
        if (client != null) client.release();
    }

    static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < until; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null) return value;
        }
        return null;
    }

    @Test
    public void clientWritesThroughGattReadsNotificationsAndClosesOnDisconnect() throws Exception {
        NearbyTransportTest.installApp();
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        GameKryoFactory pool = new GameKryoFactory();
        NearbyManager guest = new NearbyManager(NearbyTransportTest.store(), "Guest", pool);
        NearbyManager host = new NearbyManager(NearbyTransportTest.store(), "Host", pool);
        NearbyTransportTest.Recorder guestSide = new NearbyTransportTest.Recorder();
        guest.packetHandlers.add(guestSide);

        // The remote server's service as BleServerChannel builds it; its write characteristic
        // records every packet written to it.
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        BluetoothGattService service = new BluetoothGattService(BleUuids.gattServiceUuid, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.gattWriteUuid, 18, 1);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptorUuid, 17));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUuids.gattReadUuid, 4, 16) {
            @Override
            public boolean setValue(byte[] value) {
                packets.add(value.clone());
                return super.setValue(value);
            }
        };
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        BluetoothDevice device = bluetooth.getAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notify);
        });

        client = new OutgoingNearbyConnection(() -> new GattChannel(bluetooth, activity), true, guest,
                new BleDeviceAddress(device), null, 2);
        client.connect();
        BluetoothGatt gatt = await(() -> shadowOf(device).getBluetoothGatts().isEmpty() ? null : shadowOf(device).getBluetoothGatts().get(0));
        assertNotNull(gatt);
        assertEquals(1, client.getState());

        // Connected: the manager discovers the service, enables notifications (the client config
        // descriptor) and is ready, so the channel turns active.
        shadowOf(gatt).notifyConnection(device.getAddress());
        assertNotNull(await(() -> client.getState() == 0 ? client.channel : null));
        assertTrue(Arrays.equals(new byte[] {1, 0}, notify.getDescriptor(BleUuids.clientConfigDescriptorUuid).getValue()));

        // The pipeline's first message, the guest's EndPointInfo, went out as writes to the
        // server's write characteristic.
        EmbeddedChannel server = new EmbeddedChannel(new KryoCodec((com.esotericsoftware.kryo.Kryo) pool.obtain()));
        EndPointInfo sent = await(() -> {
            while (!packets.isEmpty()) server.writeInbound(Unpooled.wrappedBuffer(packets.remove(0)));
            return server.readInbound();
        });
        assertNotNull(sent);
        assertEquals(guest.localDevice.getUuid(), sent.getUuid());

        // The host's EndPointInfo comes back as notifications of 20-byte packets: the guest's
        // pipeline reads it and the host is found.
        server.writeOutbound(host.localDevice);
        byte[] reply = ByteBufUtil.getBytes((ByteBuf) server.readOutbound());
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        for (int i = 0; i < reply.length; i += 20)
            callback.onCharacteristicChanged(gatt, notify, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
        EndPoint hostSeen = await(guestSide.found::poll);
        assertNotNull(hostSeen);
        assertEquals("Host", hostSeen.info.getName());

        // The device disconnects: the channel closes and the connection is released; the guest,
        // which still holds the host, dials the device again.
        io.netty.channel.Channel channel = client.channel;
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        assertNotNull(await(() -> channel.isOpen() ? null : true));
        assertFalse(channel.isActive());
        assertNotNull(await(() -> shadowOf(device).getBluetoothGatts().size() == 2 ? true : null));
    }
}
