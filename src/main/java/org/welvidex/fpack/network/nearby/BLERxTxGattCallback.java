/*
 * Finds the RX/TX service and its two characteristics on a connected GATT peer, stores them on the
 * shared BLERxTxManager, and forwards each RX notification to the manager's data callback.
 * initialize reads manager.rxCharacteristic, which only isRequiredServiceSupported sets, and
 * onDeviceDisconnected clears both characteristics, so send does nothing until they are found
 * again.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import unnamed.ig2;
import unnamed.xj;

public class BLERxTxGattCallback extends xj {

	final BLERxTxOutgoingChannel.BLERxTxManager manager;

	public BLERxTxGattCallback(BLERxTxOutgoingChannel.BLERxTxManager manager) {
		this.manager = manager;
	}

	@Override
	public void initialize() {
		// Each notification payload from the RX characteristic goes to dataReceivedCallback; a
		// null value is dropped.
		manager.setNotificationCallback(manager.rxCharacteristic).a = (device, data) -> {
			byte[] value = data.a;
			if (value != null) {
				manager.dataReceivedCallback.onDataReceived(value);
			}
		};

		ig2 request = manager.enableNotifications(manager.rxCharacteristic);
		request.g = device -> {
		};
		request.h = (device, status) -> {
		};
		request.f();
	}

	@Override
	public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(BLERxTxService.INSTANCE.getRXTX_SERVICE_UUID());
		if (service == null)
			return false;

		BluetoothGattCharacteristic rx = service.getCharacteristic(BLERxTxService.INSTANCE.getCHARACTERISTIC_RX_UUID());
		if (rx == null)
			return false;

		// rx is stored before tx is checked, so a peer without tx leaves rxCharacteristic set
		// while this returns false.
		manager.rxCharacteristic = rx;

		BluetoothGattCharacteristic tx = service.getCharacteristic(BLERxTxService.INSTANCE.getCHARACTERISTIC_TX_UUID());
		if (tx == null)
			return false;

		manager.txCharacteristic = tx;

		// PROPERTY_WRITE_NO_RESPONSE is 0x04, so a tx with properties 0x08 (plain write) gives 0
		// and the peer counts as unsupported.
		return (manager.txCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
	}

	@Override
	public void onDeviceDisconnected() {
		manager.txCharacteristic = null;
		manager.rxCharacteristic = null;
	}

	@Override
	public void onServicesInvalidated() {

	}
}
