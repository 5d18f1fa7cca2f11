package app.state;

import com.badlogic.gdx.utils.Array;

import app.game.Game;

/**
 * The game definitions of the catalog, in the order of BaseGame.gameNames; items is the same list.
 */
public final class GameCatalog {
    public final Array<Game> games;
    public final Array<Game> items;

    public GameCatalog(Array<Game> games) {
        this.games = games;
        this.items = games;
    }
}
