/*
 * Holds the fixed UUIDs of the RX/TX GATT service, its TX and RX characteristics and the
 * notification configuration descriptor. They are exposed through one shared INSTANCE, which the
 * server channel reads to build its attributes and to match incoming requests. The first three
 * share one base and differ only in their first group. The last is the standard Bluetooth client
 * characteristic configuration descriptor.
 */
package org.welvidex.fpack.network.nearby;

import java.util.UUID;

public final class BLERxTxService
{
    private static final UUID RXTX_SERVICE_UUID;
    private static final UUID CHARACTERISTIC_TX_UUID;
    private static final UUID CHARACTERISTIC_RX_UUID;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
    public static final BLERxTxService INSTANCE;

    public final UUID getRXTX_SERVICE_UUID() {
        return RXTX_SERVICE_UUID;
    }

    public final UUID getCHARACTERISTIC_TX_UUID() {
        return CHARACTERISTIC_TX_UUID;
    }

    public final UUID getCHARACTERISTIC_RX_UUID() {
        return CHARACTERISTIC_RX_UUID;
    }

    public final UUID getCLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID() {
        return CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
    }

    private BLERxTxService() {
    }

    static {
        BLERxTxService instance = new BLERxTxService();
        INSTANCE = instance;
        RXTX_SERVICE_UUID = UUID.fromString("00001321-23ea-48f6-8767-420392957f36");
        CHARACTERISTIC_TX_UUID = UUID.fromString("00001322-23ea-48f6-8767-420392957f36");
        CHARACTERISTIC_RX_UUID = UUID.fromString("00001323-23ea-48f6-8767-420392957f36");
        CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
