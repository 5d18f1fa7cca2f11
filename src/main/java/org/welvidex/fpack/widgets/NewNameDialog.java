/*
 * Completes a profile-editing panel. On confirm it checks the typed name, fills a profile with the
 * chosen avatar path, name and two palette colours, hands it to the listener and hides. The
 * profile is the given one, or a new one added to the game state's players. On cancel it passes
 * null instead.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

import com.badlogic.gdx.assets.AssetManager;
import app.core4.PaddingLayout;
import app.core4.SoundManager;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.games2.PieceSetChooser;
import org.welvidex.bgl.ui.games.ClickAndKeyListener;

public final class NewNameDialog extends PagedPanel {
    public final AvatarSelectListener listener;
    public final TextField nameField;
    public final GameScreen screen;
    public final PlayerProfile profile;
    public final AvatarPicker avatarPicker;
    public final ColorPalette primaryPalette;
    public final ColorPalette secondaryPalette;

    public NewNameDialog(PaddingLayout layout,
                         AssetManager assets,
                         SoundManager soundManager,
                         I18NBundle bundle,
                         GameSettings settings,
                         Table mainActor,
                         Table optionalActor,
                         AvatarSelectListener listener,
                         TextField nameField, GameScreen screen, PlayerProfile profile, AvatarPicker avatarPicker, ColorPalette primaryPalette, ColorPalette secondaryPalette) {
        super(layout, assets, soundManager, bundle, settings, mainActor, optionalActor);
        this.listener = listener;
        this.nameField = nameField;
        this.screen = screen;
        this.profile = profile;
        this.avatarPicker = avatarPicker;
        this.primaryPalette = primaryPalette;
        this.secondaryPalette = secondaryPalette;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after the parent's cleanup and releases the draughts atlas through the screen's
        // asset manager.
        GameAssets.draughtsAtlas.unload(screen.assets);
    }

    @Override
    public void onDismiss(boolean ok) {
        // Cancel reports null to the listener, if one is set, and closes without touching the
        // profile.
        if (!ok) {
            if (listener != null) listener.onAvatarSelected(null);
            hide();
            return;
        }
        // The text is trimmed first, so surrounding spaces do not count: "  ab " has length 2 and
        // is rejected.
        String name = nameField.getText().trim();
        if (name.length() < 3) { //too small
            screen.sounds.playSystemClick();
            final PieceSetChooser dialog = new PieceSetChooser(screen.skin, screen.strings.get("invalid.name.title"), screen.skin.getDrawable("dark-gray"), screen.layout);
            PixelSnapLabel label = new PixelSnapLabel(screen.strings.get("invalid.name"), screen.skin);
            label.setAlignment(Align.center);
            ((Table) dialog.choices).add(label).colspan(2).pad(2.0f).row();
            Actor actor = WidgetFactory.createLocalizedIconWithCaption(screen.assets, screen.strings, "icon-ok", "ok");
            actor.addListener(new ClickAndKeyListener(14, this, dialog));
            ((Table) dialog.choices).add(actor).center().expand();
            // The panel stays open behind the message, so the user can correct the name.
            dialog.showOnStage(getStage());
            return;
        }

        PlayerProfile p = profile;
        // A null profile means a new player. The new profile gets the screen's skin and is added
        // to the players before the fields below are filled in.
        if (p == null) {
            p = new PlayerProfile();
            p.skin = screen.skin;
            screen.gameState.players.addProfile(p);
        }

        p.skinPath = avatarPicker.getSelectedSkinPath();
        p.name = name;
        // Each palette's selectedIndex indexes GameSetup.playerColors directly. Slot 0 takes the
        // primary colour and slot 1 the secondary.
        p.setColor(0, GameSetup.playerColors[primaryPalette.selectedIndex]);
        p.setColor(1, GameSetup.playerColors[secondaryPalette.selectedIndex]);

        // The listener receives the filled profile before the panel hides.
        if (listener != null) listener.onAvatarSelected(p);
        hide();
    }
}
