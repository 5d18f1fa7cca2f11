/*
 * Lobby view for the hosting side: a horizontally scrolling row of player icons, with a column of
 * warning icons for interfaces that are not activated stacked on top. Each act() call reconciles
 * the row with context.lobby.getLobbyPlayers(), matching by player id. Icons whose player is gone
 * are handed to the selector's O and removed. Players without an icon are registered against the
 * lobby host address and get an icon once their profile is online. A waiting label shows while the
 * row is empty, and tapping the background opens an OnlineInfoDialog.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.fpack.network.nearby.NearbyInterface;
import org.welvidex.fpack.widgets.a;

import unnamed.Actors;
import unnamed.GameContext;
import unnamed.IconDrawable;
import unnamed.IconSelector;
import unnamed.Intrinsics;
import unnamed.PlayerIcon;
import unnamed.StyledLabel;

final class HostWidget extends Stack {

    private final GameContext context;
    private final IconSelector selector;
    private final int iconSize;

    /**
     * Overlay of interface warnings; its children are named "wifi.state" and "ble.state" so act()
     * can find, add or remove each one without ever holding two.
     */
    private final VerticalGroup interfaceStates;
    private final ScrollPane scrollpane;
    private final Table list;
    /**
     * Placeholder beside the icon row; it keeps its space in the layout, while act() only fades
     * the label inside it through alpha.
     */
    private final Table empty;
    private final StyledLabel info;

    public HostWidget(@NotNull GameContext context, @NotNull IconSelector iconSelector, int iconSize) {
        this.context = context;
        this.selector = iconSelector;
        this.iconSize = iconSize;
        empty = new Table(context.skin);
        interfaceStates = new VerticalGroup();

        info = new StyledLabel(context.bundle.get("online.lobby.host.waiting"), context.skin);
        info.setAlignment(Align.center);
        empty.add(a.h(context.assets, iconSize)).expand().right();
        empty.add(info).expand().fill();

        list = new Table(context.skin);

        // Single-row content: the icon list first, then the placeholder and a blank cell, both
        // expanding to take the remaining width.
        Table sw = new Table();
        sw.setBackground(context.skin.getDrawable("gray"));
        sw.add(list);
        sw.add(empty).expand().fill();
        sw.add().expand().fill();

        scrollpane = new ScrollPane(sw, context.skin);
        // Horizontal scrolling only, matching the one-row icon layout.
        scrollpane.setScrollingDisabled(false, true);

        addActor(scrollpane);
        // Added after the scroll pane so the warnings draw on top; made untouchable below so taps
        // fall through to the row.
        addActor(interfaceStates);

        interfaceStates.align(Align.right);
        interfaceStates.setTouchable(Touchable.disabled);

        sw.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                //@formatter:off
                Objects.requireNonNull(event);
                //@formatter:on
                if (!event.isHandled()) {
                    // Reached only for events not already marked handled, so a tap consumed
                    // elsewhere does not also open the dialog.
                    context.sound.play();
                    new OnlineInfoDialog(context).show(getStage());
                }
            }
        });

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        Actor state;
        NearbyInterface nic = context.network.getWifi();
        // A null interface gets no warning at all; an inactive one gets a single icon, created
        // only when absent, which is removed once the interface is activated.
        if (nic != null) {
            state = interfaceStates.findActor("wifi.state");
            if (nic.isActivated()) {
                if (state != null) {
                    state.remove();
                }
            } else if (state == null) {
                state = new Image(new IconDrawable(context, "wifi", 32), Scaling.fit);
                state.setName("wifi.state");
                interfaceStates.addActor(state);
            }
        }

        nic = context.network.getBluetooth();
        if (nic != null) {
            state = interfaceStates.findActor("ble.state");
            if (nic.isActivated()) {
                if (state != null) {
                    state.remove();
                }
            } else if (state == null) {
                state = new Image(new IconDrawable(context, "bluetooth", 32), Scaling.fit);
                state.setName("ble.state");
                interfaceStates.addActor(state);
            }
        }

        // Removal walks list by index so it can step back: removeActor shifts later children down,
        // and --i makes the same index be checked again. With [A, B, C] and B gone, C moves to
        // index 1, i drops to 0, then the loop increments back to 1 and checks C.
        final LobbyPlayer[] players = context.lobby.getLobbyPlayers();

        //Remove
        for (int i = 0; i < list.getChildren().size; i++) {
            // The cast holds because only PlayerIcons are ever added to list below.
            PlayerIcon icon = (PlayerIcon) list.getChildren().get(i);
            final String id = icon.profile.getId();
            boolean exists = false;
            for (final LobbyPlayer lobbyPlayer : players) {
                if (Intrinsics.areEqual(lobbyPlayer.getId(), id)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                // The selector is told before the icon leaves the list.
                this.selector.O(icon);
                list.removeActor(icon);
                --i;
            }
        }
        //Add
        final Address address = context.lobby.getLobbyHostAddress();
        // Without a host address nothing can be registered, so adding is skipped; the removals
        // above have still run, but the waiting label keeps last frame's alpha.
        if (address == null) {
            return;
        }
        for (final LobbyPlayer player : players) {
            Actor existing = null;
            for (Actor actor : list.getChildren()) {
                if (Intrinsics.areEqual(((PlayerIcon) actor).profile.getId(), player.getId())) {
                    existing = actor;
                    break;
                }
            }
            if (existing == null) {
                // An offline profile gets no icon, so this player is registered again on each
                // act() until the profile is online.
                final PlayerProfile p = player.register(address, context.game.settings, context.skin);
                if (p.isOnline()) {
                    final PlayerIcon icon = new PlayerIcon(context.assets, context.game.bundle, 64, p, false);
                    icon.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            context.sound.play();
                            selector.p(icon);
                        }
                    });
                    // Added without row(), so icons line up horizontally.
                    list.add(icon);
                    selector.M(icon);
                    // A new icon goes through the same selector.p call that a tap on it makes.
                    selector.p(icon);
                }
            }
        }

        // Label fully visible only while no icon is listed, e.g. 0 children give alpha 1 and 3
        // children give 0.
        info.getColor().a = list.getChildren().size == 0 ? 1 : 0;
    }

    @NotNull
    public final GameContext getContext() {
        return context;
    }

    /**
     * Matches the whole profile by equality rather than by id, walking only the PlayerIcon
     * children; returns null when none matches.
     */
    @Nullable
    public final PlayerIcon getIcon(@NotNull final PlayerProfile profile) {
        //@formatter:off
        Objects.requireNonNull(profile);
        //@formatter:on
        SnapshotArray<Actor> children = this.list.getChildren();
        //@formatter:off
        Objects.requireNonNull(children);
        //@formatter:on
        ArrayList<PlayerIcon> icons = Actors.filter(children, PlayerIcon.class);
        for (PlayerIcon playerIcon : icons) {
            if (Intrinsics.areEqual(playerIcon.profile, profile)) {
                return playerIcon;
            }
        }
        return null;
    }

    public final int getIconSize() {
        return iconSize;
    }

    @NotNull
    public final IconSelector getSelector() {
        return selector;
    }

}
