/*
 * Group callback for the settings avatar grid. When a player card group is attached, it opens the
 * player form for that card's player on the menu stage and rebuilds the grid's avatars once the
 * form finishes. Change and detach events are ignored.
 */
package app.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import org.welvidex.fpack.widgets.AvatarGrid;
import org.welvidex.fpack.widgets.GroupCallback;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.PlayerFormBuilder;

import app.game2.GameScreen;

public final class SettingsDialogListener
        implements GroupCallback {

    public final MenuScreen menu;
    public final GameScreen game;
    public final AvatarGrid dialog;

    public SettingsDialogListener(GameScreen gamescreen, MenuScreen menuscreen, AvatarGrid avatargrid) {
        game = gamescreen;
        menu = menuscreen;
        dialog = avatargrid;
    }

    public void onActorChanged(Actor actor) {
    }

    public void onGroupAttached(WidgetGroup widgetgroup) {
        // The group is cast to PlayerCard, so any other group type throws ClassCastException.
        PlayerFormBuilder.buildPlayerForm(game, menu.stage, ((PlayerCard) widgetgroup).player, true, p -> dialog.rebuildAvatars());
    }

    public void onGroupDetached(WidgetGroup widgetgroup) {
    }
}
