/*
 * Builds and shows the dialog for creating or editing a player profile. A null `player` means a
 * new profile: it gets a random localized first name, a random avatar, and hair and body colours
 * drawn from colours no avatar profile uses yet. An existing profile preloads its own name, avatar
 * and colours. The name field, avatar picker and both palettes are passed to `NewNameDialog` and
 * also placed on its named pages. The optional delete label is added only when editing with
 * `canDelete` set, and the dialog is shown only after all pages are filled.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import app.font.PixelSnapLabel;

/**
 * Builds the player-profile dialog: name field, avatar picker, two preferred
 * colour pickers and, for a deletable existing player, a "touch to delete" label.
 */
public abstract class PlayerFormBuilder {

    /**
     * Populates and shows the player-profile dialog.
     *
     * @param screen      the game screen providing assets and localisation
     * @param stage       the stage the dialog is shown on
     * @param player      existing profile to edit, or {@code null} for a new player
     * @param canDelete   whether the delete-player label should be added
     * @param layoutListener listener handed to the dialog and the delete label
     */
    public static void buildPlayerForm(GameScreen screen, com.badlogic.gdx.scenes.scene2d.Stage stage, final PlayerProfile player, boolean canDelete, final AvatarSelectListener layoutListener) {
        final Skin skin = screen.skin;
        final I18NBundle bundle = screen.strings;

        // --- Name field ---
        final Table form = new Table(skin);
        // New players get one of the localized keys "firstname.1" to "firstname.20".
        final String name = player == null ? bundle.get("firstname." + MathUtils.random(1, 20)) : player.name;
        final TextField nameField = new TextField(name, skin);
        nameField.setMaxLength(10);
        form.add(new PixelSnapLabel(bundle.get("name"), skin)).left().pad(5f);
        form.add(nameField).expandX().fill();

        // --- Avatar / animal picker ---
        final AvatarPicker iconChooser = new AvatarPicker(screen.sounds, screen.tracker, skin,
                48);
        // `MathUtils.random(int)` is inclusive, so the index stays within 0..optionCount-1.
        // Mapping: boy is 0, girl is 1, and animal i is i+1. An unmatched skin path leaves the
        // picker's default selection.
        if (player == null) {
            iconChooser.selectIndex(MathUtils.random(iconChooser.optionCount - 1));
        } else if ("skin/player-boy".equals(player.skinPath)) {
            iconChooser.selectIndex(0);
        } else if ("skin/player-girl".equals(player.skinPath)) {
            iconChooser.selectIndex(1);
        } else {
            for (int i = 0; i < iconChooser.optionCount; i++) {
                if (("skin/animals/" + i).equals(player.skinPath)) {
                    iconChooser.selectIndex(i + 1);
                    break;
                }
            }
        }

        // --- Colour palette pickers ---
        final Color[] playerColors = GameSetup.playerColors;
        // Starts from all player colours and removes every hair colour already used by an avatar
        // profile. If all are used, it falls back to the full list so that a random pick is still
        // possible.
        Array<Color> available = new Array<>(playerColors);
        for (PlayerProfile pp : screen.gameState.players.profiles) {
            if (pp.isAvatar()) {
                available.removeValue(pp.hairColor, false);
            }
        }
        if (available.size == 0) {
            available.addAll(playerColors, 0, playerColors.length);
        }

        // Loads the atlas synchronously so that the `get` below finds it in the asset manager.
        GameAssets.draughtsAtlas.loadBlocking(screen.assets);
        final TextureAtlas draughtsAtlas = (TextureAtlas) screen.assets.get(
                GameAssets.draughtsAtlas.fileName, GameAssets.draughtsAtlas.type);
        // The "draught-white" region becomes the swatch background shared by both palettes.
        final AtlasRegion cellNoCanvas = draughtsAtlas.findRegion("draught-white");
        final com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable caseBg =
                new com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable(new TextureAtlas.AtlasSprite(cellNoCanvas));

        ColorPalette hairPalette = new ColorPalette(skin, caseBg);
        if (player != null) {
            hairPalette.selectColor(player.hairColor);
        } else {
            // Removes the hair colour that was picked, looked up by the palette's selected index,
            // so the body colour is drawn from the rest. If that empties the pool, it is refilled
            // without the hair colour, so body and hair differ as long as the palette has at least
            // two colours.
            hairPalette.selectColor(available.random());
            available.removeValue(playerColors[hairPalette.selectedIndex], false);
            if (available.size == 0) {
                available.addAll(playerColors, 0, playerColors.length);
                available.removeValue(playerColors[hairPalette.selectedIndex], false);
            }
        }

        ColorPalette bodyPalette = new ColorPalette(skin, caseBg);
        if (player != null) {
            bodyPalette.selectColor(player.bodyColor);
        } else {
            bodyPalette.selectColor(available.random());
        }

        // --- Assemble the dialog sections ---

        final NewNameDialog dialog = new NewNameDialog(screen.layout, screen.assets, screen.sounds,
                bundle, screen.settings,
                WidgetFactory.createLocalizedIconWithCaption(screen.assets, bundle, "icon-ok", "ok"),
                WidgetFactory.createIconWithCaption(screen.assets, "icon-back", bundle.get("cancel")),
                layoutListener, nameField, screen, player, iconChooser, hairPalette, bodyPalette);
        // Each section goes into the dialog page named by its string key. The "choose.icon" pane
        // is added before its table is requested.
        dialog.getPageTable("enter.name")
              .add(form).expandX().fill();
        dialog.addPane("choose.icon", true);
        dialog.getPageTable("choose.icon")
              .add(iconChooser).expandX().fill();
        dialog.getPageTable("select.pref.color.1")
              .add(hairPalette).expandX().fill();
        dialog.getPageTable("select.pref.color.2")
              .add(bodyPalette).expandX().fill();

        // --- Optional delete-player footer ---
        if (player != null && canDelete) {
            final PixelSnapLabel delLabel = new PixelSnapLabel(
                    bundle.format("touch.to.delete.player", player.name), skin);
            // The delete label is built before the listeners that need it, and it is handed to the
            // name field's listener together with the profile.
            nameField.addListener(new DeletePlayerListener(nameField, player, delLabel,
                    screen));
            delLabel.setAlignment(Align.center);
            delLabel.addListener(new MultiClickListener(
                    screen, player, layoutListener, dialog, stage, 0));
            dialog.getPageTable("delete.player")
                  .add(delLabel).expandX().fill();
        }

        // Dialog-level listener bound to the name field
        dialog.addListener(new FocusTouchListener(nameField, 0));
        // Shown last, after every page and listener is in place.
        dialog.showOnStage(stage);
    }
}
