package catalog;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;

import app.game.Game;
import app.game.PlayerRegistry;
import app.state.GameCatalog;

/**
 * The catalog: one definition per game id, the player profiles and the texts of the game names.
 */
public final class Frame {
    public final GameCatalog catalog;
    public final PlayerRegistry players;
    public final I18NBundle bundle;

    public Frame(PlayerRegistry players, Array<Game> games, I18NBundle bundle) {
        this.catalog = new GameCatalog(games);
        this.players = players;
        this.bundle = bundle;
    }

    /** The definition of the game with this id, or null. */
    public final Game get(String id) {
        for (Game game : catalog.games) {
            if (game.name.equals(id)) return game;
        }
        return null;
    }
}
