/*
 * Shows a full-screen lobby modal over a dark backdrop, with a title, a stack of three status
 * panes and a cancel button laid out in one root table. Each frame, act reads the network's lobby
 * state and makes one pane visible. The waiting pane shows for LobbyStateIdle, the starting pane
 * for LobbyGamePreparing and the private pane for LobbyGamePlayingPrivate. Any other state leaves
 * the previous visibility as it was. The cancel button opens a yes/no confirmation dialog: yes
 * takes the network offline and hides and disposes the modal, and no only closes the dialog.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.WidgetFactory;

import unnamed.AppContext;
import unnamed.Atlas;
import unnamed.ClickAdapter;
import unnamed.ModalDialog;
import unnamed.RootTable;
import unnamed.StyledLabel;
import unnamed.TitleLabel;

public final class LobbyModal extends ModalBackground {

    /**
     * Shared services; the anonymous click listeners reach them through getContext.
     */
    private final AppContext context;

    private final Table waitingPane;

    private final Table privatePane;

    private final StartingGamePane startingPane;

    /**
     * Holds all three panes in the same cell at the same size, so only their visibility decides
     * which one shows.
     */
    private final Stack infos;

    private final Table container;


    public LobbyModal(AppContext context) {
        super(context.getSkin().getDrawable("black"));
        final I18NBundle bundle = context.getBundle();
        final Atlas atlas = context.getAtlas();
        final Skin skin = context.getSkin();
        this.context = context;

        this.setOpaque(2);
        this.setName("LobbyModal");

        // Cancel does not leave at once; it first asks for confirmation in a dialog.
        final Actor actorCancel = WidgetFactory.createIconButton(atlas, bundle, "icon-cancel", "cancel");
        actorCancel.addListener(new ClickAdapter() {
            @Override
            public void clicked(InputEvent ev, float x, float y) {
                getContext().getSounds().playClick();
                final ModalDialog dialog = new ModalDialog(getContext().getSkin(),
                        getContext().getBundle().get("online.discard.title"),
                        getContext().getSkin().getDrawable("dark-gray"), getContext().getDialogStyle()
                );
                final Label lbl = new StyledLabel(getContext().getBundle().get("online.discard.join.message"),
                        getContext().getSkin());
                lbl.setAlignment(Align.center);
                // The message spans both columns so the yes and no buttons below it share one row,
                // each expanding to half the width.
                dialog.getContentPane().add(lbl).colspan(2).pad(2f).row();

                final Actor actorYes = WidgetFactory.createIconButton(getContext().getAtlas(),
                        getContext().getBundle(), "icon-cancel", "online.discard.yes");
                actorYes.addListener(new ClickAdapter() {
                    @Override
                    public void clicked(InputEvent ev, float x, float y) {
                        getContext().getSounds().playClick();
                        // Order here is: close the dialog, drop the network to offline, then hide
                        // and dispose this modal through the inherited hideAndDispose.
                        dialog.hide();
                        getContext().getNetwork().setOffline();
                        hideAndDispose();
                    }
                });
                dialog.getContentPane().add(actorYes).center().expand();

                final Actor actorNo = WidgetFactory.createIconButton(getContext().getAtlas(),
                        getContext().getBundle(), "icon-play", "online.discard.no");
                actorNo.addListener(new ClickAdapter() {
                    @Override
                    public void clicked(InputEvent ev, float x, float y) {
                        getContext().getSounds().playClick();
                        // No only closes the dialog; the modal and the network state stay as they
                        // were.
                        dialog.hide();
                    }
                });
                dialog.getContentPane().add(actorNo).center().expand();
                dialog.show(getStage());
            }
        });

        this.waitingPane = new Table();
        this.waitingPane.add(WidgetFactory.createAvatar(atlas, 64)).expand().right();
        // The host's name is formatted into the text once, at construction, so the label does not
        // follow a later change of lobby host.
        this.waitingPane.add(new StyledLabel(bundle.format("online.lobby.waiting.game.select",
                this.context.getNetwork().getName(this.context.getNetwork().getLobbyHostAddress())), skin)).expand().
                left().row();
        // expand(1, 2) gives this row an expandY weight of 2 against 1 for the header row, so of,
        // say, 90 spare pixels the player list gets 60 and the header 30.
        this.waitingPane.add(new LobbyPlayerPane(this.context)).expand(1, 2).colspan(2).top().row();

        this.privatePane = new Table();
        this.privatePane.add(WidgetFactory.createAvatar(atlas, 64)).expand().right();
        // Same layout as the waiting pane, with the private-game message instead.
        this.privatePane.add(new StyledLabel(bundle.format("online.lobby.waiting.private.game", this.context.getNetwork().getName(this.context.getNetwork().getLobbyHostAddress())), skin)).expand().left().row();
        this.privatePane.add(new LobbyPlayerPane(this.context)).expand(1, 2).colspan(2).top().row();

        this.startingPane = new StartingGamePane(this.context);

        this.infos = new Stack();
        this.infos.add(this.startingPane);
        this.infos.add(this.waitingPane);
        this.infos.add(this.privatePane);

        StyledLabel title = new TitleLabel(bundle.get("online.lobby.title"), skin);

        this.container = new RootTable(context.getDialogStyle());
        this.container.setFillParent(true);
        // Root rows are the title, then the pane stack taking all remaining space, then the cancel
        // button.
        this.container.add(title).expandX().center().row();
        this.container.add(this.infos).expand().fill().row();
        // The cancel row's preferred height is set to the title's, so the top and bottom bands
        // match.
        this.container.add(actorCancel).expandX().prefHeight(title.getPrefHeight()).center().row();

        this.addActor(this.container);
    }

    @Override
    public void act(float delta) {
        // Runs actions and children first, then sets pane visibility for this frame.
        super.act(delta);
        // The state is polled every frame. A state of none of the three types, including null,
        // fails every instanceof test and keeps the current panes.
        Object state = this.context.getNetwork().getLobbyState();
        if (state instanceof LobbyStateIdle) {
            this.waitingPane.setVisible(true);
            this.startingPane.setVisible(false);
            this.privatePane.setVisible(false);
        } else if (state instanceof LobbyGamePreparing) {
            this.waitingPane.setVisible(false);
            this.startingPane.setVisible(true);
            this.privatePane.setVisible(false);
        } else if (state instanceof LobbyGamePlayingPrivate) {
            this.waitingPane.setVisible(false);
            this.startingPane.setVisible(false);
            this.privatePane.setVisible(true);
        }
    }

    /**
     * Gives the anonymous click listeners access to the context.
     */
    public final AppContext getContext() {
        return this.context;
    }

}
