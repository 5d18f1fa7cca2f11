/*
 * Holds shared constants: type codes 1 and 2 for TCP and BLE connections and a read idle delay of
 * 3000.
 */
package org.welvidex.fpack.network.nearby;

public final class ConnectionKt {
    public static final int BLE_CONNECTION = 0x2;
    public static final long READ_IDLE_DELAY = 3000L;
    public static final int TCP_CONNECTION = 0x1;
}
