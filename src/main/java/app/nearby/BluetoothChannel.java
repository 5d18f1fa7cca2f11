package app.nearby;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.transport.DispatchRunnable;
import channel.ChannelConfig;
import channel.ChannelConfigImpl;
import channel.ReadHandle;
import io.netty.buffer.ByteBuf;
import netty.channel.AbstractNioByteChannel;

public final class BluetoothChannel extends AbstractNioByteChannel {
    @NotNull
    public final ChannelConfigImpl config;
    @NotNull
    public final BleServerChannel server;
    public boolean open;
    public boolean active;
    @NotNull
    public final BluetoothDevice device;
    public boolean bound;
    @NotNull
    public final ArrayList pendingWrites;
    public int mtu;
    @NotNull
    public final BleDeviceAddress address;

    public BluetoothChannel(@NotNull BleServerChannel server, @NotNull BluetoothDevice device) {
        super();
        this.server = server;
        this.device = device;
        this.mtu = 23;
        this.pendingWrites = new ArrayList();
        this.address = new BleDeviceAddress(this.device);
        this.config = new ChannelConfigImpl(this);
        open = true;
    }

    @Override
    public boolean isOpen() {
        return open && server.isOpen();
    }

    @Override
    public boolean isActive() {
        return open && server.isActive() && bound;
    }

    @Override
    public boolean isInputShutdown() {
        return false;
    }

    @Override
    @Nullable
    public SocketAddress getRemoteAddress() {
        return server.localId;
    }

    @Override
    @NotNull
    public ChannelConfig getConfig() {
        return config;
    }

    @Override
    @Nullable
    public SocketAddress getLocalAddress() {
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
        open = false;
    }

    @Override
    public int getMaxBytesPerRead() {
        synchronized (pendingWrites) {
            int len = 0;
            for (final byte[] arr : (ArrayList<byte[]>) this.pendingWrites) len += arr.length;
            return len;
        }
    }

    @Override
    public int doReadBytes(@NotNull ByteBuf buf) {
        int len = 0;
        synchronized (pendingWrites) {
            for (final byte[] arr : (ArrayList<byte[]>) pendingWrites) len += arr.length;

            for (final byte[] arr : (ArrayList<byte[]>) pendingWrites) buf.writeBytes(arr);

            pendingWrites.clear();
        }
        return len;
    }

    @Override
    public void processBuffer(@NotNull ByteBuf buf) {
        final byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        final BleServerChannel bleServerChannel = server;

        // Notifications are queued on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Handler handler = bleServerChannel.handler;
            final DispatchRunnable runnable = new DispatchRunnable(bleServerChannel, this, bytes, 3);
            handler.post(runnable);
            return;
        }

        bleServerChannel.notificationQueue.add(new PendingWrite(this, bytes));
        bleServerChannel.sendNextNotification();
    }

    @NotNull
    @Override
    public ReadHandle allocHandle() {
        throw new GdxRuntimeException("Half closure is not supported");
    }
}
