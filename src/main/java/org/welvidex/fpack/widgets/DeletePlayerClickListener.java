/*
 * Handles the buttons of a delete-player dialog. Action 0 only plays a click and closes the
 * dialog; any other value deletes the player held in owner.source. Deletion strips that id from
 * each game's history and from each piece's parallel player and score lists, removes the profile
 * from the registry, then tells the avatar listener that nothing is selected and hides the item
 * panel.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.UUID;

import app.game2.GameScreen;
import catalog.Frame;
import app.state.GameCatalog;
import app.games2.PieceSetChooser;
import app.game.Game;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import icons.GameIcon;

public final class DeletePlayerClickListener extends ClickListener {
    public final PieceSetChooser dialog;
    public final MultiClickListener owner;
    public final int action;

    public DeletePlayerClickListener(MultiClickListener owner, PieceSetChooser showDialog, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = showDialog;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        switch (action) {
            case 0:
                ((GameScreen) owner.context).sounds.playSystemClick();
                dialog.hide();
                break;
            default:
                ((GameScreen) owner.context).sounds.playSystemClick();
                dialog.hide();
                // Make sure every history entry pointing to this profile is updated or removed
                Frame gameState = ((GameScreen) owner.context).gameState;
                UUID playerId = ((PlayerProfile) owner.source).id;
                // The guest profile is refused with an exception, which is thrown after the dialog
                // has already been hidden.
                if (PlayerRegistry.guestId.equals(playerId)) {
                    throw new GdxRuntimeException("Guest player may not be removed");
                }
                GameIcon gameIcon;
                GameCatalog game = gameState.catalog;
                // The game count is read once before the loop, so the catalog must not change
                // while the loop runs.
                for (int oi = 0, no = game.games.size; oi < no; oi++) {
                    Game participantSetup = (Game) game.games.get(oi);
                    if (participantSetup.history != null) {
                        // Remove the player from the ranking of past games
                        participantSetup.history.removePlayer(playerId);
                        participantSetup.history.prune(participantSetup.registry);
                    }
                    for (int ii = 0, ni = participantSetup.pieces.size; ii < ni; ii++) {
                        gameIcon = (GameIcon) participantSetup.pieces.get(ii);
                        final Array<UUID> playerRefs = gameIcon.playerIds;
                        // indexOf with false compares by equals. playerIds and scores are kept
                        // parallel, so the same index is dropped from both: with ids [a, b, c],
                        // deleting b removes index 1 from each.
                        int index = playerRefs.indexOf(playerId, false);
                        if (index != -1) {
                            playerRefs.removeIndex(index);
                            gameIcon.scores.removeIndex(index);
                            gameIcon.dirty = true;
                        }
                    }
                }
                PlayerRegistry registry = (PlayerRegistry) gameState.players;
                Array players = registry.profiles;
                // Only the first matching profile is removed; the break also stops the loop from
                // running past the array after it has shifted.
                for (int i = 0, n = players.size; i < n; i++) {
                    if (((PlayerProfile) players.get(i)).id.equals(playerId)) {
                        players.removeIndex(i);
                        break;
                    }
                }
                AvatarSelectListener target = (AvatarSelectListener) owner.target;
                // Passing null tells the listener that the current choice no longer exists.
                if (target != null) target.onAvatarSelected(null);
                ((PagedPanel) owner.items).hide();
                break;
        }
    }
}
