/*
 * Modal shown while searching for a host. Constructing it puts the network manager into a
 * NearbySearchHandler bound to this dialog, closing the previous mode unless a search is already
 * running. act builds the whole layout on the first frame, and again each time the warning group's
 * unavailable flag flips, replacing all children with a new three-column table.
 */
package app.lobby;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.game2.GameScreen;
import app.nearby.Cancelable;
import app.core4.Layout;
import app.font.PixelSnapLabel;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * Modal dialog shown while searching for a nearby host. It rebuilds its layout
 * when the host list appears or disappears.
 */
public final class SearchDialog extends ModalBackground {
    public final GameScreen context;
    public final int spinnerSize;
    public final PixelSnapLabel searchLabel;
    public final Table cancelButton;
    public final ConnectivityWarningGroup content;
    public final Table listTable;
    public final ScrollPane scroll;

    public SearchDialog(GameScreen context, int spinnerSize) {
        super(context.skin.getDrawable("black"));
        Skin skin = context.skin;
        this.context = context;
        this.spinnerSize = spinnerSize;
        this.searchLabel = new PixelSnapLabel(context.strings.get("online.nearby.searching.host"), skin);
        this.cancelButton = WidgetFactory.createIconWithCaption(context.assets, "icon-cancel", context.strings.get("cancel"));
        this.content = new ConnectivityWarningGroup(context);
        this.listTable = new Table();
        this.scroll = new ScrollPane(listTable, skin);
        // -1 matches neither computed value, so the first act always builds the layout.
        this.lastState = -1;

        state = 2;
        searchLabel.setAlignment(Align.center);
        listTable.defaults().pad(5f);
        // The list starts with a spinner that fills it, under the actor name wait.
        listTable.add(WidgetFactory.createSpinner(context.assets, spinnerSize)).expand().getActor().setName("wait");
        // Horizontal scrolling off, vertical on.
        scroll.setScrollingDisabled(true, false);
        cancelButton.addListener(new LobbyClickListener(this, LobbyClickListener.SEARCH_CANCEL));
        NetworkManager networkManager = context.networkManager;
        LobbyState current = networkManager.state;
        // An active search keeps its handler; any other mode is closed before the replacement is
        // assigned.
        if (!(current instanceof NearbySearchHandler)) {
            current.close();
            networkManager.state = new NearbySearchHandler(networkManager.context, this);
        }
    }

    public int lastState;

    @Override
    public void act(float delta) {
        super.act(delta);

        GameScreen context = this.context;
        // State 1 when the content reports unavailable, else 0; only state 1 includes the scroll
        // row.
        int state = content.unavailable ? 1 : 0;
        // rebuild the layout whenever the host list appears or disappears
        if (lastState != state) {
            lastState = state;
            Table dialog = new Table();
            dialog.setFillParent(true);
            Layout layout = context.layout;

            // Edge cells frame a middle column. With the scroll row present and no Bluetooth row,
            // vertical weights 1, 8, 1 and 2 for label, list, content and cancel give the list
            // 8/12 of the spare height.
            dialog.add(layout.topEdge()).colspan(3).row();

            dialog.add(layout.leftEdge());
            dialog.add(searchLabel).expand(1, 1).fill();
            dialog.add(layout.rightEdge()).row();

            // The Bluetooth notice is decided only at rebuild time; if that task finishes later,
            // the row stays until the next flip.
            Cancelable bluetooth = context.nearbyManager.bluetooth;
            if (bluetooth != null && !bluetooth.isFinished()) {
                PixelSnapLabel infoLabel = new PixelSnapLabel(context.strings.get("online.lobby.join.android.no.ble"), context.skin);
                infoLabel.setAlignment(Align.center);
                dialog.add(layout.leftEdge());
                dialog.add(infoLabel).expand().fill();
                dialog.add(layout.rightEdge()).row();
            }

            if (state == 1) {
                dialog.add(layout.leftEdge());
                dialog.add(scroll).expand(1, 8).fill();
                dialog.add(layout.rightEdge()).row();
            }

            dialog.add(layout.leftEdge());
            dialog.add(content).expand().fill();
            dialog.add(layout.rightEdge()).row();

            dialog.add(layout.leftEdge());
            dialog.add(cancelButton).expand(1, 2).center();
            dialog.add(layout.rightEdge()).row();

            dialog.add(layout.bottomEdge()).colspan(3).row();

            // The old layout is removed before the new table is added, so the dialog holds just
            // the new table.
            clearChildren();
            addActor(dialog);
        }
    }
}
