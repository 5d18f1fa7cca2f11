/*
 * An AI seat that subscribes to the game's listeners and records the time in stop(). compute
 * returns -1 when mask shares no bit with activeMask. If an offered card move targets this
 * player's own play pile, compute returns it at once. Otherwise it keeps the last composite move
 * offered, and returns it once more than 3000 ms have passed since stop(). Before that, it returns
 * the composite only when no active seat is human.
 */
package app.games;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.TimeUtils;

import ai.RandomAi;
import app.game.Lifecycle;

public final class TimedAiPlayer extends RandomAi implements Lifecycle {
    public long lastMillis;

    public TimedAiPlayer(SolitaireGame game, int player) {
        super(player, game, 1);
        game.addListener(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        lastMillis = TimeUtils.millis();
    }

    @Override
    public void dispose() {
        ((SolitaireGame)this.game).removeListener(this);
    }

    @Override
    public int compute(int budget) {
        SolitaireGame g = (SolitaireGame) this.game;

        int playableMask = g.activeMask;
        if ((mask & playableMask) == 0)
            return -1;

        g.updateMoves();
        IntArray allMoves = g.changed;
        int size = allMoves.size;

        int fallBack = -1;
        for (int i = 0; i < size; i++) {
            int action = allMoves.get(i);
            // A card move onto this player's own FIRST_CARDS pile (its forced play) is taken immediately.
            if (g.cardMoves.accepts(action) && g.cardMoves.getTarget(action) == SolitaireGame.FIRST_CARDS[shift])
                return action;
            // Later composite moves replace earlier ones, so the last one offered is kept.
            if (g.moveQueue.accepts(action)) fallBack = action;
        }

        // take the composite move once three seconds have passed since stop()
        if (fallBack != -1 && TimeUtils.millis() - lastMillis > 3000)
            return fallBack;

        // While any active seat is human, this returns -1, which holds the composite back until
        // the delay passes. With only AI seats active, fallBack is returned at once, even when it
        // is -1.
        for (int i = 0, n = g.setup.players.size; i < n; i++)
            if ((playableMask & 1 << i) != 0 && g.setup.player(i).isHuman())
                return -1;

        return fallBack;
    }
}
