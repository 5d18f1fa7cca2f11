package app.games;

import ai.BitMaskBase;
import ai.Computation;
import ai.SearchAi;
import app.game.Game;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.SyncState;
import com.badlogic.gdx.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.IntArray;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/** Builds definitions and their setups the way the menu does, without Android. */
final class GameTestSupport {
    private GameTestSupport() {
    }

    static PlayerRegistry registry() {
        return new PlayerRegistry(bundle());
    }

    /** An empty string bundle: missing keys read as "???key???". */
    static I18NBundle bundle() {
        if (Gdx.app == null) {
            // Logging only: the games log through Gdx.app, which no backend sets in a plain test.
            Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                    new Class<?>[]{Application.class}, (proxy, method, args) -> null);
        }
        try {
            File dir = Files.createTempDirectory("bundle").toFile();
            Files.writeString(new File(dir, "strings.properties").toPath(), "");
            I18NBundle.setExceptionOnMissingKey(false);
            return I18NBundle.createBundle(new FileHandle(new File(dir, "strings")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Gdx.files for the classpath resources the games read (mahjong layouts). */
    static void classpathFiles() {
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(com.badlogic.gdx.Files.class.getClassLoader(),
                new Class<?>[]{com.badlogic.gdx.Files.class}, (proxy, method, args) -> method.getName().equals("classpath")
                        ? new FileHandle((String) args[0], com.badlogic.gdx.Files.FileType.Classpath) {
                        } : null);
    }

    /** The definition as the program builds it for this game id (BaseGame.createDefinition). */
    static Game definition(String name, PlayerRegistry registry) {
        return app.game2.BaseGame.createDefinition(name, registry, bundle());
    }

    /** Human guests in every seat, options at their defaults. */
    static GameSetup humans(Game def, int seats) {
        return def.createStateWithRandomPlayers(seats);
    }

    /** A guest in seat 0 and the definition's computer players in the other seats. */
    static GameSetup againstAi(Game def, PlayerRegistry registry, int seats) {
        Array<PlayerProfile> players = new Array<>();
        players.add(registry.findProfile(PlayerRegistry.guestId));
        for (int i = 1; i < seats; i++) players.add(def.players.get((i - 1) % def.players.size));
        return def.createStateWithPlayers(players);
    }

    /** Computer players in every seat. */
    static GameSetup allAi(Game def, int seats) {
        Array<PlayerProfile> players = new Array<>();
        for (int i = 0; i < seats; i++) players.add(def.players.get(i % def.players.size));
        return def.createStateWithPlayers(players);
    }

    /** A move that is not in the open moves. */
    static int illegalMove(SyncState game) {
        IntArray moves = game.getChanged();
        int m = 0;
        while (moves.contains(m)) m++;
        return m;
    }

    /** A fresh game lists moves, refuses an unlisted one, and the first listed move changes its state. */
    static void listedMoveChangesState(SyncState game) {
        if (game.hasStage() || game.getChanged().size == 0) throw new AssertionError("no move listed");
        if (game.hasChanged(illegalMove(game))) throw new AssertionError("an unlisted move is accepted");
        int[] before = game.save(null);
        game.applyMove(game.getChanged().first());
        if (java.util.Arrays.equals(before, game.save(null))) throw new AssertionError("the move changed nothing");
    }

    /** Plays random listed moves until the game ends, no move is listed or max moves were played. */
    static void playRandomly(SyncState game, int max) {
        for (int i = 0; i < max && !game.hasStage() && game.hasChanges(); i++) {
            game.applyMove(game.getChanged().random());
        }
    }

    /**
     * Lets the definition's computer players (profile index profile) play every seat, checking that
     * each chosen move is listed, until the game ends or max moves were played.
     */
    static void playAi(Game def, SyncState game, int profile, int max) {
        BitMaskBase[] ais = new BitMaskBase[game.spec.seats.size];
        for (int s = 0; s < ais.length; s++) ais[s] = def.createAiAction(profile, game, s);
        for (int i = 0; i < max && !game.hasStage(); i++) {
            // Where several seats play at once, the first active seat whose player has a move plays it.
            int move = -1;
            for (int active = game.getActiveMask(); move == -1 && active != 0; active &= active - 1) {
                int seat = Integer.numberOfTrailingZeros(active);
                if (ais[seat] instanceof Computation) {
                    move = ((Computation) ais[seat]).compute(5000000);
                } else {
                    SearchAi search = (SearchAi) ais[seat];
                    search.reset();
                    move = search.findBestMove();
                }
            }
            if (!game.hasChanged(move)) throw new AssertionError("AI chose an unlisted move " + move);
            game.applyMove(move);
        }
    }
}
