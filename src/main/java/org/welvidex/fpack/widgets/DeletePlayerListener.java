/*
 * Rebuilds the delete confirmation message each time the name field changes, filling the localized
 * "touch.to.delete.player" text with the name.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.game2.GameScreen;
import app.game.PlayerProfile;
import app.font.PixelSnapLabel;

/** Updates the delete message when the name text changes */
public final class DeletePlayerListener extends ChangeListener {
    public final TextField nameField;
    public final PlayerProfile player;
    public final Label messageLabel;
    public final GameScreen game;

    public DeletePlayerListener(TextField deleteName, PlayerProfile player, PixelSnapLabel deleteMessage, GameScreen game) {
        this.nameField = deleteName;
        this.player = player;
        this.messageLabel = deleteMessage;
        this.game = game;
    }

    @Override
    public final void changed(ChangeEvent event, Actor actor) {
        String name = nameField.getText().trim();
        // Trimmed input shorter than three characters falls back to the stored profile name, so
        // typing "ab" still shows the existing name.
        if (name.length() < 3) {
            name = player.name;
        }
        String text = game.strings.format("touch.to.delete.player", name);
        messageLabel.setText(text);
    }
}
