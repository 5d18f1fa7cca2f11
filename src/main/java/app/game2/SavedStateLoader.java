/*
 * Restores saved players, game option values and game histories in one pass of getProgress.
 * Players come from the saveKey node into the library's PlayerRegistry; each game then reads
 * options from node saveKey + "." + name and history from that name plus ".history". Tagged option
 * strings are parsed into the game's state map, and loadHistory rebuilds packed history bytes,
 * falling back to an empty history on error.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import java.util.Map;
import java.util.UUID;

import app.boot.NamedTask;
import app.core4.PreferencesStore;
import app.game.Game;
import app.game.GameHistory;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.PlayerType;
import catalog.Frame;
import prefs.Preferences;

/**
 * Loading task that reads back what GameScreen.persist writes under the save key: the players (avatars), each game's
 * option values ("name.prefs.key", typed by their first letter) and each game's history. It runs before the app
 * context is built, so the registry already holds the players when the settings' seats and the autosave name them.
 */
public final class SavedStateLoader extends NamedTask {
    public final Frame library;
    public final PreferencesStore store;
    public final String saveKey;

    public SavedStateLoader(Frame library, PreferencesStore store, String saveKey, String name, float totalProgress) {
        super(name, totalProgress);
        this.library = library;
        this.store = store;
        this.saveKey = saveKey;
    }

    @Override
    public final float getProgress() {
        // All the loading happens in this one call, which then returns 1f.
        Preferences prefs = store.getPreferences(saveKey);
        PlayerRegistry registry = (PlayerRegistry) library.players;
        // Ids joined with ';', each with its name, online flag, icon, type and two colours under "player.<id>."
        for (String id : prefs.getStringOrEmpty("players").split(";")) {
            // Splitting an empty "players" value yields one empty id, so this skip leaves the
            // registry unchanged.
            if (id.isEmpty()) continue;
            String prefix = "player." + id + ".";
            PlayerProfile profile = new PlayerProfile(UUID.fromString(id));
            // Each field keeps the new profile's own value when its key is missing; colour
            // defaults go through toString and back through Color.valueOf.
            profile.name = prefs.getString(prefix + "name", profile.name);
            profile.dirty = prefs.getBoolean(prefix + "online", profile.dirty);
            profile.skinPath = prefs.getString(prefix + "icon", profile.skinPath);
            profile.type = PlayerType.valueOf(prefs.getString(prefix + "type", profile.type.name()));
            profile.hairColor = Color.valueOf(prefs.getString(prefix + "pref.color.1", profile.hairColor.toString()));
            profile.bodyColor = Color.valueOf(prefs.getString(prefix + "pref.color.2", profile.bodyColor.toString()));
            registry.addProfile(profile);
        }
        for (Game game : library.catalog.games) {
            Preferences options = store.getPreferences(saveKey + "." + game.name);
            String prefix = game.name + ".prefs.";
            for (Map.Entry<String, ?> entry : ((Map<String, ?>) options.get()).entrySet()) {
                // Only this game's non-empty string entries are read; the empty check keeps
                // charAt(0) below from throwing.
                if (!entry.getKey().startsWith(prefix) || !(entry.getValue() instanceof String) || ((String) entry.getValue()).isEmpty()) continue;
                String value = (String) entry.getValue(), key = entry.getKey().substring(prefix.length());
                // The first letter picks the type: "I42" gives Integer 42, "Btrue" gives true, and
                // any other letter keeps the rest as text, so "xabc" gives "abc". A bad number
                // throws out of getProgress.
                Object typed = switch (value.charAt(0)) {
                    case 'L' -> Long.valueOf(value.substring(1));
                    case 'I' -> Integer.valueOf(value.substring(1));
                    case 'F' -> Float.valueOf(value.substring(1));
                    case 'B' -> Boolean.valueOf(value.substring(1));
                    default -> value.substring(1);
                };
                game.ensureState().values.put(key, typed);
            }
            loadHistory(game.history, store.getPreferences(saveKey + "." + game.name + ".history"));
        }
        return 1f;
    }

    /** The player ids one a line, then the records as persist writes them: "time;[count;]seat;seat..." in base 36. */
    public static void loadHistory(GameHistory history, Preferences prefs) {
        // Without a "history" entry the given history is left as it was.
        if (!prefs.contains("history")) return;
        try {
            String[] ids = prefs.getStringOrEmpty("players").split("\n");
            // An empty "players" string gives zero ids; the text "null" stands for an empty seat.
            UUID[] playerIds = new UUID[ids[0].isEmpty() ? 0 : ids.length];
            for (int i = 0; i < playerIds.length; i++) {
                playerIds[i] = ids[i].equals("null") ? null : UUID.fromString(ids[i]);
            }
            history.playerIds = playerIds;
            history.data.size = 0;
            Object raw = prefs.get().get("history");
            // A byte array is copied as is; any other value is cast to String, and a failed cast
            // lands in the catch.
            if (raw instanceof byte[]) {
                for (byte b : (byte[]) raw) history.data.append(b);
            } else {
                for (String record : ((String) raw).split("\n")) {
                    if (record.isEmpty()) continue;
                    String[] values = record.split(";");
                    // The time becomes two bytes, high first, keeping only its low 16 bits: "1z"
                    // is 71, giving bytes 0 and 71; each later field becomes one byte.
                    int time = Integer.parseInt(values[0], 36);
                    history.data.append((byte) (time >> 8));
                    history.data.append((byte) time);
                    for (int i = 1; i < values.length; i++) {
                        history.data.append((byte) Integer.parseInt(values[i], 36));
                    }
                }
            }
            history.modified = false;
        } catch (Exception e) {
            // On any failure the history is emptied and marked modified.
            Gdx.app.error("GameHistory", "Game History load failed '" + history.game.name + "'", e);
            history.data.size = 0;
            history.playerIds = new UUID[0];
            history.modified = true;
        }
    }
}
