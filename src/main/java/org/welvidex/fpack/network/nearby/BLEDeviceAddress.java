/*
 * Wraps a BluetoothDevice as a SocketAddress so that BLE peers can be used where channel code
 * expects an address. Two instances are equal only when their classes match exactly and their
 * devices are equal, and hashCode delegates to the device to stay consistent with that.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothDevice;

import java.net.SocketAddress;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class BLEDeviceAddress extends SocketAddress {
    private final BluetoothDevice device;

    public BLEDeviceAddress(BluetoothDevice device) {
        Objects.requireNonNull(device);
        this.device = device;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // This is an exact class match, not instanceof. A null argument yields false, because the
        // null it maps to never equals this class.
        if (!BLEDeviceAddress.class.equals(other != null ? other.getClass() : null)) {
            return false;
        } else {
            Objects.requireNonNull(other);

            BLEDeviceAddress address = (BLEDeviceAddress) other;
            if (!Intrinsics.areEqual(device, address.device)) {
                return false;
            }
            return true;
        }
    }

    public final BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        // Shows the device's hardware address, not its name.
        return "BLEDeviceAddress[" + device.getAddress() + "]";
    }
}
