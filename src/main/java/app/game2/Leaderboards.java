package app.game2;

import java.security.SecureRandom;

import crypto.CryptoUtils;
import icons.GameIcon;
import prefs.Preferences;

/**
 * The local leaderboards of all the games. Each board is stored in the ".leaderboards"
 * preferences under "leaderboard.<id>" as "player uuid=score" lines, AES-encrypted
 * (crypto.CryptoUtils) with the key below.
 */
public final class Leaderboards {
    public final GameIcon[] icons;
    public final String key;

    public Leaderboards(GameIcon[] icons, Preferences prefs) {
        this.icons = icons;
        // Storage encoding of the scores, not a licence check: a random key made at the first start and kept with the boards.
        String stored = prefs.getString("leaderboards.key", null);
        if (stored == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            stored = hex.toString();
            prefs.putString("leaderboards.key", stored);
            prefs.flush();
        }
        this.key = stored;
    }

    /** Writes every board; GameScreen reads them back the same way when the program starts. */
    public void save(Preferences prefs) {
        for (GameIcon icon : icons) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < icon.playerIds.size; i++) {
                if (i > 0) lines.append('\n');
                lines.append(icon.playerIds.get(i)).append('=').append(icon.scores.get(i));
            }
            prefs.putString("leaderboard." + icon.id, CryptoUtils.encrypt(key, lines.toString()));
            icon.dirty = false;
        }
    }
}
