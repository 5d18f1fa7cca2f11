/*
 * Shows each frame which nearby interfaces need turning on. A tappable panel for Wi-Fi and one for
 * Bluetooth appear while that interface exists but is deactivated, and disappear once it is
 * activated. When no interface is activated, an unreachable notice is placed at the top. Tapping a
 * panel plays a click and asks that interface to activate, and the next act call reflects the new
 * state. The reachable flag is recomputed on every act.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Scaling;

import org.welvidex.fpack.network.nearby.NearbyInterface;

import unnamed.AppContext;
import unnamed.ClickAdapter;
import unnamed.IconDrawable;
import unnamed.StatePanel;
import unnamed.StyledLabel;

public final class NearbyInterfaceStatePane extends VerticalGroup {

    private final AppContext context;
    /**
     * Each panel is built once and moved in and out of the group rather than rebuilt.
     */
    private final StatePanel wifiIcon;
    private final StatePanel btIcon;
    private final StyledLabel unreachableInfo;
    /**
     * True after act when at least one existing interface is activated.
     */
    private boolean reachable;


    public NearbyInterfaceStatePane(AppContext context) {
        this.context = context;
        // Created up front but inserted only by act; the group starts empty until the first act.
        this.unreachableInfo = new StyledLabel(this.context.getBundle().get("online.lobby.unreachable.info"), this.context.getSkin());
        this.fill().space(16f);
        Table wifi = new Table();
        wifi.add(new Image(new IconDrawable(this.context, "wifi", 32), Scaling.fit));
        StyledLabel lbl = new StyledLabel(this.context.getBundle().get("online.lobby.wifi.deactivated.info"), this.context.getSkin());
        lbl.setAlignment(1/* center */);
        wifi.add(lbl).padLeft(16f).expand().fill();
        this.wifiIcon = new StatePanel(this.context.getSkin().getDrawable("white"), wifi);
        this.wifiIcon.fill();
        this.wifiIcon.addListener(new ClickAdapter() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NearbyInterfaceStatePane.this.context.getSounds().playClick();
                // The interface is looked up at click time; if it is missing, the tap does nothing
                // beyond the click sound.
                NearbyInterface interf = NearbyInterfaceStatePane.this.context.getInterfaces().getWifi();
                if (interf != null) {
                    interf.activate();
                }
            }
        });

        Table ble = new Table();
        ble.add(new Image(new IconDrawable(this.context, "bluetooth", 32), Scaling.fit));
        StyledLabel lbl2 = new StyledLabel(this.context.getBundle().get("online.lobby.bluetooth.deactivated.info"), this.context.getSkin());
        lbl2.setAlignment(1/* center */);
        ble.add(lbl2).padLeft(16f).expand().fill();
        this.btIcon = new StatePanel(this.context.getSkin().getDrawable("white"), ble);
        this.btIcon.fill();
        // Only the Bluetooth panel is named, so it can be found by name in the actor tree.
        this.btIcon.setName("ble.state");
        this.btIcon.addListener(new ClickAdapter() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NearbyInterfaceStatePane.this.context.getSounds().playClick();
                NearbyInterface interf = NearbyInterfaceStatePane.this.context.getInterfaces().getBluetooth();
                if (interf != null) {
                    interf.activate();
                }
            }
        });
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // Reset each frame; if both interfaces are null, it stays false and the notice shows.
        reachable = false;
        NearbyInterface interf = this.context.getInterfaces().getWifi();
        if (interf != null) {
            if (interf.isActivated()) {
                reachable = true;
                this.wifiIcon.remove();
            } else if (this.wifiIcon.getParent() == null) {
                this.addActor(this.wifiIcon);
            }
        }

        interf = this.context.getInterfaces().getBluetooth();
        if (interf != null) {
            if (interf.isActivated()) {
                this.btIcon.remove();
                reachable = true;
            } else if (this.btIcon.getParent() == null) {
                this.addActor(this.btIcon);
            }
        }
        // With Wi-Fi off and Bluetooth on, reachable is true and the notice goes. With both off,
        // it is false and the notice goes in at index 0, above the panels.
        if (reachable && this.unreachableInfo.getParent() != null) {
            this.unreachableInfo.remove();
        } else if (!reachable && this.unreachableInfo.getParent() == null) {
            this.addActorAt(0, this.unreachableInfo);
        }
    }

    public final boolean getReachable() {
        return this.reachable;
    }

    /**
     * Any value set here is overwritten at the next act.
     */
    public final void setReachable(boolean flag) {
        this.reachable = flag;
    }
}
