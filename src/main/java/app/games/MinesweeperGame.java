/*
 * Sets up the minesweeper game with three GameIcon pieces, one per difficulty, each given a number
 * from Random2.range(1000, Integer.MAX_VALUE). It then registers width, height and mine-count
 * range constraints and a fast.start flag.
 */
package app.games;

import app.game.Game;
import app.game.PlayerRegistry;
import app.game.RangeConstraint;
import icons.GameIcon;
import util.Random2;

public final class MinesweeperGame extends Game {
    public final GameIcon beginnerScores;
    public final GameIcon intermediateScores;
    public final GameIcon expertScores;

    public MinesweeperGame(final PlayerRegistry registry) {
        super(registry, "minesweeper", 6, 3, 4, 7, 15, 0, 1);

        beginnerScores = new GameIcon("lb.minesweeper.beginer", "icon-minesweeper", Random2.range(1000, Integer.MAX_VALUE));
        intermediateScores = new GameIcon("lb.minesweeper.intermediate", "icon-minesweeper", Random2.range(1000, Integer.MAX_VALUE));
        expertScores = new GameIcon("lb.minesweeper.expert", "icon-minesweeper", Random2.range(1000, Integer.MAX_VALUE));
        this.addPiece(beginnerScores);
        this.addPiece(intermediateScores);
        this.addPiece(expertScores);
        // rc is reused for each range. Each one is added to constraints and then checked at once
        // against the state from ensureState(), so each check covers only the constraint just
        // created.
        RangeConstraint rc;
        rc = new RangeConstraint(8, 32, "width", 8);
        constraints.add(rc);
        rc.check(ensureState());
        rc = new RangeConstraint(8, 32, "height", 8);
        constraints.add(rc);
        rc.check(ensureState());
        rc = new RangeConstraint(10, 99, "n.mines", 10);
        constraints.add(rc);
        rc.check(ensureState());
        addFlagConstraint("fast.start", true);
    }
}
