/*
 * Handles a click by playing the owner's context audio and then having the owning selector open
 * its nearby host-or-join dialog through selectNearby.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import unnamed.ClickHandler;

public final class OnlineModeNearbyListener extends ClickHandler {

    final OnlinePlayerSelector owner;

    public OnlineModeNearbyListener(OnlinePlayerSelector owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.getContext().audio.play();
        owner.selectNearby();
    }
}
