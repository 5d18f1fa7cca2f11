/*
 * Runs a Bluetooth LE GATT server as a server channel. Binding opens a GATT server with one
 * service: clients write data into a TX characteristic, and the server pushes data back through
 * notifications on an RX characteristic. Each remote device gets a BLERxTxIncomingChannel in the
 * devices map. Any GATT callback creates it on first sight, doReadMessages hands it out once, and
 * a disconnect removes it. Outgoing payloads are queued as NotifyRequest items and sent on the
 * main looper one MTU-sized chunk at a time. The next chunk goes out only after
 * onNotificationSent, so notificationInProgress and processedNotification are the state shared by
 * send, the callbacks and the dispatcher.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.AbstractChannel;
import unnamed.BleSocketAddress;
import unnamed.Channel;
import unnamed.ChannelConfig;
import unnamed.ChannelMetadata;
import unnamed.ChannelPipeline;
import unnamed.ConstructorMarker;
import unnamed.DefaultChannelConfig;
import unnamed.Equality;
import unnamed.Errors;
import unnamed.Indices;
import unnamed.Message;
import unnamed.NetworkChannel;
import unnamed.NotifyRunnable;
import unnamed.ParentChannel;
import unnamed.SendRunnable;

public final class BLERxTxServerChannel extends AbstractChannel implements NetworkChannel {
    /**
     * One outgoing payload for one device. sendPos counts the bytes already handed to
     * notifications, so a payload larger than one chunk resumes from that point.
     */
    public static final class NotifyRequest {
        private final BLERxTxIncomingChannel channel;
        private final byte[] data;
        private int sendPos;

        public NotifyRequest(BLERxTxIncomingChannel channel, byte[] data) {
            this.channel = channel;
            this.data = data;
        }

        public final BLERxTxIncomingChannel getChannel() {
            return this.channel;
        }

        public final byte[] getData() {
            return this.data;
        }

        public final int getSendPos() {
            return this.sendPos;
        }

        public final void setSendPos(int sendPos) {
            this.sendPos = sendPos;
        }
    }

    private final Context context;
    private final BluetoothManager bt;
    private final Nearby nearby;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic txCharacteristic;
    private final BluetoothGattCharacteristic rxCharacteristic;
    private final Handler handler;
    /**
     * Null until doBind opens the server and again after doClose. isActive reports whether it is
     * set, and every response and notification path checks it for null first.
     */
    private BluetoothGattServer gattServer;
    private final ChannelMetadata METADATA;
    private final DefaultChannelConfig config;
    private final String tag;
    private final SocketAddress localAddress;
    /**
     * Keyed by remote device in insertion order. Its own monitor guards puts, the removal on
     * disconnect and the accept scan in doReadMessages.
     */
    private Map<BluetoothDevice, BLERxTxIncomingChannel> devices;
    /**
     * send posts to the main looper before adding from any other thread, and nextNotification does
     * the same before reading. This keeps queue handling on one thread.
     */
    private final LinkedList<NotifyRequest> notificationQueue;
    /**
     * True from issuing a notification until onNotificationSent. While it is set the dispatcher
     * returns at once, so at most one notification is in flight across all devices.
     */
    private boolean notificationInProgress;
    /**
     * The request whose later chunks are still pending. It is resumed before any other queued
     * request, so one payload's chunks are never interleaved with another's.
     */
    private NotifyRequest processedNotification;
    private final BluetoothGattServerCallback gattServerCallback;

    public BLERxTxServerChannel(Context context, BluetoothManager bt, Nearby nearby, ParentChannel parent) {
        super(parent);
        this.context = context;
        this.bt = bt;
        this.nearby = nearby;
        BLERxTxService rxTxService = BLERxTxService.INSTANCE;
        this.service = new BluetoothGattService(rxTxService.getRXTX_SERVICE_UUID(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Clients write incoming data to TX without a response. RX is readable and carries the
        // outgoing notifications.
        this.txCharacteristic = new BluetoothGattCharacteristic(rxTxService.getCHARACTERISTIC_TX_UUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        this.rxCharacteristic = new BluetoothGattCharacteristic(rxTxService.getCHARACTERISTIC_RX_UUID(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        // Bound to the main looper. Notification work arriving on other threads is posted here so
        // the queue and flags are touched from one thread.
        this.handler = new Handler(context.getMainLooper());
        this.METADATA = new ChannelMetadata(1);
        this.config = new DefaultChannelConfig(this);
        this.tag = "BLEServerChannel";
        // getLocalAddress returns this form, built from the local Nearby id. localAddress0 instead
        // returns the shared LOCAL_BLE_ADDRESS that doBind requires.
        this.localAddress = new BleSocketAddress("ble:" + nearby.getLocal().getId());
        // A client writes this descriptor to enable notifications on RX, and that write is what
        // calls onLinkReady in the callback below.
        this.rxCharacteristic.addDescriptor(new BluetoothGattDescriptor(
                rxTxService.getCLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        this.service.addCharacteristic(this.rxCharacteristic);
        this.service.addCharacteristic(this.txCharacteristic);
        this.devices = new LinkedHashMap<>();
        this.notificationQueue = new LinkedList<>();
        this.gattServerCallback = new BluetoothGattServerCallback() {
            // Formats a byte as two hex digits
            private static final CharSequence onCharacteristicWriteRequest$lambda$2(byte b) {
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
            }

            // Formats a byte as two hex digits
            private static final CharSequence onDescriptorWriteRequest$lambda$1(byte b) {
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
            }

            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattCharacteristic characteristic) {
                // Reads of RX succeed with no value at offset 0. Reads of any other characteristic
                // get GATT_FAILURE. No answer is sent while the server is not open.
                boolean isRx = Equality.areEqual(characteristic.getUuid(),
                        BLERxTxService.INSTANCE.getCHARACTERISTIC_RX_UUID());
                BLERxTxServerChannel channel = BLERxTxServerChannel.this;
                if (isRx) {
                    BluetoothGattServer server = channel.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                        return;
                    }
                } else {
                    BluetoothGattServer server = channel.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, 0, null);
                    }
                }
            }

            @Override
            public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                    BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
                    int offset, byte[] value) {
                // Writes to TX are acknowledged only when the client asked for a response, and the
                // echoed value goes back at the requested offset. The value is then passed to the
                // device's channel as received; preparedWrite and offset are not consulted here.
                if (Equality.areEqual(characteristic.getUuid(), BLERxTxService.INSTANCE.getCHARACTERISTIC_TX_UUID())) {
                    if (responseNeeded) {
                        BluetoothGattServer server = BLERxTxServerChannel.this.gattServer;
                        if (server != null) {
                            server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                        }
                    }
                    BLERxTxServerChannel.this.getOrCreateChannel(device).onDataReceived(value);
                    return;
                }
                // Writes to any other characteristic are rejected, or ignored silently when no
                // response was requested.
                if (responseNeeded) {
                    BluetoothGattServer server = BLERxTxServerChannel.this.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, value);
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                // This also creates a channel for a device that disconnects before any other
                // callback. It is removed under the map lock, the same lock doReadMessages holds,
                // and marked closed, so it is no longer active.
                Channel incoming = BLERxTxServerChannel.this.getOrCreateChannel(device);
                // Only the disconnected state is acted on. Connecting and connected leave the
                // lazily created channel in the map for doReadMessages to pick up.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Map<BluetoothDevice, BLERxTxIncomingChannel> map = BLERxTxServerChannel.this.devices;
                    BLERxTxServerChannel channel = BLERxTxServerChannel.this;
                    synchronized (map) {
                        channel.devices.remove(device);
                        ((BLERxTxIncomingChannel) incoming).doClose();
                        ((ChannelPipeline) incoming.pipeline()).fireChannelInactive();
                    }
                }
            }

            @Override
            public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                    BluetoothGattDescriptor descriptor) {
                // Descriptor reads are answered with success and no value, whichever descriptor is
                // asked for.
                BluetoothGattServer server = BLERxTxServerChannel.this.gattServer;
                if (server != null) {
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }
            }

            @Override
            public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                    BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded,
                    int offset, byte[] value) {
                // The response echoes the written value back at the same offset.
                if (responseNeeded) {
                    BluetoothGattServer server = BLERxTxServerChannel.this.gattServer;
                    if (server != null) {
                        server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                    }
                }
                // The client enabling notifications marks the link as ready; disabling them does not
                if (Equality.areEqual(descriptor.getUuid(),
                        BLERxTxService.INSTANCE.getCLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID())
                        && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    BLERxTxServerChannel.this.getOrCreateChannel(device).onLinkReady();
                    // A newly ready link may unblock queued requests, so the dispatcher runs.
                    // Callbacks may arrive off the main looper, which is why this goes through
                    // nextNotification.
                    BLERxTxServerChannel.this.nextNotification();
                }
            }

            @Override
            public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                // Acknowledged without committing anything: each TX write was already delivered
                // when it arrived, even with preparedWrite set.
                BluetoothGattServer server = BLERxTxServerChannel.this.gattServer;
                if (server != null) {
                    server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }
            }

            @Override
            public void onMtuChanged(BluetoothDevice device, int mtu) {
                // The negotiated MTU sets this device's chunk size in nextNotificationOnUIThread,
                // which is the MTU minus 3.
                BLERxTxServerChannel.this.getOrCreateChannel(device).setMtu(mtu);
            }

            @Override
            public void onNotificationSent(BluetoothDevice device, int status) {
                // The flag is cleared whatever the status is. sendPos has already advanced, so the
                // next call continues with the following chunk or request.
                BLERxTxServerChannel.this.notificationInProgress = false;
                BLERxTxServerChannel.this.nextNotification();
            }

            @Override
            public void onServiceAdded(int status, BluetoothGattService service) {
            }
        };
    }

    public static final String access$getTag$p(BLERxTxServerChannel channel) {
        return channel.tag;
    }

    /**
     * Static bridge into the private dispatcher. It runs it directly, with no looper check.
     */
    public static void dispatchNextNotification(BLERxTxServerChannel channel) {
        runNextNotification(channel);
    }

    /**
     * Static bridge that queues data for a device and starts the dispatcher without the looper
     * check that send does.
     */
    public static void dispatchSend(BLERxTxServerChannel channel, BLERxTxIncomingChannel incoming, byte[] data) {
        channel.enqueueAndNotify(incoming, data);
    }

    @Override
    public void doBind(SocketAddress localAddress) {
        // This compares identity, so only the exact LOCAL_BLE_ADDRESS object is accepted; an equal
        // but separate address goes to Errors.invalidArgument.
        if (localAddress == NearbyCoreKt.getLOCAL_BLE_ADDRESS()) {
            // openGattServer can return null. The service is then never added, and the channel
            // stays inactive.
            BluetoothGattServer server = this.bt.openGattServer(this.context, this.gattServerCallback);
            this.gattServer = server;
            if (server != null) {
                server.addService(this.service);
            }
        } else {
            Errors.invalidArgument(localAddress, "Invalid address to bind the BLE channel: ");
        }
    }

    public void doDisconnect() {
        throw new UnsupportedOperationException();
    }

    public final SocketAddress getLocalAddress() {
        return this.localAddress;
    }

    @Override
    public void doClose() {
        // After this gattServer is null, so callbacks send no responses, the dispatcher stops at
        // its null check and isActive reports false.
        BluetoothGattServer server = this.gattServer;
        if (server != null) {
            server.close();
        }

        this.gattServer = null;
    }

    @Override
    public void doConnect(SocketAddress remoteAddress, SocketAddress localAddress) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void doWrite(Message msg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int doReadMessages(List<Object> buf) {
        int before = buf.size();
        synchronized (this.devices) {
            // Collect the incoming channels the server has not accepted yet
            LinkedHashMap<BluetoothDevice, BLERxTxIncomingChannel> pending = new LinkedHashMap<>();
            for (Map.Entry<BluetoothDevice, BLERxTxIncomingChannel> entry : this.devices.entrySet()) {
                if (!entry.getValue().getServerHasAccepted()) {
                    pending.put(entry.getKey(), entry.getValue());
                }
            }

            // Marking happens under the same lock as the scan and the puts, so each device channel
            // is handed out at most once. Example: with A already accepted and B then C new, buf
            // gets B and C in that order and 2 is returned; the next call returns 0 until another
            // device appears.
            for (Map.Entry<BluetoothDevice, BLERxTxIncomingChannel> entry : pending.entrySet()) {
                entry.getValue().setServerHasAccepted(true);
                buf.add(entry.getValue());
            }
        }

        // This counts only the entries this call added to buf.
        return buf.size() - before;
    }

    @Override
    public boolean isOpen() {
        // Open follows only the adapter being enabled, whether or not a GATT server exists;
        // isActive is the one that tracks the server.
        return this.bt.getAdapter().isEnabled();
    }

    @Override
    public boolean isActive() {
        boolean active = this.gattServer != null;
        return active;
    }

    @Override
    public ChannelMetadata metadata() {
        return this.METADATA;
    }

    @Override
    public ChannelConfig config() {
        return this.config;
    }

    @Override
    public SocketAddress localAddress0() {
        return NearbyCoreKt.getLOCAL_BLE_ADDRESS();
    }

    @Override
    public SocketAddress remoteAddress0() {
        // There is no single remote peer; each device is reached through its own incoming channel.
        return null;
    }

    @Override
    public InetSocketAddress remoteAddress() {
        return null;
    }

    @Override
    public Object filterOutboundMessage(Object msg) {
        throw new UnsupportedOperationException();
    }

    /**
     * Maps a GATT status code to text. Codes not listed, for example 1, give "invalid state".
     */
    public final String getBluetoothGattStateString(int state) {
        switch (state) {
            case 0:
                return "success";
            case 2:
                return "read not permitted";
            case 3:
                return "write not permitted";
            case 5:
                return "insufficient authentification";
            case 6:
                return "request is not supported";
            case 7:
                return "read or write operation was requested with an invalid offset";
            case 13:
                return "write operation exceeds the maximum length";
            case 15:
                return "Insufficient encryption";
            case 143:
                return "connection congested";
            case 257:
                return "failure";
            default:
                return "invalid state";
        }
    }

    /**
     * Maps the BluetoothProfile connection states 0 to 3 to text; anything else gives "invalid
     * state".
     */
    public final String getBluetoothProfileStateString(int state) {
        switch (state) {
            case 0:
                return "disconnected";
            case 1:
                return "connecting";
            case 2:
                return "connected";
            case 3:
                return "disconnecting";
            default:
                return "invalid state";
        }
    }

    /**
     * Callable from any thread. Off the main looper it posts a SendRunnable and returns at once,
     * so the data is queued later. On the main looper it queues the data and tries to send right
     * away. It never waits for delivery.
     */
    public final void send(BLERxTxIncomingChannel channel, byte[] data) {
        if (!Equality.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            this.handler.post(new SendRunnable(this, channel, data, (byte) 0));
            return;
        }
        this.notificationQueue.add(new NotifyRequest(channel, data));
        this.nextNotificationOnUIThread();
    }

    /**
     * Every GATT callback goes through here, so whichever callback comes first registers the
     * device.
     */
    private final BLERxTxIncomingChannel getOrCreateChannel(BluetoothDevice device) {
        BLERxTxIncomingChannel channel = this.devices.get(device);
        if (channel == null) {
            BLERxTxIncomingChannel created = new BLERxTxIncomingChannel(this, device, null, 4, null);
            synchronized (this.devices) {
                this.devices.put(device, created);
            }

            channel = created;
        }

        return channel;
    }

    private final void enqueueAndNotify(BLERxTxIncomingChannel dev, byte[] data) {
        NotifyRequest req = new NotifyRequest(dev, data);
        this.notificationQueue.add(req);
        this.nextNotificationOnUIThread();
    }

    private final void nextNotification() {
        // Off the main looper the work is posted as a NotifyRunnable rather than run here, keeping
        // queue handling on one thread.
        if (!Equality.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            this.handler.post(new NotifyRunnable(this, (byte) 3));
        } else {
            this.nextNotificationOnUIThread();
        }

    }

    private final void nextNotificationOnUIThread() {
        // Returns at once while a notification is still awaiting onNotificationSent.
        if (!this.notificationInProgress) {
            NotifyRequest req = this.processedNotification;
            if (req != null && !req.getChannel().isActive()) {
                // The device of the partly sent request is gone, so its remaining chunks are dropped.
                this.notificationQueue.remove(req);
                this.processedNotification = null;
                req = null;
            }
            if (req == null) {
                // Pick the first queued request whose channel is still active
                Iterator<NotifyRequest> iterator = this.notificationQueue.iterator();
                NotifyRequest candidate = null;
                while (iterator.hasNext()) {
                    NotifyRequest next = iterator.next();
                    if (next.getChannel().isActive()) {
                        candidate = next;
                        break;
                    }
                }

                req = candidate;
                // Nothing can be sent. Requests for inactive channels stay queued and are looked
                // at again on the next call.
                if (req == null) {
                    Log.d(this.tag, "Notification queue is empty");
                    this.notificationInProgress = false;
                    return;
                }
            }

            // The ATT notification header takes 3 bytes of the MTU
            int chunkSize = req.getChannel().getMtu() - 3;
            byte[] chunk;
            // With MTU 23 the chunk size is 20. A 45-byte payload goes out as bytes 0-19 and then
            // 20-39 while it stays processedNotification. Bytes 40-44 then take the else branch,
            // which removes the request from the queue.
            if (req.getData().length - req.getSendPos() > chunkSize) {
                this.processedNotification = req;
                byte[] data = req.getData();
                int start = req.getSendPos();
                int end = req.getSendPos() + chunkSize;
                Indices.checkToIndex(end, data.length);
                chunk = Arrays.copyOfRange(data, start, end);
            } else {
                this.processedNotification = null;
                this.notificationQueue.remove(req);
                // A payload that fits in one chunk from the start is sent as the original array,
                // without copying.
                if (req.getSendPos() == 0) {
                    chunk = req.getData();
                } else {
                    byte[] data = req.getData();
                    int start = req.getSendPos();
                    int end = req.getData().length;
                    Indices.checkToIndex(end, data.length);
                    chunk = Arrays.copyOfRange(data, start, end);
                }
            }

            // sendPos moves before the send is attempted, so the next call starts after this chunk
            // even if the send below fails.
            req.setSendPos(req.getSendPos() + chunk.length);
            this.notificationInProgress = true;

            try {
                // From API 33 the value is passed to notifyCharacteristicChanged directly. Older
                // versions need it set on the characteristic first. In both cases true asks for
                // confirmation, so an indication is sent.
                if (Build.VERSION.SDK_INT >= 33) {
                    BluetoothGattServer server = this.gattServer;
                    if (server == null) {
                        this.notificationInProgress = false;
                        return;
                    }

                    server.notifyCharacteristicChanged(req.getChannel().getDevice(), this.rxCharacteristic, true, chunk);
                } else {
                    this.rxCharacteristic.setValue(chunk);
                    BluetoothGattServer server = this.gattServer;
                    if (server == null) {
                        this.notificationInProgress = false;
                        return;
                    }

                    server.notifyCharacteristicChanged(req.getChannel().getDevice(), this.rxCharacteristic, true);
                }
            } catch (Exception e) {
                Log.e(this.tag, "Gatt notification failed in nextNotificationOnUIThread: ", e);
                this.notificationInProgress = false;
                return;
            }

        }
    }

    // Formats a byte as two hex digits
    private static final CharSequence nextNotificationOnUIThread$lambda$1(byte b) {
        return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
    }

    private static final void runNextNotification(BLERxTxServerChannel channel) {
        channel.nextNotificationOnUIThread();
    }

    private static void gattServerCallbackAnnotations() {
    }

    /**
     * When the bit with value 8 is set in mask, parent is replaced by null; marker is not used.
     */
    public BLERxTxServerChannel(Context context, BluetoothManager bt, Nearby nearby, ParentChannel parent, int mask,
            ConstructorMarker marker) {
        this(context, bt, nearby, (mask & 8) != 0 ? null : parent);
    }
}
