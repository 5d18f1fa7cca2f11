/*
 * Drawable for a device icon: a phone picture stretched to the given box with at most one kind of
 * overlay, chosen from the manager's view of the address. The local device gets the here marker
 * and an offline address gets the warning badge. An online one gets a Wi-Fi badge, a Bluetooth
 * badge, both or neither, from the bits returned by flagsOf.
 */
package app.lobby;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import java.util.Objects;

public final class AddressIcon extends BaseDrawable {
    public final NetworkManager manager;
    public final NearbyAddress address;
    public final TextureRegion phoneIcon, hereIcon, wifiIcon, bluetoothIcon, warningIcon;

    public AddressIcon(NetworkManager manager, NearbyAddress address, Skin skin) {
        this.manager = manager;
        this.address = address;
        this.phoneIcon = skin.getRegion("icon-phone");
        this.hereIcon = skin.getRegion("here");
        this.wifiIcon = skin.getRegion("wifi");
        this.bluetoothIcon = skin.getRegion("bluetooth");
        this.warningIcon = skin.getRegion("warning");
    }

    @Override
    public float getMinWidth() {
        return phoneIcon.getRegionWidth();
    }

    @Override
    public float getMinHeight() {
        return phoneIcon.getRegionHeight();
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Badges scale with the phone: for a 64-wide box and a 32-pixel phone region, scale is 2,
        // so a badge drawn at region × scale × 2 × 0.75 comes out three times its region size.
        float scale = width / phoneIcon.getRegionWidth();
        batch.draw(phoneIcon, x, y, width, height);
        if (Objects.equals(address, manager.localAddress)) {
            batch.draw(hereIcon, x + width * .25F, y - .05F * height, hereIcon.getRegionWidth() * scale * 2 * 0.75F, hereIcon.getRegionHeight() * scale * 2 * 0.75F);
        } else if (!manager.isOnline(address)) {
            batch.draw(warningIcon, x + width * 0.5F, y + height * 0.5F, warningIcon.getRegionWidth() * scale * 4 * 0.75F, warningIcon.getRegionHeight() * scale * 4 * 0.75F);
        } else {
            int flags = manager.flagsOf(address);
            // Bit 0 marks a Wi-Fi link and bit 1 a Bluetooth link, so a value of 3 draws both
            // badges.
            if ((flags & (1 << 0)) != 0) {
                batch.draw(wifiIcon, x + width * 0.5F, y - .05F * height, wifiIcon.getRegionWidth() * scale * 2 * 0.75F, wifiIcon.getRegionHeight() * scale * 2 * 0.75F);
            }
            if ((flags & (1 << 1)) != 0) {
                batch.draw(bluetoothIcon, x - .1F * width, y - .05F * height, bluetoothIcon.getRegionWidth() * scale * 2 * 0.75F, bluetoothIcon.getRegionHeight() * scale * 2 * 0.75F);
            }
        }
    }
}
