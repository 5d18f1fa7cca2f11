/*
 * Wraps a BluetoothDevice as a SocketAddress so BLE peers fit socket-address APIs; equality and
 * hash delegate to the device, and toString shows its hardware address.
 */
package app.nearby

import android.bluetooth.BluetoothDevice
import java.net.SocketAddress

class BleDeviceAddress(val device: BluetoothDevice) : SocketAddress() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BleDeviceAddress
        if (device != other.device) return false

        return true
    }

    override fun hashCode(): Int {
        return device.hashCode()
    }

    override fun toString(): String = "BLEDeviceAddress[${device.address}]"
}
