/*
 * Represents one BLE peer that connected to a BLERxTxServerChannel, as a channel-like object whose
 * reads come from a queue and whose writes go through the server. onDataReceived appends received
 * chunks, and doReadBytes drains them all at once; doWriteBytes copies the readable bytes and
 * passes them to server.send together with this channel. The channel counts as active only after
 * onLinkReady, and only while it and the server are open and active; the moment it becomes active,
 * n() is called on the pipeline. Binding, connecting and half closure all throw.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothDevice;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.dp;
import unnamed.g60;
import unnamed.hg0;
import unnamed.n60;
import unnamed.om;
import unnamed.qx;
import unnamed.r60;
import unnamed.uo;
import unnamed.vo;
import unnamed.y0;

public final class BLERxTxIncomingChannel extends y0 {

    private final g60 config;
    private final BluetoothDevice device;
    private final String tag = "BLEIncomingChannel";
    /**
     * Chunks not yet read, in arrival order; every access to the list synchronizes on it.
     */
    private final List<byte[]> incoming = new ArrayList<>();
    private final BLERxTxServerChannel server;
    /**
     * Starts at 23, the default Bluetooth LE ATT MTU, until setMtu changes it.
     */
    private int mtu = 23;
    private boolean open;
    private final BLEDeviceAddress remoteAddress;

    public BLERxTxIncomingChannel(BLERxTxServerChannel server, BluetoothDevice device, uo parent) {
        super(parent);
        Objects.requireNonNull(server);
        Objects.requireNonNull(device);
        this.server = server;
        this.device = device;
        this.remoteAddress = new BLEDeviceAddress(device);
        config = new g60(this);
        // open starts true, but isActive stays false until onLinkReady sets initialized.
        open = true;
    }

    // Default-argument bridge: when bit 4 is set in the mask, the parent is left unset
    public BLERxTxIncomingChannel(BLERxTxServerChannel server, BluetoothDevice device, uo parent, int defaults, r60 marker) {
        // For example, defaults of 4 or 5 pass null as the parent, while 0 or 2 keep the given
        // parent.
        this(server, device, (defaults & 4) != 0 ? null : parent);
    }

    @Override
    public int available() {
        // Sums the queued chunk lengths without removing anything; for example, chunks of 20 and 7
        // bytes report 27.
        int sum = 0;
        synchronized (incoming) {
            for (byte[] data : incoming) {
                sum += data.length;
            }
        }
        return sum;
    }

    @Override
    public vo config() {
        return config;
    }

    @Override
    public void doBind(SocketAddress localAddress) {
        Objects.requireNonNull(localAddress);
        throw new GdxRuntimeException("Incoming channel can not be bound");
    }

    @Override
    public void doClose() {
        open = false;
    }

    @Override
    public void doConnect(SocketAddress remoteAddress, SocketAddress localAddress) {
        Objects.requireNonNull(remoteAddress);
        throw new GdxRuntimeException("Incoming channel can not be connected (it accepts outgoing connection)");
    }

    public void doDisconnect() {
        throw new qx("An operation is not implemented: not implemented");
    }

    @Override
    public int doReadBytes(om buf) {
        Objects.requireNonNull(buf);
        int sum = 0;
        // Counting and copying happen under one lock, so a chunk that arrives at the same time
        // cannot be cleared without being counted and written.
        synchronized (incoming) {
            for (byte[] data : incoming) {
                sum += data.length;
            }
            for (byte[] data : incoming) {
                buf.writeBytes(data);
            }
            incoming.clear();
        }
        return sum;
    }

    @Override
    public void doWriteBytes(om buf) {
        Objects.requireNonNull(buf);
        // A new array sized to readableBytes is filled from buf and sent through the server
        // together with this channel.
        byte[] arr = new byte[buf.readableBytes()];
        buf.readBytes(arr);
        server.send(this, arr);
    }

    public void doWriteFileRegion(hg0 region) {
        throw new qx("An operation is not implemented: not implemented");
    }

    public final BluetoothDevice getDevice() {
        return device;
    }

    public final int getMtu() {
        return mtu;
    }

    private boolean serverHasAccepted = false;

    public final boolean getServerHasAccepted() {
        return serverHasAccepted;
    }

    @Override
    public boolean isActive() {
        // All three must hold: not closed here, the server active, and onLinkReady already called.
        return open && server.isActive() && initialized;
    }

    @Override
    public boolean isInputShutdown() {
        return false;
    }

    @Override
    public boolean isOpen() {
        // Closing the server makes this channel report closed too, even though open stays true.
        return open && server.isOpen();
    }

    @Override
    public SocketAddress localAddress0() {
        return server.getLocalAddress();
    }

    public final void onDataReceived(byte[] data) {
        Objects.requireNonNull(data);
        synchronized (incoming) {
            incoming.add(data);
        }
    }

    private boolean initialized;

    public final void onLinkReady() {
        // isActive is sampled before and after initialized is set, so n() fires only on the switch
        // from inactive to active; a repeated call, or a call while closed, does not fire it.
        boolean was = isActive();
        initialized = true;
        if (isActive() && !was) {
            ((n60) pipeline()).n();
        }
    }

    @Override
    public SocketAddress remoteAddress0() {
        return remoteAddress;
    }

    public final void setMtu(int value) {
        mtu = value;
    }

    public final void setServerHasAccepted(boolean value) {
        serverHasAccepted = value;
    }

    @Override
    public dp shutdownInput() {
        throw new GdxRuntimeException("Half closure is not supported");
    }

}
