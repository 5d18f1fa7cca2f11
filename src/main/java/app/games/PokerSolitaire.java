/*
 * Registers the poker solitaire mode with four GameIcon pieces, one for each combination of
 * American and shuffle play. It also adds two flag constraints, american.scoring set to false and
 * shuffle set to true.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

public final class PokerSolitaire extends Game {
    /**
     * Each icon receives a random number between 1 and Integer.MAX_VALUE when a PokerSolitaire
     * object is built, so separate instances hold different numbers.
     */
    public final GameIcon pokerInfo = new GameIcon("lb.poker", "icon-poker-solitaire", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon americanPokerInfo = new GameIcon("lb.poker.american", "icon-poker-solitaire", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon shufflePokerInfo = new GameIcon("lb.poker.shuffle", "icon-poker-solitaire", Random2.between(1, Integer.MAX_VALUE));
    public final GameIcon shuffleAmericanPokerInfo = new GameIcon("lb.poker.shuffle.american", "icon-poker-solitaire", Random2.between(1, Integer.MAX_VALUE));

    public PokerSolitaire(PlayerRegistry players) {
        super(players, "poker.solitaire", 12, 3, 3, 7, 5, 0, 1);
        addPiece(pokerInfo);
        addPiece(shufflePokerInfo);
        addPiece(americanPokerInfo);
        addPiece(shuffleAmericanPokerInfo);
        addFlagConstraint("american.scoring", false);
        addFlagConstraint("shuffle", true);
    }
}
