/*
 * Click handler for the connectivity warning rows. It plays the click sound, then cancels the
 * Wi-Fi handle for index 0 or the Bluetooth handle for any other index, and skips the cancel when
 * that handle is null.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.nearby.Cancelable;

public final class StateClickListener extends ClickListener {
	public final int index;
	public final ConnectivityWarningGroup owner;

	public StateClickListener(ConnectivityWarningGroup group, int index) {
		this.index = index;
		this.owner = group;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		switch (index) {
		case 0: {
			this.owner.context.sounds.playClick();

			Cancelable wifi = owner.context.nearbyManager.wifi;
			// The handle is read at click time, so it may be null.
			if (wifi != null) {
				wifi.cancel();
			}
			break;
		}
		default: {
			this.owner.context.sounds.playClick();

			Cancelable bluetooth = owner.context.nearbyManager.bluetooth;
			if (bluetooth != null) {
				bluetooth.cancel();
			}
			break;
		}
		}
	}
}
