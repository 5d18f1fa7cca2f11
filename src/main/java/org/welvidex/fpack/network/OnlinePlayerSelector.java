/*
 * Shows the player-selection area for networked play and drives the dialogs for choosing how to go
 * online. Each act() reads the shared context.online state and keeps one child: a HostWidget while
 * a nearby or online lobby is hosted, otherwise an OfflineWidget given showRoomDialog as its
 * callback. That callback checks for local avatar profiles, offers avatar creation when there are
 * none, and otherwise opens the nearby host-or-join modal built in selectNearby. The
 * click-listener classes reach back into this class through getContext, selectNearby and
 * selectHostOnline.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.network.online.OnlineMultiplayer;
import org.welvidex.fpack.widgets.CancelButtonFactory;

import unnamed.AlertDialogs;
import unnamed.AvatarDialogs;
import unnamed.ClickHandler;
import unnamed.Done;
import unnamed.GameContext;
import unnamed.LobbyState;
import unnamed.PlayerIcon;
import unnamed.SelectorContent;
import unnamed.SelectorModel;
import unnamed.SessionState;
import unnamed.SkinRef;
import unnamed.SkinRefs;
import unnamed.StyledLabel;

public final class OnlinePlayerSelector extends Container<SelectorContent> implements Disposable {

    private final GameContext context;
    private final SelectorModel selector;
    private final int iconSize;
    final String TAG = "OnlineSelector";

    public OnlinePlayerSelector(GameContext context, SelectorModel selector, int iconSize) {
        this.context = context;
        this.selector = selector;
        this.iconSize = iconSize;
        // fill() makes whichever child act() installs take the container's full size.
        fill();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        var online = context.online;
        if (online.isHostingNearbyLobby() || online.isHostingOnlineLobby()) {
            // The first check drops a child of the wrong kind and the second creates one only when
            // the slot is empty, so a widget survives across frames while the state holds. When
            // hosting starts, the OfflineWidget is removed and a new HostWidget is built in the
            // same frame.
            if (getActor() != null && !(getActor() instanceof HostWidget)) {
                setActor(null);
            }
            if (getActor() == null) {
                setActor(new HostWidget(context, selector, iconSize));
            }
        }
        else {
            if (getActor() != null && !(getActor() instanceof OfflineWidget)) {
                setActor(null);
            }
            if (getActor() == null) {
                setActor(new OfflineWidget(context, this::showRoomDialog));
            }
        }
    }

    // online play needs at least one local avatar profile
    private Done showRoomDialog() {
        final var destination = new ArrayList<PlayerProfile>();
        // Only profiles that are avatars and are not online count as local avatars here.
        for (PlayerProfile element : context.data.profiles.items) {
            if (!element.isOnline() && element.isAvatar()) {
                destination.add(element);
            }
        }
        if (destination.isEmpty()) {
            // With none found, the alert is shown on this actor's stage with createAvatar as its
            // callback, and the mode selection is not opened from here.
            AlertDialogs.alert(context, context.bundle.get("online.need.avatar.title"), context.bundle.get("online.need.avatar.info"), this::createAvatar).show(getStage());
        } else {
            selectOnlineMode();
        }
        return Done.INSTANCE;
    }

    private void createAvatar() {
        AvatarDialogs.create(context, getStage(), null, false, this::onProfileSelected);
    }

    private void onProfileSelected(PlayerProfile p) {
        // A null profile, or a selector no longer on a stage, ends the flow without opening any
        // dialog.
        if (p != null && getStage() != null) {
            selectOnlineMode();
        }
    }

    private void selectOnlineMode() {
        // Without a nearby service, nothing opens and the call returns quietly.
        if (context.nearbyService != null) {
            selectNearby();
        }
    }

    void selectNearby() {
        final SessionState ss = context.session;
        LobbyState lobbyState = context.lobbyState;
        if (lobbyState.dirty) {
            lobbyState.dirty = false;
        }
        SkinRef skinRef = SkinRefs.DEFAULT;
        // The skin is fetched from the asset store by the default reference's file name and type,
        // then cast to Skin.
        final Skin skin = (Skin) context.assets.getAsset(skinRef.fileName, skinRef.type);
        final ModalBackground dialog = new ModalBackground(skin.getDrawable("black"));
        dialog.setOpaque(2);
        final StyledLabel labelHeader = new StyledLabel(context.bundle.get("online.nearby.host.or.join"), skin);
        labelHeader.setAlignment(Align.center);
// Host /////////////////////////
        final Table online = new Table();
        Label onlineLabel = new StyledLabel(context.bundle.get("online.nearby.host"), skin, "small-11");
        onlineLabel.setAlignment(Align.center);
        online.add(OnlinePlayerSelectorKt.newHostIcon(context.assets, context.bundle, false)).row();
        online.add(onlineLabel).fill();
        online.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A scene2d click reaches this option's listener before it bubbles up to the
                // dialog's own hiding listener, so the dialog is still showing here. The check
                // ignores clicks once the dialog has been hidden.
                if (dialog.isShowing()) {
                    context.online.hostNearbyLobby();
                }
            }
        });
// Join //////////////////////////////
        final Table nearby = new Table();
        Label nearbyLabel = new StyledLabel(context.bundle.get("online.nearby.join"), skin, "small-11");
        nearbyLabel.setAlignment(Align.center);
        nearby.add(OnlinePlayerSelectorKt.newJoinIcon(context.assets, context.bundle, false)).row();
        nearby.add(nearbyLabel).fill();
        nearby.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (dialog.isShowing()) {
                    JoinModal join = new JoinModal(context, iconSize);
                    join.show(getStage());
                }
            }
        });
// Cancel button //////////////////////////////
        final Table cancelButton = CancelButtonFactory.create(context.assets, context.bundle, "icon-cancel", "cancel");
// Layouts
        WidgetGroup group = new Table() {
            @Override
            public void sizeChanged() {
                reset();
                // Landscape puts host and join side by side between two empty expanding cells in a
                // four-column grid, with the header and cancel spanning all four columns. Portrait
                // stacks everything in one column, with host above join.
                if (getWidth() > getHeight()) {
                    add(labelHeader).colspan(4).expand().fill().row();
                    add().expand();
                    add(online).expand();
                    add(nearby).expand();
                    add().expand();
                    row();
                    add(cancelButton).colspan(4).expand(1, 2).center().row();
                } else {
                    add(labelHeader).expand(1, 1).fill().row();
                    add(online).expand().row();
                    add(nearby).expand().row();
                    add(cancelButton).expand(1, 2).center().row();
                }
            }
        };
        group.setFillParent(true);
        dialog.addActor(group);
        // Any click inside the dialog, including clicks on the host and join options, plays the
        // click sound and then hides the dialog.
        dialog.addListener(new ClickHandler() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                context.audio.play();
                dialog.hide();
            }
        });
        dialog.show(getStage());
    }

    void selectHostOnline() {
        final SessionState ss = context.session;
        context.online.setOffline();
        // no multiplayer service to log in with, so this always fails
        throw new NullPointerException();
    }

    private void selectOnlinePlayers() {
        OnlineMultiplayer.CreateMatchCallback hostOnline = new OnlineMultiplayer.CreateMatchCallback() {
            @Override
            public void onSuccess() {
                context.online.hostOnlineLobby();
            }

            @Override
            public void onFailed(boolean userCancel) {
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to create online game room");
                if (userCancel) {
                    sb.append(" [user canceled]");
                }
                // Every failure is logged, with a suffix marking a user cancel. Only failures the
                // user did not cause also show an alert.
                AlertDialogs.logger.error(TAG, sb.toString());
                if (!userCancel) {
                    AlertDialogs.alert(context, null, context.bundle.get("online.create.room.failed"), null);
                }
            }
        };
        // no multiplayer service to create the match with, so this always fails
        throw new NullPointerException();
    }

    public void dispose() {
    }

    public GameContext getContext() {
        return this.context;
    }

    public PlayerIcon getIcon(PlayerProfile profile) {
        // Only a HostWidget child can supply icons; with an offline child or no child, this
        // returns null.
        SelectorContent actor = getActor();
        HostWidget widget;
        if (actor instanceof HostWidget) {
            widget = (HostWidget) actor;
        } else {
            widget = null;
        }
        if (widget != null) {
            return widget.getIcon(profile);
        }
        return null;
    }

    public SelectorModel getSelector() {
        return this.selector;
    }

    public int getIconSize() {
        return this.iconSize;
    }

}
