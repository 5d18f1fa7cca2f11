/*
 * Registers the spider game with three leaderboards, stored in suitLeaderboards in the order one,
 * two and four suits, each also added as a piece. It adds an n.suits constraint of 1..3 and a deal
 * range constraint of 1..1000000, starting at a random deal in that range.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import icons.GameIcon;
import util.Random2;

public final class SpiderGame4 extends Game {
    public final GameIcon[] suitLeaderboards = new GameIcon[3];
    
    public SpiderGame4(PlayerRegistry players) {
        super(players, "spider", 52, 3, 3, 7, 10, 0, 1);
        for (int input = 0; input < 3; input++) {
          suitLeaderboards[input] = new GameIcon(new String[]{"lb.spider.one.suit", "lb.spider.two.suits", "lb.spider.four.suits"}[input], "icon-spider", Random2.between(1, Integer.MAX_VALUE));
          addPiece(suitLeaderboards[input]);
        }
        addValuesConstraint("n.suits", 1, 2, 3);
        final int nextInt = MathUtils.random(1, 1000000);
        final RangeConstraint rangeConstraint = new RangeConstraint(1, 1000000, "deal", nextInt);
        constraints.add(rangeConstraint);
        rangeConstraint.check(ensureState());
    }
}
