/*
 * Selection callback that ignores which selector fired and asks its panel to refresh its seats.
 */
package org.welvidex.fpack.widgets;

public final class RefreshCallback implements SelectionCallback {
    public final PlayerSelectPanel owner;

    @Override
    public final void onSelected(AvatarSelector selector) {
        this.owner.refreshSeats();
    }

    public RefreshCallback(PlayerSelectPanel playerSelectPanel) {
        this.owner = playerSelectPanel;
    }
}
