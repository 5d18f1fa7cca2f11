/*
 * Handles a click by playing the owner's context audio and hiding the dialog given at
 * construction. The owner supplies only the context, so hiding never goes through the selector
 * itself.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.welvidex.bgl.ui.widgets.ModalBackground;

import unnamed.ClickHandler;

public final class OnlineModeCancelListener extends ClickHandler {

    final OnlinePlayerSelector owner;
    final ModalBackground dialog;

    public OnlineModeCancelListener(OnlinePlayerSelector owner, ModalBackground dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.getContext().audio.play();
        dialog.hide();
    }

}
