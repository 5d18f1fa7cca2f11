/*
 * Starts and stops a listening BLE server built with an fv1 bootstrap and two tb1 groups. start
 * sets the boss and worker groups, uses a new BLERxTxServerChannel as the server channel, and
 * wraps each channel given to initChannel in an IncomingNearbyConnection before binding to the
 * local BLE address. stop closes the bound channel and calls J() on both groups. bossGroup being
 * non-null marks a started server, so start does nothing while it is set.
 */
package org.welvidex.fpack.network.nearby;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import unnamed.fv1;
import unnamed.ml;
import unnamed.qp;
import unnamed.tb1;
import unnamed.uo;

public final class BLERxTxServer {

	private final Context activity;

	private final BluetoothManager bt;

	private final String tag;

	private uo channel;
	private tb1 bossGroup;
	private tb1 workerGroup;

	private final Nearby nearby;

	public BLERxTxServer(Context activity, BluetoothManager bt, Nearby nearby) {
		this.activity = activity;
		this.bt = bt;
		this.nearby = nearby;

		tag = "BLEServer_" + nearby.getPrefStore();
	}

	public final void start() {

		if (bossGroup != null)
			return;

		bossGroup = new tb1();
		workerGroup = new tb1();
		try {
			fv1 bootstrap = new fv1();
			ml.j(bossGroup, "group");
			if (bootstrap.a != null)
				throw new IllegalStateException("group set already");
			bootstrap.a = bossGroup;
			if (bootstrap.r != null)
				throw new IllegalStateException("childGroup set already");
			ml.j(workerGroup, "childGroup");
			bootstrap.r = workerGroup;
			bootstrap.b(() -> {
				// The factory builds a fresh server channel on each call, with the fixed extra
				// arguments null, 8 and null.
				return new BLERxTxServerChannel(activity, bt, nearby, null, 8, null);
			});
			bootstrap.s = new qp() {
				@Override
				public void initChannel(uo ch) {
					new IncomingNearbyConnection(nearby, ch, 2);
				}
			};

			// Binds to NearbyCoreKt's local BLE address; the channel reached through R() and e()
			// is the one stop later closes.
			channel = bootstrap.a(NearbyCoreKt.getLOCAL_BLE_ADDRESS()).R().e();
		} catch (Exception e) {
			Log.e(tag, "Failed to start BLE server", e);
			// Any failure is logged and not rethrown. Everything created is released and nulled, so start can be
			// retried.
			if (channel != null)
				channel.close();
			channel = null;
			if (workerGroup != null)
				workerGroup.J();
			if (bossGroup != null)
				bossGroup.J();
			workerGroup = null;
			bossGroup = null;
		}
	}

	/**
	 * Every step checks for null, so stop also works when start never ran or already failed, and
	 * afterwards start can run again.
	 */
	public final void stop() {
		if (channel != null)
			channel.close();
		channel = null;

		if (workerGroup != null)
			workerGroup.J();
		if (bossGroup != null)
			bossGroup.J();

		workerGroup = null;
		bossGroup = null;
	}
}
