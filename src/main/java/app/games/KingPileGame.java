/*
 * Declares the king.pile game with its numeric settings and adds one GameIcon piece, built from
 * lb.kingpile, icon-kingpile and a number drawn by Random2.between.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import icons.GameIcon;
import util.Random2;

/** Déclaration du jeu <em>king.pile</em>. */
public final class KingPileGame extends Game {

    public final GameIcon info;

    public KingPileGame(PlayerRegistry c) {
        super(c, "king.pile", 14, 3, 4, 7, 0xF, 0, 1);
        info = new GameIcon("lb.kingpile", "icon-kingpile", Random2.between(0, Integer.MAX_VALUE));

        addPiece(info);
    }

}
