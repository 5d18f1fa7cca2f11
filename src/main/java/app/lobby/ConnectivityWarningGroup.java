/*
 * Keeps a vertical stack of clickable Wi-Fi and Bluetooth warning rows in step with the nearby
 * manager's two radio handles, and rechecks them on every act call. A row stays while its handle
 * is not finished and is removed once it is. Clicking a row cancels that handle through
 * StateClickListener. An info label sits on top whenever a non-null handle has finished.
 */
package app.lobby;

import app.game2.GameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import app.font.PixelSnapLabel;
import org.welvidex.fpack.widgets.BorderedContainer;
import org.welvidex.fpack.widgets.WarningRegionWidget;

public final class ConnectivityWarningGroup extends VerticalGroup {
	public final GameScreen context;
	public final BorderedContainer wifiWarning;
	public final BorderedContainer bluetoothWarning;
	public final PixelSnapLabel infoLabel;

	/**
	 * Recomputed from scratch on each act call. It is true when at least one non-null handle
	 * reports finished.
	 */
	public boolean unavailable;

	public ConnectivityWarningGroup(GameScreen context) {
		this.context = context;
		infoLabel = new PixelSnapLabel(context.strings.get("online.lobby.unreachable.info"), context.skin);
		fill();
		space(16f);

		Table t = new Table();
		Image icon = new Image(new WarningRegionWidget(context, "wifi", 32), Scaling.fit);
		t.add(icon);
		Label l = new PixelSnapLabel(context.strings.get("online.lobby.wifi.deactivated.info"), context.skin);
		l.setAlignment(Align.center);
		t.add(l).padLeft(16).expand().fill();
		wifiWarning = new BorderedContainer(context.skin.getDrawable("white"), t);
		wifiWarning.fill();
		// Index 0 routes clicks to the Wi-Fi handle; index 1, below, routes them to the Bluetooth
		// handle.
		wifiWarning.addListener(new StateClickListener(this, 0));

		t = new Table();
		icon = new Image(new WarningRegionWidget(context, "bluetooth", 32), Scaling.fit);
		t.add(icon);
		l = new PixelSnapLabel(context.strings.get("online.lobby.bluetooth.deactivated.info"), context.skin);
		l.setAlignment(Align.center);
		t.add(l).padLeft(16).expand().fill();
		bluetoothWarning = new BorderedContainer(context.skin.getDrawable("white"), t);
		bluetoothWarning.fill();
		bluetoothWarning.setName("ble.state");
		bluetoothWarning.addListener(new StateClickListener(this, 1));
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		unavailable = false;

		// WIFI
		if (context.nearbyManager.wifi != null) {
			if (context.nearbyManager.wifi.isFinished()) {
				unavailable = true;
				wifiWarning.remove();
			} else {
				// Adding the row only when it has no parent stops it from being added twice across
				// frames. A null handle skips this block and leaves the row as it was.
				if (wifiWarning.getParent() == null) {
					addActor(wifiWarning);
				}
			}
		}

		// BLE
		if (context.nearbyManager.bluetooth != null) {
			if (context.nearbyManager.bluetooth.isFinished()) {
				bluetoothWarning.remove();
				unavailable = true;
			} else {
				if (bluetoothWarning.getParent() == null) {
					addActor(bluetoothWarning);
				}
			}
		}

		// Index 0 puts the label above both warning rows.
		if (unavailable && infoLabel.getParent() == null) {
			addActorAt(0, infoLabel);
		} else if (!unavailable && infoLabel.getParent() != null) {
			infoLabel.remove();
		}
	}
}
