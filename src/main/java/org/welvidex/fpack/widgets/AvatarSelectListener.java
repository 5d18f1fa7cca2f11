/*
 * Single-method callback that receives the chosen PlayerProfile when an avatar is selected.
 */
package org.welvidex.fpack.widgets;

import app.game.PlayerProfile;

public interface AvatarSelectListener {
    void onAvatarSelected(PlayerProfile playerProfile);
}
