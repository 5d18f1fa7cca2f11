/*
 * A status bar for the online lobby, shown only while a network manager exists, its state is
 * neither offline nor a nearby search, and the pulse counter is not above zero. Each act
 * recomputes that rule and fades in or out over 0.5 seconds. While any of it is visible, it
 * reserves top space in the screen's shared PaddingLayout under its own key, scaled by its alpha.
 * While shown, it sets the status text and keeps warning icons for wifi, bluetooth and offline
 * players. When the player array changes it shows join and leave notices and updates the
 * distinct-address count. dispose must be called to release the padding entry.
 */
package app.lobby;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import app.core4.PaddingLayout;
import app.font.PixelSnapLabel;
import app.game2.GameScreen;
import app.nearby.NearbyManager;
import com.badlogic.gdx.Screen;
import kotlin.jvm.internal.Intrinsics;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ReferenceCounter;
import org.welvidex.fpack.widgets.WarningRegionWidget;
import org.welvidex.fpack.network.Address;

public final class OnlineHeader extends Table implements LifecycleHook, Disposable {
    public static final int DEFAULT_VALUE = 0;
    public final GameScreen context;
    /**
     * Key for this header's entry in the shared PaddingLayout; the hashCode suffix keeps two live
     * headers from sharing one entry.
     */
    public final String headerId;
    public final HorizontalGroup playerGroup;
    /**
     * The last player array seen; act compares it with the current one to detect joins and leaves.
     */
    public LobbyPlayer[] players;
    /**
     * While its count is above zero the header stays hidden; pause2 and resume2 only forward to
     * it.
     */
    public final ReferenceCounter pulse;
    /**
     * The visibility decided on the previous act (or at construction); act compares against it to
     * find transitions.
     */
    public boolean shown;
    public final PixelSnapLabel statusLabel;
    public final PixelSnapLabel countLabel;

    public OnlineHeader(GameScreen context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.players = new LobbyPlayer[0];
        this.playerGroup = new HorizontalGroup();
        this.headerId = "OnlineScreenHeader_" + hashCode();
        this.pulse = new ReferenceCounter();
        setName("OnlineHeader");
        setTouchable(Touchable.enabled);
        Skin skin = context.skin;
        setBackground(skin.getDrawable("gray"));
        Drawable drawable = skin.getDrawable("player-online");
        Intrinsics.checkNotNullExpressionValue(drawable, "getDrawable(...)");
        Drawable drawable2 = skin.getDrawable("alpha-star");
        Intrinsics.checkNotNullExpressionValue(drawable2, "getDrawable(...)");
        LoadingSpinner loadingSpinner = new LoadingSpinner(drawable, drawable2);
        loadingSpinner.setTransform(true);
        loadingSpinner.setOrigin(Align.bottom);
        loadingSpinner.setScale(0.5f);
        this.statusLabel = new PixelSnapLabel("", skin);
        this.countLabel = new PixelSnapLabel("0", skin);
        Image image = new Image(skin.getDrawable("icon-phone"), Scaling.fit);
        // Table layout ignores actor scale, so the cell height is set to the scaled height (half
        // the spinner's own height).
        add(loadingSpinner).height(loadingSpinner.getHeight() * loadingSpinner.getScaleY());
        add(this.statusLabel).padLeft(4.0f);
        // An empty expanding cell pushes the count, phone icon and player group to the right edge.
        add().expand();
        add(this.countLabel).padRight(4.0f);
        add(image).size(28.0f).padRight(8.0f);
        add(this.playerGroup);
        // Creates the padding entry that act resizes and dispose removes.
        context.layout.addPadding(this.headerId);
        NetworkManager networkManager = context.networkManager;
        // Without a network manager, players stays empty, the count stays "0" and no click
        // listener is attached.
        if (networkManager != null) {
            LobbyPlayer[] lobbyPlayers = networkManager.state.getPlayers2();
            this.players = lobbyPlayers;
            // Count players once per address.
            HashSet<Address> seenAddresses = new HashSet<>();
            ArrayList<LobbyPlayer> distinctPlayers = new ArrayList<>();
            // Example: players A and B at one address and C at another give a count of 2.
            for (LobbyPlayer lobbyPlayer : lobbyPlayers) {
                if (seenAddresses.add(lobbyPlayer.getAddress())) {
                    distinctPlayers.add(lobbyPlayer);
                }
            }
            this.countLabel.setText(distinctPlayers.size());
            addListener(new LobbyClickListener(this, LobbyClickListener.HEADER));
        }
        NetworkManager networkManager2 = this.context.networkManager;
        // Same rule as in act; a header that starts hidden gets alpha 0, so it later fades in,
        // while one that starts shown appears at full alpha.
        this.shown = (networkManager2 == null || (networkManager2.state instanceof OfflineState) || (networkManager2.state instanceof NearbySearchHandler) || this.pulse.count > 0) ? false : true;
        if (!this.shown) {
            getColor().a = 0.0f;
            setVisible(false);
        }
    }

    @Override // org.welvidex.bgl.ui.widgets.LifecycleHook
    public final void pause2() {
        this.pulse.pause2();
    }

    @Override // org.welvidex.bgl.ui.widgets.LifecycleHook
    public final void resume2() {
        this.pulse.resume2();
    }

    @Override
    public final void act(float delta) {
        Actor actor;
        // Captured before recomputing, both to detect a transition and to decide later whether
        // join and leave notices are shown.
        boolean wasShown = this.shown;
        final GameScreen gameScreen = this.context;
        NetworkManager networkManager = gameScreen.networkManager;
        boolean shouldShow;
        if (networkManager != null && !(networkManager.state instanceof OfflineState) && !(networkManager.state instanceof NearbySearchHandler) && this.pulse.count <= 0) {
            shouldShow = true;
        } else {
            shouldShow = false;
        }
        this.shown = shouldShow;
        if (shouldShow != wasShown) {
            // Drops any fade still running, so a pending fadeOut and its setVisible(false) cannot
            // finish after the header has switched back to shown.
            clearActions();
            if (this.shown) {
                setVisible(true);
                addAction(Actions.fadeIn(0.5f, Interpolation.fastSlow));
            } else {
                // Visibility is turned off only after the fade completes, so the fade-out is
                // actually drawn.
                addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fastSlow), Actions.run(() -> setVisible(false))));
            }
        }
        // Actions, including the fades, only run while visible; the fade-out hides the actor
        // itself at its end.
        if (isVisible()) {
            super.act(delta);
        }
        // Once fully transparent, nothing below runs: no padding update, text, icons or notices.
        if (getColor().a <= 0.0f) {
            return;
        }
        // Header height is the taller of 32 and the count label's preferred height, plus 4; for
        // example, a 20-high label gives 36.
        final float max = Math.max(32.0f, this.countLabel.getPrefHeight()) + 4.0f;
        // Scaled by alpha so the reserved space grows and shrinks with the fade; at alpha 0.5 and
        // height 36 this is 18.
        final float padding = getColor().a * max;
        final PaddingLayout paddingLayout = gameScreen.layout;
        final String str = this.headerId;
        // Changed only when the value differs, so the hierarchy is not re-laid out on every frame.
        if (padding != paddingLayout.getPadding(str).top) {
            paddingLayout.getPadding(str).top = padding;
            invalidateHierarchy();
        }
        if (this.shown) {
            // The pads line this table's content up with the layout's area in stage coordinates;
            // each pad is reassigned only when it differs.
            final Rectangle stageBounds = paddingLayout.toStageBounds(getStage());
            if (getPadLeft() != stageBounds.x) {
                padLeft(stageBounds.x);
            }
            if (getPadRight() != getStage().getViewport().getWorldWidth() - stageBounds.width - stageBounds.x) {
                // Right pad is the space between the area's right edge and the world edge; for
                // example, world width 800, x 10 and width 780 give 10.
                padRight(getStage().getViewport().getWorldWidth() - stageBounds.width - stageBounds.x);
            }
            if (getPadTop() != getStage().getViewport().getWorldHeight() - stageBounds.height - stageBounds.y - max) {
                // Example: world height 600, area height 540, y 20 and header height 36 give a top
                // pad of 4.
                padTop(getStage().getViewport().getWorldHeight() - stageBounds.height - stageBounds.y - max);
            }
            if (getPadBottom() != 4.0f) {
                padBottom(4.0f);
            }
            // The chain below sets the first status key that matches; "watching" applies when the
            // current screen's game world has no local human players.
            Screen screen = gameScreen.game.getScreen();
            final NetworkManager networkManager2 = gameScreen.networkManager;
            ZoomControl gameView;
            if (networkManager2.state instanceof OfflineState) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.offline"));
            } else if ((screen instanceof org.welvidex.fpack.games.GameScreen)
                    && (gameView = ((org.welvidex.fpack.games.GameScreen) screen).gameWidget) != null
                    && ((AnimatedGroup) gameView).world.spec.getNLocalHumanPlayers() == 0) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.watching"));
            } else if (networkManager2.isClient()) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.hosting.online"));
            } else if (networkManager2.isHosting()) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.hosting.nearby"));
            } else if (networkManager2.state instanceof NearbySearchHandler) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.searching.nearby"));
            } else if (networkManager2.getConnectedAddress() instanceof NearbyAddress) {
                this.statusLabel.setText(gameScreen.strings.get("online.header.guest.nearby"));
            } else {
                this.statusLabel.setText(gameScreen.strings.get("online.header.guest.online"));
            }
            final NearbyManager nearbyManager = gameScreen.nearbyManager;
            // Icons are looked up by name, so each one is added at most once while its nearby
            // check is unfinished and is removed once it finishes.
            if (nearbyManager.wifi != null) {
                Actor wifiIcon = this.playerGroup.findActor("wifi.state");
                if (nearbyManager.wifi.isFinished()) {
                    if (wifiIcon != null) {
                        wifiIcon.remove();
                    }
                } else if (wifiIcon == null) {
                    actor = new Image(new WarningRegionWidget(gameScreen, "wifi", 24), Scaling.fit);
                    actor.setName("wifi.state");
                    this.playerGroup.addActor(actor);
                }
            }
            if (nearbyManager.bluetooth != null) {
                Actor bleIcon = this.playerGroup.findActor("ble.state");
                if (nearbyManager.bluetooth.isFinished()) {
                    if (bleIcon != null) {
                        bleIcon.remove();
                    }
                } else if (bleIcon == null) {
                    Actor image = new Image(new WarningRegionWidget(gameScreen, "bluetooth", 24), Scaling.fit);
                    image.setName("ble.state");
                    this.playerGroup.addActor(image);
                }
            }
            // The reconnecting warning is shown while any distinct player address is reported as
            // not online.
            final LobbyPlayer[] playerArr = networkManager2.state.getPlayers2();
            Actor reconnectingIcon = this.playerGroup.findActor("reconnecting");
            ArrayList arrayList = new ArrayList(playerArr.length);
            for (LobbyPlayer lobbyPlayer : playerArr) {
                arrayList.add(lobbyPlayer.getAddress());
            }
            // Find the first player address that is not connected.
            Object disconnected;
            // distinct keeps the first occurrence of each address in order, so the search stops at
            // the earliest offline address.
            Iterator it = ((Iterable) kotlin.collections.CollectionsKt.distinct(arrayList)).iterator();
            while (true) {
                if (!it.hasNext()) {
                    disconnected = null;
                    break;
                } else {
                    disconnected = it.next();
                    if (!networkManager2.isOnline((Address) disconnected)) {
                        break;
                    }
                }
            }
            if (disconnected == null) {
                if (reconnectingIcon != null) {
                    reconnectingIcon.remove();
                }
            } else if (reconnectingIcon == null) {
                actor = new Image(gameScreen.skin.getDrawable("warning"), Scaling.fit);
                actor.setName("reconnecting");
                this.playerGroup.addActor(actor);
            }
            // Element-wise comparison; the notices and the count update run only when the array's
            // contents differ from the last one stored.
            if (!Arrays.equals(this.players, playerArr)) {
                final Address hostAddress = networkManager2.getHostAddress();
                HashSet<Address> seenAddresses = new HashSet<>();
                ArrayList<LobbyPlayer> distinct = new ArrayList<>();
                for (LobbyPlayer lobbyPlayer : playerArr) {
                    if (seenAddresses.add(lobbyPlayer.getAddress())) {
                        distinct.add(lobbyPlayer);
                    }
                }
                final LobbyPlayer[] lobbyPlayerArr = this.players;
                // Announce players that left or joined since the last update.
                if (wasShown && hostAddress != null) {
                    HashSet<Address> seenAddresses2 = new HashSet<>();
                    ArrayList<LobbyPlayer> distinct2 = new ArrayList<>();
                    for (LobbyPlayer lobbyPlayer : lobbyPlayerArr) {
                        if (seenAddresses2.add(lobbyPlayer.getAddress())) {
                            distinct2.add(lobbyPlayer);
                        }
                    }
                    for (LobbyPlayer lobbyPlayer2 : distinct2) {
                        if (!kotlin.collections.ArraysKt.contains(playerArr, lobbyPlayer2) && !Intrinsics.areEqual(lobbyPlayer2.getAddress(), hostAddress)) {
                            final Address address = lobbyPlayer2.getAddress();
                            NotificationFactory.INSTANCE.addPlayerLeft(gameScreen, address, lobbyPlayerArr);
                        }
                    }
                    for (LobbyPlayer lobbyPlayer3 : distinct) {
                        if (!kotlin.collections.ArraysKt.contains(lobbyPlayerArr, lobbyPlayer3) && !Intrinsics.areEqual(lobbyPlayer3.getAddress(), hostAddress)) {
                            final Address address2 = lobbyPlayer3.getAddress();
                            NotificationFactory.INSTANCE.addPlayerJoined(gameScreen, address2, playerArr);
                        }
                    }
                }
                // Stored even when no notices ran, so the next frame compares against this array.
                this.players = playerArr;
                this.countLabel.setText(distinct.size());
            }
        }
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public final void dispose() {
        // Without this, the reserved top space would stay in the shared layout after the header is
        // gone.
        this.context.layout.removePadding(this.headerId);
    }
}
