/*
 * Handles a click by playing the owner's context audio and then asking the owning selector to
 * start hosting online through selectHostOnline.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import unnamed.ClickHandler;

public final class OnlineModeHostListener extends ClickHandler {

    final OnlinePlayerSelector owner;

    public OnlineModeHostListener(OnlinePlayerSelector owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.getContext().audio.play();
        owner.selectHostOnline();
    }

}
