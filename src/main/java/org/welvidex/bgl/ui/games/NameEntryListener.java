/*
 * Handles the ok click of the welcome form. A name shorter than three characters after trimming
 * cancels the click and opens a small dialog with the invalid-name message and an ok button that
 * only closes it. A valid name becomes a PlayerProfile with the picker's skin path, which is added
 * to the players and put in seat 0. The settings are then marked as no longer a new install and
 * persisted, and the panel fades out.
 */
package org.welvidex.bgl.ui.games;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.font.PixelSnapLabel;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.AvatarPicker;
import org.welvidex.fpack.widgets.WidgetFactory;

/**
 * The ok button of the first-run welcome form (GameActionListener mode 2): checks the name, makes
 * the player with the chosen avatar, puts it in seat 0 and closes the welcome panel.
 */
public final class NameEntryListener extends ClickListener {

    public final GameScreen game;
    public final TextField nameField;
    public final ModalBackground panel;
    public final AvatarPicker picker;

    public NameEntryListener(GameScreen game, TextField nameField, ModalBackground panel, AvatarPicker picker) {
        this.game = game;
        this.nameField = nameField;
        this.panel = panel;
        this.picker = picker;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        game.sounds.playClick();
        final String userName = nameField.getText().trim();
        // Example: "  ab " trims to "ab", length 2, so the dialog opens and nothing is saved.
        if (userName.length() < 3) {
            // cancel() drops this listener's pressed state before the dialog is built.
            cancel();
            final PieceSetChooser dlg = new PieceSetChooser(game.skin, game.strings.get("invalid.name.title"), game.skin.getDrawable("dark-gray"), game.layout);
            final PixelSnapLabel label = new PixelSnapLabel(game.strings.get("invalid.name"), game.skin);
            label.setAlignment(Align.center);
            ((Table) dlg.choices).add(label).colspan(2).pad(2).row();
            final Actor ok = WidgetFactory.createLocalizedIconWithCaption(game.assets, game.strings, "icon-ok", "ok");
            ok.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.sounds.playClick();
                    dlg.hide();
                }
            });
            ((Table) dlg.choices).add(ok).center().expand();
            // The dialog is shown on the welcome panel's stage, and the form stays open for a new
            // attempt.
            dlg.showOnStage(panel.getStage());
            return;
        }
        // The panel is emptied, and is made untouchable further down before persist, so it takes
        // no more taps while it fades.
        panel.clear();
        // The player is made, registered and put in seat 0 before persist, so the saved settings
        // already hold it.
        final PlayerProfile player = new PlayerProfile();
        player.skinPath = picker.getSelectedSkinPath();
        player.name = userName;
        player.skin = game.skin;
        game.gameState.players.addProfile(player);
        // updateSeat receives null as its first argument and seat index 0.
        game.settings.updateSeat(null, 0, player);
        panel.setTouchable(Touchable.disabled);
        game.settings.newInstall = false;
        game.settings.version = 14;
        game.persist();
        panel.hideWithFade();
    }
}
