/*
 * Checks that Leaderboards saves each board encrypted under "leaderboard." plus the game id. A new
 * Leaderboards built on the same preferences must find the same key, so a board saved on one start
 * decrypts on the next.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.UUID;

import org.junit.Test;

import crypto.CryptoUtils;
import icons.GameIcon;
import prefs.Preferences;

public class LeaderboardsTest {

    @Test
    public void boardsAreStoredEncryptedUnderTheKeyKeptForTheNextStart() {
        Preferences prefs = new app.game.Preferences();
        GameIcon chess = new GameIcon("chess", "icon-chess", null);
        UUID player = UUID.randomUUID();
        chess.putScore(player, 120);
        Leaderboards leaderboards = new Leaderboards(new GameIcon[]{chess}, prefs);
        leaderboards.save(prefs);

        String stored = prefs.getString("leaderboard.chess", null);
        // The stored value must differ from the plain player=score text.
        assertNotEquals(player + "=120", stored);
        // A later start finds the same key and reads the board back.
        Leaderboards restarted = new Leaderboards(new GameIcon[]{new GameIcon("chess", "icon-chess", null)}, prefs);
        assertEquals(leaderboards.key, restarted.key);
        // Decrypting with the restarted key gives back the original player=score text.
        assertEquals(player + "=120", CryptoUtils.decrypt(restarted.key, stored));
    }
}
