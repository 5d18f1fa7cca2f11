/*
 * Plugs CrapetteGame3 into the SearchEngine: the engine gets the live logic plus a second game
 * built from a random-player state, hashes positions by pile sizes, scores them from the value
 * module, and names moves through the slot binder after a refresh.
 */
package app.games;

import com.badlogic.gdx.math.MathUtils;
import app.game.SyncState;
import search.core.SearchEngine;
import search.core.SearchResult;
import search.core.SearchableGame;

/**
 Réalise une IA pour la logique de {@link CrapetteGame3}.
 */
public final class YahtzeeModel extends SearchEngine {

    public YahtzeeModel(CrapetteGame3 logic,
            int player, int depth, int timeLimit) {
        super(logic, new CrapetteGame3(logic.spec.mode
                .createStateWithRandomPlayers(logic.spec.mode.values[0])),
                player, depth, timeLimit);
        searcher.initTable();
    }

    @Override
    public final long getHashKey() {
        long state = 0;

        // Packs the sizes of slots 0 to 12, each masked to five bits, at bit offset 5*i; slot 2
        // holding 3 pawns adds 3 << 10.
        for (int i = 0; i < 13; ++i) {
            state |= (long) (((CrapetteGame3) generator).firstLayer.slotSize(i) & 0x1F) << 5 * i;
        }

        return state;
    }

    @Override
    public final void storeResult(SearchableGame model, SearchResult node) {
        CrapetteGame3 game = (CrapetteGame3) generator;
        // sign is 1 only when activeMask is 2, which negates the result; the jitter of 0 to 16
        // stays below 1024, so a score difference of 3 becomes 3072 to 3088.
        int sign = game.activeMask - 1;
        int score = game.getValueModule().getValue(0) - game.getValueModule().getValue(1),
                check = (score << 10) + MathUtils.random(16);
        node.score = sign == 1 ? -check : check;
    }

    @Override
    public final String formatMove(SyncState logic, int move) {
        ((CrapetteGame3) logic).refresh();
        return ((CrapetteGame3) logic).slotBinder.describeAt(move);
    }

}
