package app.games;

import ai.Ai;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import engine.GameDefinition;
import engine.GameLogic;
import engine.Player;
import engine.PlayerKind;
import engine.Players;
import services.Leaderboard;
import util.Ranges;

import java.util.UUID;

public final class CrapetteNordiqueGame extends GameDefinition {
    /**
     * Only scores of 1 or more are accepted.
     */
    public final Leaderboard leaderboard = new Leaderboard("lb.crapette.nordique", "icon-crapette-nordique",
            Ranges.of(1, Integer.MAX_VALUE));

    public CrapetteNordiqueGame(Players players, I18NBundle bundle) {
        super(players, "crapette.nordique", 52, 3, 3, 5, 15, 0, 2, 3, 4, 5, 6);
        // A fixed id lets the default AI player be found again rather than created twice. Its
        // display name is looked up in the bundle under this id.
        UUID id = UUID.fromString("e71fd4e3-2578-4c8d-b723-7ec405738103");
        Player player = players.find(id);
        if (player == null) {
            player = new Player(id);
            player.kind = PlayerKind.Ai;
            player.skin = "skin/player-ai-3";
            player.name = bundle.get(id.toString());
            players.add(player);
        }
        addDefaultPlayer(player);
        addLeaderboard(leaderboard);
    }

    @Override
    public final Ai createAi(int aiId, GameLogic logic, int player) {
        // Only Ai id 0 exists.
        if (aiId != 0) {
            throw new GdxRuntimeException("Invalid Ai Id requested");
        }
        return new CrapetteNordiqueAi((CrapetteNordiqueLogic) logic, player);
    }
}
