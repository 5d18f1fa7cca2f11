/*
 * Maps string keys to fixed player UUIDs and keeps the list of known profiles. The constructor
 * maps the guest and five numbered AI keys, plus several game-specific AI keys that only enter the
 * map. It then creates one guest profile and one AI profile per aiIds entry, taking each display
 * name from the bundle under the UUID's string form. Lookups scan the profiles in order, and
 * addProfile keeps at most one profile per id.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.UUID;

// Holds all players profile (ai and human)
public final class PlayerRegistry {
    public final ObjectMap<String, UUID> playerIds = new ObjectMap<>(); 
    public final Array<PlayerProfile> profiles = new Array<>(); 

    public PlayerRegistry(I18NBundle bundle) {
        playerIds.put("guest", PlayerRegistry.guestId);
        playerIds.put("ai.0", PlayerRegistry.aiIds[0]);
        playerIds.put("ai.1", PlayerRegistry.aiIds[1]);
        playerIds.put("ai.2", PlayerRegistry.aiIds[2]);
        playerIds.put("ai.3", PlayerRegistry.aiIds[3]);
        playerIds.put("ai.4", PlayerRegistry.aiIds[4]);

        playerIds.put("crapette.ai.johnson", UUID.fromString("e71fd4e3-2578-4c8d-b723-7ec405738103"));
        playerIds.put("air.hockey.ai.johnson", UUID.fromString("12f95af1-273d-4caf-910d-1791d7fb681f"));
        playerIds.put("animal.war.ai.mary", UUID.fromString("d08eb667-c762-4fb3-b7a1-93ffe0aa7007"));
        playerIds.put("snakes.n.ladders.ai.mary", UUID.fromString("2b6dbbd4-346f-4834-be40-15d9eddd5cdf"));
        playerIds.put("horses.ai.johnson", UUID.fromString("525e0caf-2570-4225-a04b-31c292778cd9"));

        PlayerProfile profile = new PlayerProfile(PlayerRegistry.guestId);
        profile.type = PlayerType.Guest;
        profile.name = bundle.get(PlayerRegistry.guestId.toString());
        this.addProfile(profile);

        for (int i = 0; i < PlayerRegistry.aiIds.length; i++) {
            profile = new PlayerProfile(PlayerRegistry.aiIds[i]);
            profile.type = PlayerType.Ai;
            // AI skins are numbered from 1, so the first AI uses skin/player-ai-1.
            profile.skinPath = "skin/player-ai-" + (i + 1);
            profile.name = bundle.get(PlayerRegistry.aiIds[i].toString());

            this.addProfile(profile);
        }
    }
    
    public final PlayerProfile findProfile(UUID id) {
        for (PlayerProfile p : profiles) {
            // Returns the first profile with that id, or null when none matches.
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public final void addProfile(PlayerProfile profile) {
        final UUID id = profile.id;
        // A duplicate id is logged and dropped, so the first profile added for an id wins.
        if (findProfile(id) != null) {
            Gdx.app.log("PlayerProfile", "Asked to log player '" + id + "' twice ignored.");
        }
        else {
            profiles.add(profile);
        }
    }

    /**
     * Built from fixed literals, so every run gets the same guest and AI ids.
     */
    public static final UUID guestId = UUID.fromString("d3f699d1-ec1b-445f-a59a-624fc65126f2");
    public static final UUID[] aiIds = new UUID[]{
        UUID.fromString("47ea00dc-3414-42b9-b703-27c0f1e6445a"),
        UUID.fromString("dfe50ad8-3bce-42c5-9161-640be4c3a899"),
        UUID.fromString("c51cc8f5-5000-4da8-96bc-d8d577973e77"),
        UUID.fromString("cd461689-4b65-4b35-9f4f-33e603b7a3e6"),
        UUID.fromString("8847f9ad-0baf-4886-982a-490e9f3a9e19"),
    };
}
