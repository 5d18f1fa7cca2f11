/*
 * Netty blocking-I/O byte channel for one remote Bluetooth device attached to a BleServerChannel.
 * Data that arrives for the device is queued in pendingWrites, and Netty's read path drains the
 * whole queue into its buffer at once. Outgoing bytes are copied out and added to the server's
 * notificationQueue, followed by a call to sendNextNotification. The channel cannot bind or
 * connect itself, and it is open and active only while the server is.
 */
package app.nearby;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelConfig;
import io.netty.channel.ChannelFuture;
import io.netty.channel.DefaultChannelConfig;
import io.netty.channel.FileRegion;
import io.netty.channel.oio.AbstractOioByteChannel;

public final class BluetoothChannel extends AbstractOioByteChannel {
    @NotNull
    public final DefaultChannelConfig config;
    @NotNull
    public final BleServerChannel server;
    public boolean open;
    public boolean active;
    @NotNull
    public final BluetoothDevice device;
    public boolean bound;
    /** Set once BleServerChannel.drainDevices has handed this channel to the server pipeline. */
    public boolean accepted;
    @NotNull
    public final ArrayList pendingWrites;
    /**
     * Starts at 23, the default BLE ATT MTU.
     */
    public int mtu;
    @NotNull
    public final BleDeviceAddress address;

    public BluetoothChannel(@NotNull BleServerChannel server, @NotNull BluetoothDevice device) {
        super(server);
        this.server = server;
        this.device = device;
        this.mtu = 23;
        this.pendingWrites = new ArrayList();
        this.address = new BleDeviceAddress(this.device);
        this.config = new DefaultChannelConfig(this);
        open = true;
    }

    @Override
    public boolean isOpen() {
        return open && server.isOpen();
    }

    @Override
    public boolean isActive() {
        // Active also requires the bound flag, which starts false, so a new channel stays inactive
        // until something sets it.
        return open && server.isActive() && bound;
    }

    @Override
    public boolean isInputShutdown() {
        return false;
    }

    @Override
    @Nullable
    public SocketAddress localAddress0() {
        return server.localId;
    }

    @Override
    @NotNull
    public ChannelConfig config() {
        return config;
    }

    @Override
    @Nullable
    public SocketAddress remoteAddress0() {
        return address;
    }

    @Override
    public void doBind(@NotNull SocketAddress localAddress) {
        throw new GdxRuntimeException("Incoming channel can not be bound");
    }

    @Override
    public void doConnect(@NotNull SocketAddress remoteAddress, @Nullable SocketAddress localAddress) {
        throw new GdxRuntimeException("Incoming channel can not be connected (it accepts outgoing connection)");
    }

    @Override
    public void doClose() {
        // Only clears open, which makes both isOpen and isActive return false.
        open = false;
    }

    @Override
    public void doDisconnect() {
        doClose();
    }

    @Override
    public int available() {
        // Sums the queued chunks under the same lock as doReadBytes, so the count matches what a
        // read would return at that moment.
        synchronized (pendingWrites) {
            int len = 0;
            for (final byte[] arr : (ArrayList<byte[]>) this.pendingWrites) len += arr.length;
            return len;
        }
    }

    @Override
    public int doReadBytes(@NotNull ByteBuf buf) {
        // The lock is held for both the sum and the copy, so no chunk added in between is lost or
        // counted twice. For example, queued chunks of 20 and 5 bytes are written in order and 25
        // is returned; an empty queue returns 0.
        int len = 0;
        synchronized (pendingWrites) {
            for (final byte[] arr : (ArrayList<byte[]>) pendingWrites) len += arr.length;

            for (final byte[] arr : (ArrayList<byte[]>) pendingWrites) buf.writeBytes(arr);

            pendingWrites.clear();
        }
        return len;
    }

    @Override
    public void doWriteBytes(@NotNull ByteBuf buf) {
        // Copies out the readable bytes, advancing buf's reader index, so the queued array no
        // longer depends on buf afterwards.
        final byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        final BleServerChannel bleServerChannel = server;

        // Notifications are queued on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, both steps are posted to the server's handler instead of
            // running here, and this method returns before the bytes are queued.
            final Handler handler = bleServerChannel.handler;
            final Runnable runnable = () -> {
                bleServerChannel.notificationQueue.add(new PendingWrite(this, bytes));
                bleServerChannel.sendNextNotification();
            };
            handler.post(runnable);
            return;
        }

        bleServerChannel.notificationQueue.add(new PendingWrite(this, bytes));
        bleServerChannel.sendNextNotification();
    }

    @NotNull
    @Override
    public ChannelFuture shutdownInput() {
        throw new GdxRuntimeException("Half closure is not supported");
    }

    @Override
    public void doWriteFileRegion(@NotNull FileRegion region) {
        throw new UnsupportedOperationException();
    }
}
