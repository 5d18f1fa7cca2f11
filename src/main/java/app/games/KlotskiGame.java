/*
 * Registers the klotski game with nine leaderboard icons with ids lb.klotski.0 to lb.klotski.8 and
 * a board.type constraint over the same 0..8 range. findLeaderboard scans the pieces linearly for
 * the matching id and returns null when none matches.
 */
package app.games;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.Iterator;
import java.util.Objects;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class KlotskiGame extends Game {
    public KlotskiGame(PlayerRegistry players, I18NBundle local) {
        super(players, "klotski", 20, 0, 5, 4, 30, 0, 1);
        for (int i = 0; i < 9; i++) {
            addPiece(new GameIcon("lb.klotski." + i, "icon-klotski", new Random2(1, -2147483647, Integer.MAX_VALUE)));
        }
        addValuesConstraint("board.type", 0, 1, 2, 3, 4, 5, 6, 7, 8);
    }
    
    public final GameIcon findLeaderboard(int i) {
        Iterable iterable = this.pieces;
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (Objects.equals(((GameIcon) next).id, "lb.klotski." + i)) {
                return (GameIcon) next;
            }
        }
        return null;
    }
}
