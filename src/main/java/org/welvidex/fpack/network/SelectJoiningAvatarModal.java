/*
 * Lets the user choose which local avatars will join a nearby lobby. The constructor shows one
 * PlayerIcon for each profile that is an avatar and is not online. A click on an icon adds or
 * removes a child frame named "check", and that child is the only record of selection. The OK
 * button collects the profiles of the checked icons, hands them to the network manager as local
 * players, opens a LobbyModal and disposes this modal. If no icon is checked, OK does nothing and
 * the modal stays open.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.Objects;

import org.welvidex.bgl.model.PlayerProfile;
import org.welvidex.fpack.widgets.Widgets;

import unnamed.Actor;
import unnamed.ClickListener;
import unnamed.FlowGroup;
import unnamed.GameContext;
import unnamed.Group;
import unnamed.Modal;
import unnamed.PlayerIcon;

public final class SelectJoiningAvatarModal extends Modal {
    private final GameContext context;

    private final int iconSize;

    public final GameContext getContext() {
        return context;
    }

    public final int getIconSize() {
        return iconSize;
    }

    public SelectJoiningAvatarModal(GameContext context, int iconSize) {
        super(
                context.skin,
                context.i18n.get("online.nearby.select.avatar"),
                context.skin.getDrawable("black"),
                context.dimColor);
        context.getClass();
        this.context = context;
        this.iconSize = iconSize;
        Actor okButton =
                Widgets.d(context.assets, "icon-ok", context.i18n.get("ok"));
        FlowGroup icons = new FlowGroup();
        icons.R();
        icons.b = 8;
        icons.invalidate();
        // The profile count is read once, before the loop. The loop reads profiles by index from
        // the same collection.
        int count = context.session.profiles.b.size;
        int index = 0;

        while (index < count) {
            int i = index++;
            PlayerProfile profile = (PlayerProfile) this.context.session.profiles.b.get(i);
            // Only avatar profiles that are not online are offered, so online accounts can never
            // be picked here.
            if (!profile.isOnline() && profile.isAvatar()) {
                Actor actor =
                        (Actor)
                                new PlayerIcon(
                                        this.context.assets,
                                        Objects.requireNonNull(this.context.session.i18n),
                                        (float) this.iconSize,
                                        profile,
                                        false);
                actor.addListener(
                        new ClickListener() {
                            public void clicked(InputEvent event, float x, float y) {
                                event.getClass();
                                event.target.z0((Actor) null, null);
                                SelectJoiningAvatarModal.this
                                        .getContext()
                                        .sound.a();
                                // listenerActor is the actor the listener was added to, which is
                                // always the PlayerIcon, whereas event.target may be a child of
                                // it; the cast depends on this.
                                Actor target = event.listenerActor;
                                target.getClass();
                                Group target1 = (PlayerIcon) target;
                                Actor check = target1.findActor("check");
                                // Toggles the selection frame on the clicked avatar
                                if (check != null) check.remove();
                                else {
                                    Actor checkMark = (Actor)
                                            new Image(
                                                    SelectJoiningAvatarModal.this
                                                            .getContext()
                                                            .skin
                                                            .getDrawable("ui-frame-white"));
                                    checkMark.setName("check");
                                    // The frame is 8 pixels larger than the icon and shifted by -4
                                    // on each axis, so it sticks out 4 pixels on every side. With
                                    // an icon size of 64, the frame is 72 square and spans -4 to
                                    // 68.
                                    checkMark.setSize(
                                            (float) (SelectJoiningAvatarModal.this.getIconSize() + 8),
                                            (float) (SelectJoiningAvatarModal.this.getIconSize() + 8));
                                    checkMark.setPosition(-4.0F, -4.0F, 12);
                                    target1.addActor(checkMark);
                                }
                            }
                        });
                icons.addActor(actor);
            }
        }

        this.setOpaque(2);
        this.getContentPane().add(icons).fill().colspan(1).expand().row();
        // A 1-pixel white line that separates the icon grid from the OK button.
        this.getContentPane().add((Actor) new Image(this.context.skin.getDrawable("white"))).fill().height(1.0F).colspan(1).expandX().row();
        this.getContentPane().add(okButton).expand().fill();
        okButton.addListener(
                new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        SelectJoiningAvatarModal.this.getContext().sound.a();
                        Array profiles = new Array(new PlayerProfile[0]);
                        // Every child of icons is a PlayerIcon because the constructor adds
                        // nothing else, so the cast below holds.
                        int count = icons.getChildren().size;
                        int index = 0;

                        while (index < count) {
                            int i = index++;
                            Object child = icons.getChildren().get(i);
                            child.getClass();
                            PlayerIcon icon = (PlayerIcon) child;
                            // The presence of the "check" child written by the icon listener is
                            // the only selection state.
                            if (icon.findActor("check") != null) profiles.add(icon.profile);
                        }

                        // With nothing selected, the click only plays the sound and the modal
                        // remains open.
                        if (profiles.size > 0) {
                            NetworkManager manager = SelectJoiningAvatarModal.this.getContext().network;
                            Object[] selected = profiles.toArray();
                            selected.getClass();
                            // The Array was built from a PlayerProfile[], so libGDX keeps that
                            // component type and toArray returns a real PlayerProfile[], which
                            // makes this cast valid.
                            manager.setLocalPlayers((PlayerProfile[]) selected);
                            // The lobby modal is shown before this modal is disposed, while
                            // getStage still returns this modal's stage.
                            new LobbyModal(SelectJoiningAvatarModal.this.getContext())
                                    .show(SelectJoiningAvatarModal.this.getStage());
                            SelectJoiningAvatarModal.this.hideAndDispose();
                        }
                    }
                });
    }
}
