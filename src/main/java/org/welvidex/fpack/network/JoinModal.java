/*
 * Full-screen modal for a joining player that starts a nearby lobby search in its constructor and
 * receives the results as its callback. onInvitation adds one row per endpoint, named "EP:" plus
 * the endpoint id, each with a join button that hides the modal and joins that lobby.
 * onLobbyClosed removes the row and restores the "wait" placeholder once the list is empty. act()
 * rebuilds the framed layout only when interface reachability changes, and the cancel button puts
 * the lobby offline and hides the modal.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.network.nearby.EndPoint;
import org.welvidex.fpack.network.nearby.NearbyInterface;
import org.welvidex.fpack.widgets.a;

import unnamed.FrameBottom;
import unnamed.FrameLeft;
import unnamed.FrameRight;
import unnamed.FrameTop;
import unnamed.GameContext;
import unnamed.SkinKeys;
import unnamed.StyledLabel;

final class JoinModal extends ModalBackground implements NetworkManager.NearbySearchCallback {
    private final GameContext context;
    private final int iconSize;


    private final StyledLabel labelHeader;
    private final Table cancelButton;
    private final ScrollPane scrollPane;
    private final Table gameList;
    private final NearbyInterfaceStatePane interfaceStates;

    /**
     * Last layout built: -1 before the first act(), so the first call always builds one, then 1 or
     * 0 for reachable or not.
     */
    private int display;

    public JoinModal(@NotNull GameContext context, int iconSize) {
        super(context.skin.getDrawable("black"));
        //@formatter:off
        Objects.requireNonNull(context);
        //@formatter:on
        this.context = context;
        this.iconSize = iconSize;


        labelHeader = new StyledLabel(context.bundle.get("online.nearby.searching.host"), context.skin);
        cancelButton = a.d(context.assets, "icon-cancel", context.bundle.get("cancel"));
        interfaceStates = new NearbyInterfaceStatePane(context);
        gameList = new Table();
        scrollPane = new ScrollPane(gameList, context.skin);
        display = -1;

        setOpaque(2);

        labelHeader.setAlignment(Align.center);

        gameList.defaults().pad(5);
        // Placeholder named "wait", which onInvitation checks to clear the list when the first
        // host is found.
        Image wait = (Image) gameList.add(a.h(context.assets, iconSize)).expand().getActor();
        wait.setName("wait");

        // Vertical scrolling only, since each host takes its own row.
        scrollPane.setScrollingDisabled(true, false);

        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getContext().lobby.setOffline();
                getContext().sound.play();
                JoinModal.this.hideAndDispose();
            }
        });

        // The search starts here, so callbacks can arrive before the first act(); gameList is
        // already set up by then.
        context.lobby.searchNearbyLobby(this);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        boolean canAdvertise = interfaceStates.getReachable();
        // Rebuilds only when reachability flips; the reused header, scroll pane, state pane and
        // cancel button move into the new table, and clearChildren drops the old one.
        if (display != (canAdvertise ? 1 : 0)) {
            display = canAdvertise ? 1 : 0;
            Table content = new Table();
            content.setFillParent(true);
            // Three-column grid: the top and bottom frames span all columns, and each middle row
            // is left frame, content, right frame.
            content.add(new FrameTop(context.frame)).colspan(3).row();

            content.add(new FrameLeft(context.frame));
            content.add(labelHeader).expand(1, 1).fill();
            content.add(new FrameRight(context.frame)).row();


            NearbyInterface bluetooth = context.network.getBluetooth();
            // The warning depends only on a Bluetooth interface existing that cannot advertise,
            // independent of reachability.
            if (bluetooth != null && !bluetooth.canAdvertise()) {
                final StyledLabel warning = new StyledLabel(context.bundle.get("online.lobby.join.android.no.ble"), context.skin);
                warning.setAlignment(Align.center);
                content.add(new FrameLeft(context.frame));
                content.add(warning).expand(1, 1).fill();
                content.add(new FrameRight(context.frame)).row();
            }
            if (canAdvertise) {
                content.add(new FrameLeft(context.frame));
                // Vertical expand values act as weights for spare height: with rows weighted 1, 8,
                // 1 and 2, the list gets 8 of 12 parts, or 8 of 13 when the warning row is
                // present.
                content.add(scrollPane).expand(1, 8).fill();
                content.add(new FrameRight(context.frame)).row();
            }

            content.add(new FrameLeft(context.frame));
            content.add(interfaceStates).expand(1, 1).fill();
            content.add(new FrameRight(context.frame)).row();

            content.add(new FrameLeft(context.frame));
            content.add(cancelButton).expand(1, 2).center();
            content.add(new FrameRight(context.frame)).row();

            content.add(new FrameBottom(context.frame)).colspan(3).row();

            clearChildren();
            addActor(content);
        }
    }

    @NotNull
    public final GameContext getContext() {
        return context;
    }

    public final int getIconSize() {
        return iconSize;
    }


    //region Nearby callbacks
    @Override
    public void onInvitation(@NotNull final EndPoint endpoint) {
        //@formatter:off
        Objects.requireNonNull(endpoint);
        //@formatter:on
        if (gameList.findActor("wait") != null) {
            // The first host replaces the placeholder; clear() also removes its cell.
            gameList.clear();
        }
        final NearbyAddress na = new NearbyAddress(endpoint.getInfo().getId());
        final WidgetGroup address = context.lobby.newIcon(na);
        address.pack();

        final Actor player = a.c(context.assets, context.bundle, "icon-play", "online.join.button");
        player.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getContext().sound.play();
                // The modal is hidden before joining the chosen endpoint.
                hideAndDispose();
                getContext().lobby.joinLobby(endpoint);
            }
        });

        final Skin skin = (Skin) context.assets.h(SkinKeys.SKIN.type, SkinKeys.SKIN.name);
        Table tableCell = new Table(skin);
        // Naming by endpoint id lets a repeated invitation find its row and replace it instead of
        // adding a duplicate.
        tableCell.setName("EP:" + endpoint.getInfo().getId());
        tableCell.setBackground(skin.getDrawable("burn-thin-frame"));
        tableCell.add(address).pad(8);
        tableCell.add(player).pad(8);
        Actor existing = gameList.findActor("EP:" + endpoint.getInfo().getId());
        Cell old;
        if (existing == null) {
            old = null;
        } else {
            old = gameList.getCell(existing);
        }
        // New rows start transparent and fade in over 0.25 s; a replacement is swapped into the
        // existing cell with no fade.
        if (old == null) {
            gameList.add(tableCell).row();
            tableCell.getColor().a = 0;
            tableCell.addAction(Actions.fadeIn(0.25f));
        } else {
            old.setActor(tableCell);
        }
        // Relayout, since a cell's actor was just added or swapped.
        gameList.invalidateHierarchy();
    }

    @Override
    public void onLobbyClosed(@NotNull final EndPoint endpoint) {
        Actor existing = gameList.findActor("EP:" + endpoint.getInfo().getId());
        //@formatter:off
        Objects.requireNonNull(endpoint);
        //@formatter:on
        if (existing != null) {
            existing.remove();
        }
        // An empty list gets the wait placeholder back, so the next invitation clears it again.
        if (gameList.getChildren().size == 0) {
            Image wait = (Image) gameList.add(a.h(context.assets, iconSize)).expand().getActor();
            wait.setName("wait");
        }
    }
    //endregion
}
