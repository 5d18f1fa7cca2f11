/*
 * A table that does not take touches and shows one card for each nearby endpoint that is currently
 * connecting. update reconciles the cards with context.nearby in two passes: it first drops cards
 * whose endpoint is gone or has stopped connecting, then adds cards for new connecting endpoints.
 * Each card is named "EP:" plus the endpoint's UUID, and that name is the only link between a card
 * and its endpoint.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.UUID;

import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.widgets.a;

import unnamed.AssetDescriptor;
import unnamed.Assets;
import unnamed.OnlineContext;

final class ConnectionOverlay extends Table {

    private final OnlineContext context;

    public ConnectionOverlay(OnlineContext context) {
        super();
        this.context = context;
        setTouchable(Touchable.disabled);
        update();
    }

    public final OnlineContext getContext() {
        return context;
    }


    public final void onConnectionDone(String endPointActorName) {
        final Actor endPointActor;
        if ((endPointActor = this.findActor(endPointActorName)) == null) {
            return;
        }
        // When this is the last card, reset also clears the empty spacer row, which returns the
        // table to its starting state so the next card adds a fresh spacer.
        if (this.getChildren().size == 1) {
            reset();
        } else {
            endPointActor.remove();
        }
    }

    public final void onConnectionStarted(String endPointActorName, String endPointDeviceName) {
        // A card with this name already exists, so repeated update calls do not duplicate it.
        if (this.findActor(endPointActorName) != null) {
            return;
        }
        if (this.getChildren().size == 0) {
            // The empty expanding cell fills the spare height above the cards, pushing them toward
            // the bottom.
            this.add().expand().row();
        }
        final AssetDescriptor skinAsset = Assets.SKIN;
        final Skin skin = (Skin) context.assets.get(skinAsset.fileName, skinAsset.type);
        final Table card = new Table(skin);
        card.setBackground(skin.getDrawable("popup-back-gray"));
        card.add(a.h(context.assets, 64));
        card.add(context.bundle.format("online.connecting.to", endPointDeviceName)).expand().left();
        card.setName(endPointActorName);
        this.add(card).minWidth(320.0f).space(10.0f).row();
    }


    public final void update() {
        // Walk backwards so removing finished entries does not shift the ones still to check.
        for (int i = this.getChildren().size - 1; i >= 0; --i) {
            String actorName = this.getChildren().get(i).getName();
            if (actorName.startsWith("EP:")) {
                // substring(3) strips the "EP:" prefix, so the info id must be in UUID string form
                // for this lookup to parse.
                EndPoint endPoint = context.nearby.getEndpoints().get(UUID.fromString(actorName.substring(3)));
                if (endPoint == null || !endPoint.isConnecting()) {
                    onConnectionDone(actorName);
                }
            }
        }
        // onConnectionStarted skips endpoints that already have a card, so this pass only adds the
        // missing ones.
        for (EndPoint endPoint : context.nearby.getEndpoints().values()) {
            if (endPoint.isConnecting()) {
                onConnectionStarted("EP:" + endPoint.getInfo().getId(), endPoint.getInfo().getName());
            }
        }
    }

}
