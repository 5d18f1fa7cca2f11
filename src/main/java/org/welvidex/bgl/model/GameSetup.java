/*
 * Describes one configured match of a Game: the player in each seat, each seat's color and angle
 * around a square table, and option values. Seat angles run from 0 to 360, and each quarter turn
 * maps to a side (south, east, north, west). Side counts, a seat's order along its side and a
 * point on a unit square are derived from those angles, and normalizePositions turns the points
 * back into evenly spaced angles. The players array is per seat, while profiles is rebuilt from it
 * with repeated objects removed, so per-seat masks and per-profile counts can differ. saveToString
 * writes the game id, player ids, positions, colors and options as JSON; load reads that form
 * back, runs the game's option initializers before the stored options, and finally hands the setup
 * to the game's applySetup.
 */
package org.welvidex.bgl.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.StringWriter;
import java.util.Map;
import java.util.UUID;

import unnamed.Errors;
import unnamed.Game;
import unnamed.GameLibrary;
import unnamed.GameOptions;
import unnamed.Logs;
import unnamed.OptionInitializer;
import unnamed.ProfileLookup;
import unnamed.Strings;

public class GameSetup<V extends Game> {

    private static final String TAG = "GameSetup";

    /**
     * Cycled by seat index in getDefaultSeatColor, so seats past the sixteenth reuse colors from
     * the start.
     */
    public final static Color[] defaultSeatColors = {Color.F, Color.m, Color.t, Color.y, Color.K, Color.e, Color.q, Color.B,
                    Color.i, Color.o, Color.I, Color.E, Color.s, Color.C, Color.J, Color.w};

    /**
     * Used instead of the cycled colors when a game allows only a single player count, and that
     * count is one.
     */
    private static final Color defaultSingleColors = new Color(0.9098039f, 0.74509805f, 0.1254902f, 1f);

    /**
     * Angle in degrees per seat, indexed like players and seatColors; getSide turns each quarter
     * turn into a side.
     */
    private final FloatArray positions;
    private final Array<PlayerProfile> players;
    /**
     * players with repeated object references removed, keeping first occurrences; resetProfileList
     * rebuilds it whenever a seat changes.
     */
    private final Array<PlayerProfile> profiles;
    private final Array<Color> seatColors;
    private final InMemoryPreferences options;
    private final boolean race;

    /**
     * Side codes returned by getSide; they also index sideNames.
     */
    public static final int SOUTH = 0;
    public static final int EAST = 1;
    public static final int NORTH = 2;
    public static final int WEST = 3;
    public static final String[] sideNames = new String[]{"South", "East", "North", "West"};
    public final V game;

    /** Returns a default color for a seat, depending on the game mode. */
    public static <W extends Game> Color getDefaultSeatColor(final W game, final int seat) {
        // Modes 1 and 2 fix colors for seats 0 and 1 in opposite order. Any other seat falls
        // through to the default rules, so in mode 1 seat 2 gets defaultSeatColors[2] unless the
        // game is single-player only.
        switch (game.mode) {
            case 1: {
                if (seat == 0) return Color.i;
                if (seat == 1) return Color.e;
                // fall through
            }
            case 2:
                if (seat == 0) return Color.e;
                if (seat == 1) return Color.i;
                // fall through
            default: {
                // A game whose only allowed count is one gets the single color; otherwise colors
                // cycle, so seat 17 maps to index 1 of the sixteen.
                if (game.allowedCounts.length == 1 && game.allowedCounts[0] == 1)
                    return defaultSingleColors;
                else
                    return defaultSeatColors[seat % defaultSeatColors.length];
            }
        }
    }

    /** Loads a serialized setup, resolving its players with the given lookup. */
    public static <V extends Game> GameSetup<V> load(final String serial, final V game, final ProfileLookup lookup) {
        final Json json = new Json();
        final JsonValue jv = new JsonReader().parse(serial);
        final String gameName = jv.getString("game");

        // A serial made for a different game is rejected with an error log and a null result.
        if (gameName.equals(game.id)) {

            final JsonValue playersJV = jv.get("players");
            final Array<PlayerProfile> pps = new Array<PlayerProfile>(playersJV.size);

            // resolve each player profile, giving up if one is missing
            for (JsonValue ppid = playersJV.child; ppid != null; ) {
            	// Any failure inside aborts the whole load with null after printing the trace.
            	// This includes an odd entry count, which leaves no second string, and text that
            	// is not a UUID.
            	try {       
                final UUID rootId, id;
                if (lookup.aliases.containsKey(ppid.asString()))
                    rootId = lookup.aliases.get(ppid.asString());
                else
                    rootId = UUID.fromString(ppid.asString());

                // The first string of a pair is taken as the root id; this second one is the id
                // used for the profile lookup.
                final JsonValue ppid2 = ppid.next;
                if (lookup.aliases.containsKey(ppid2.asString()))
                    id = lookup.aliases.get(ppid2.asString());
                else
                    id = UUID.fromString(ppid2.asString());

                ppid = ppid2.next;

                PlayerProfile pp = lookup.findProfile(id);
                if (pp == null) return null;
                // When the two ids differ, the found profile is wrapped with the root id; when
                // they match, it is used as is.
                if (!rootId.equals(id)) {
                    pp = new PlayerProfile(rootId, pp);
                }
                pps.add(pp);
            	} catch (Exception e) { e.printStackTrace(); return null; }
            }


            // The constructor supplies default colors, evenly spread angles and empty options,
            // which the stored values below override.
            final GameSetup<V> setup = new GameSetup<V>(game, pps);
            // Initializers run before the stored options, so saved values replace the defaults
            // rather than the reverse.
            for (OptionInitializer optionInitializer : game.optionInitializers) {
                optionInitializer.init(setup.getOptions());
            }

            JsonValue optionsJV = jv.get("options");
            // Options absent from the serial keep their initializer defaults.
            if (optionsJV != null)
                for (JsonValue optionJV = optionsJV.child; optionJV != null; optionJV = optionJV.next)
                	setup.options.put(optionJV.name, json.readValue(null, optionJV));

            // Angles are written straight into the backing array in seat order. When the key is
            // absent, the constructor's spread stays; saveToString leaves this key out when every
            // angle is zero.
            JsonValue positionsJV = jv.get("positions");
            if (positionsJV != null) {
                int i = 0;
                for (JsonValue pos = positionsJV.child; pos != null; pos = pos.next)
                    setup.positions.items[i++] = pos.asFloat();
            }

            // Colors are matched to seats by order through setColor, which replaces existing
            // entries.
            JsonValue colorsJV = jv.get("colors");
            if (colorsJV != null) {
                int i = 0;
                for (JsonValue color = colorsJV.child; color != null; color = color.next)
                    setup.setColor(i++, Color.m(color.asString()));
            }

            // The game receives the setup only after players, options, positions and colors are
            // all in place.
            game.applySetup(setup);
            return setup;
        }
        Logs.logger.error(TAG, Strings.concat("Invalid asked to load '",gameName,"' in a '",game.id,"'"));
        return null;
    }

    public static GameSetup newSetup(Game game, Array<PlayerProfile> players) {
        return new GameSetup(game, players);
    }

    public GameSetup(V game, Array<PlayerProfile> players) {
        this(game, players, false);
    }

    public GameSetup(V game, Array<PlayerProfile> players, boolean raceMode) {
        this.game = game;
        this.race = raceMode;

        // add the players
        this.players = new Array<PlayerProfile>(players);

        // add the colors
        this.seatColors = new Array<Color>(players.size);
        // One default color per seat, chosen by seat index and game mode.
        for (int i = 0; i < players.size; ++i) {
            seatColors.add(getDefaultSeatColor(game, i));
        }

        // add a copy of players as a base for profiles
        this.profiles = new Array<PlayerProfile>(players);
        // resetProfileList clears and refills profiles from players, dropping repeated objects.
        resetProfileList();

        // add the positions
        this.positions = new FloatArray(players.size);
        // Seeds the angles 0, 1, 2 and so on. All are below 90, so every seat starts on SOUTH in
        // seat order for normalizePositions to spread. With two players they land at 1/3 and 2/3
        // along the south edge and become 30 and 60 degrees.
        for (int i = 0; i < players.size; ++i)
            positions.add(i);

        // turn the initial positions into normalized angles
        normalizePositions();

        this.options = new InMemoryPreferences();
    }

    /** Copy constructor */
    public GameSetup(GameSetup<V> setup) {
        // The arrays and the option map are new, so editing the copy's seats or options leaves the
        // source untouched. The profile and color objects inside are still shared.
        game = setup.game;
        players = new Array<PlayerProfile>(setup.players);
        profiles = new Array<PlayerProfile>(setup.profiles);
        seatColors = new Array<Color>(setup.seatColors);
        positions = new FloatArray(setup.positions);
        race = setup.race;
        options = new InMemoryPreferences();
        options.put(setup.options.getMap());
    }

    @Override
    public GameSetup<V> clone() {
        return new GameSetup<V>(this);
    }

    public GameOptions getOptions() {
        return options;
    }

    public boolean hasLocalHumanPlayer() {
        // One bit per seat, so three players give the mask 0b111.
        return hasLocalHumanPlayer((1 << getNPlayers()) - 1);
    }

    public boolean hasLocalHumanPlayer(final int mask) {
        int remain = mask;
        while (remain != 0) {
            // Visits set bits from the lowest; the xor clears the bit just handled, and the loop
            // ends when none remain. A seat counts as local human when it is neither AI nor
            // online.
            final int i = Long.numberOfTrailingZeros(remain);
            final PlayerProfile profile = getPlayer(i);
            if (!profile.isAI() && !profile.isOnline()) return true;
            remain ^= 1L << i;
        }
        return false;
    }

    public boolean hasNamedPlayers() {
        // A player counts as named when it is not a guest.
        for (int i = 0, n = players.size; i < n; i++)
            if (!players.get(i).isGuest()) return true;
        return false;
    }

    /**
     * Whether whole player set include at least one online player
     */
    public boolean hasOnlinePlayers() {
        for (int i = 0, n = players.size; i < n; i++)
            if (players.get(i).isOnline()) return true;
        return false;
    }

    /**
     * Whether the given player mask includes at least one online player
     */
    public boolean hasOnlinePlayer(int mask) {
        // Same lowest-bit walk as hasLocalHumanPlayer.
        while (mask != 0) {
            final int i = Long.numberOfTrailingZeros(mask);
            if (getPlayer(i).isOnline()) return true;
            mask ^= 1L << i;
        }
        return false;
    }

    public boolean isSingleLocalHumanPlayer() {
        // Counted over profiles, so one profile in several seats counts once.
        return getNLocalHumanPlayers() == 1;
    }

    public int getNPlayers() {
        return players.size;
    }

    /**
     * Players who share a name get a suffix in seat order, so two seats named Bob give Bob 1 and
     * Bob 2; a unique name is returned unchanged.
     */
    public String getPlayerName(int i) {
        String name = players.get(i).getName();
        int nsame = 0;
        int position = 0;
        for (int j = 0, n = players.size; j < n; j++) {
            String name2 = players.get(j).getName();
            // The null-aware comparison groups seats without names together.
            if (name == null ? name2 == null : name.equals(name2)) {
                if (j == i) position = nsame;
                nsame++;
            }
        }
        if (nsame > 1) name += " " + (1 + position);
        return name;
    }

    public void setPlayer(int index, PlayerProfile pp) {
        this.players.set(index, pp);
        // Keeps profiles in step with the seat that changed.
        resetProfileList();
    }

    public PlayerProfile getPlayer(int i) {
        return players.get(i);
    }

    public Array<PlayerProfile> getPlayers() {
        return players;
    }

    public int getNHumanPlayers() {
        int n = 0;
        // Counts distinct profiles, not seats.
        for (int i = 0, l = profiles.size; i < l; i++) {
            if (!profiles.get(i).isAI()) n++;
        }
        return n;
    }

    public int getNLocalHumanPlayers() {
        int n = 0;
        for (int i = 0, l = profiles.size; i < l; ++i) {
            final PlayerProfile pp = profiles.get(i);
            if (!pp.isAI() && !pp.isOnline()) ++n;
        }
        return n;
    }

    public int getNHumanOnSide(int side) {
        int nplayers = 0;
        for (int i = 0, n = players.size; i < n; i++)
            if (getSide(i) == side && players.get(i).isLocalHuman())
                nplayers++;

        return nplayers;
    }

    /**
     * The returned index points into profiles, which drops repeated objects, rather than into
     * players; it is -1 when every profile is AI.
     */
    public int getFirstHumanSeat() {
        for (int i = 0, l = profiles.size; i < l; ++i) {
            final PlayerProfile pp = profiles.get(i);
            if (!pp.isAI()) return i;
        }
        return -1;
    }

    public int getNAis() {
        int n = 0;
        for (int i = 0, l = profiles.size; i < l; ++i)
            if (profiles.get(i).isAI()) ++n;
        return n;
    }

    /**
     * Bit i is set for seat i when its player is neither AI nor online. Unlike the counts above,
     * this walks players, so a shared profile sets each of its seats.
     */
    public int getLocalMask() {
        int mask = 0;
        for (int i = 0, l = players.size; i < l; ++i) {
            final PlayerProfile pp = players.get(i);
            if (pp.isAI() || pp.isOnline())
                continue;
            mask |= 1 << i;
        }
        return mask;
    }

    public int getAiMask() {
        int mask = 0;
        for (int i = 0, l = players.size; i < l; ++i)
            if (players.get(i).isAI()) mask |= 1 << i;
        return mask;
    }

    /**
     * Get first player on side, else null
     */
    public PlayerProfile getFirstOnSide(int side) {
        // Seats are scanned in index order, not by angle.
        for (int i = 0, len = positions.size; i < len; i++) {
            if (getSide(i) == side)
                return players.get(i);
        }
        return null;
    }

    /** Get the position angle preferably from 0 to 360. */
    public float getPosition(int seat) {
        return positions.items[seat];
    }

    /** Get the position of a seat on its side (0 from left to right). */
    public Vector2 getSidePos(int seat, Vector2 pos) {
        // Places the seat on a unit square walked counterclockwise: south runs left to right along
        // y=0, east goes up x=1, north runs right to left along y=1, and west goes down x=0. For
        // example, side fraction 0.25 on NORTH gives (0.75, 1).
        switch (getSide(seat)) {
            case SOUTH:
                pos.set(getSidePos(seat), 0);
                break;
            case EAST:
                pos.set(1, getSidePos(seat));
                break;
            case NORTH:
                pos.set(1 - getSidePos(seat), 1);
                break;
            case WEST:
                pos.set(0, 1 - getSidePos(seat));
                break;
        }
        return pos;
    }

    /* Is that float array a set of increasing values */
    public boolean isCounterClockWiseOrdered() {
        // Offsets from seat 0 must rise strictly and stay below 360. Angles 30, 60, 45 fail at the
        // third seat, because 15 is not above 30. A seat at a smaller angle than seat 0 gives a
        // negative offset and also fails.
        final float wp0 = positions.get(0);
        float l = 0; // the latitude (increasing values)
        for (int i = 1; i < players.size; i++) {
            float ln = positions.get(i) - wp0;
            if (l >= ln || ln >= 360) return false; // not increasing or out of maximum range (360)
            l = ln;
        }
        return true;
    }

    public Array<PlayerProfile> getProfiles() {
        return profiles;
    }

    public float getSidePos(int seat) {
        // Spreads seats evenly with a gap at both ends: the second of three seats on a side gets
        // (1+1)/(3+1)=0.5.
        return (getSeatSideIndex(seat) + 1f) / (getNOnSide(getSide(seat)) + 1f);
    }

    /** Get the index of position on side. */
    public int getSeatSideIndex(int seat) {
        int side = getSide(seat);
        float pos = positions.items[seat];
        int index = 0;
        // Counts same-side seats at a smaller angle. setPosition keeps angles distinct, so each
        // seat on a side gets its own index.
        for (int i = 0, n = positions.size; i < n; i++)
            if (getSide(i) == side) {
                float pi = positions.items[i];
                if (pi < pos) index++;
            }
        return index;
    }

    /** Get the side/orientation of a seat. */
    public int getSide(int seat) {
        // The bound is the backing array's length, and any negative or out-of-range seat reads as
        // SOUTH.
        if (seat < 0 || seat >= positions.items.length) return SOUTH;
        float pos = positions.items[seat];
        // Each 90-degree range is one side: 45 is SOUTH, 90 is EAST and 359 is WEST.
        if (pos < 90) return SOUTH;
        if (pos < 180) return EAST;
        if (pos < 270) return NORTH;
        return WEST;
    }

    /** Get a normalized position from 0 to 360 depending on the closest side. */
    public float getNormalizedPosition(float x, float y) {
        // Input is a point on the centered unit square, -0.5 to 0.5 on each axis. Shifting it to
        // 0..1 gives xp and yp, and their complements, as distances to the four edges.
        float xp = x + .5f;
        float yp = y + .5f;
        float xp2 = 1f - xp;
        float yp2 = 1f - yp;

        // The nearest edge picks the side. The distance along that edge, taken in the same
        // counterclockwise direction as getSidePos, fills its 90 degrees. For example, (0, -0.5)
        // has yp 0, so it is south at 0.5*90 = 45. Ties such as the center fall to the last
        // branch, giving 315.
        if (yp < xp2 && yp < yp2 && yp < xp)
            return (xp / 1f) * 90;
        else if (xp2 < yp && xp2 < yp2 && xp2 < xp)
            return 90 + (yp / 1f) * 90;
        else if (yp2 < xp2 && yp2 < yp && yp2 < xp)
            return 180 + ((xp2) / 1f) * 90;
        else
            return 270 + ((yp2) / 1f) * 90;
    }

    public int getNOnSide(int side) {
        int nplayers = 0;
        for (int i = 0, n = positions.size; i < n; i++)
            if (getSide(i) == side)
                nplayers++;
        return nplayers;
    }

    private void resetProfileList() {
        // build profile list from players ensuring uniqueness
        profiles.clear();
        profiles.addAll(players);
        for (int i = 1; i < profiles.size; ++i) {
            final PlayerProfile pp = profiles.get(i);
            for (int j = 0; j < i; ++j) {
                if (pp == profiles.get(j)) {
                    profiles.removeIndex(i);
                    --i;
                    break;
                }
            }
        }
    }

    /** Reports an error when two players share the same id. */
    private void validate() {
        // Each pair of seats is compared once, and the first shared id fails the check.
        for (int i = 0, n = players.size; i < n - 1; i++)
            for (int j = i + 1; j < n; j++)
                if (players.get(i).getId().equals(players.get(j).getId())) {
                    Errors.fail("Invalid setup : 2 players have the same id");
                    return;
                }
    }

    public void setColor(int i, Color color) {
        // Replaces an existing entry, so i must be below the seat count.
        seatColors.set(i, color);
    }

    public void swapPlayers(int i, int i2) {
        // Angle, player and color are swapped together, so each seat's data moves as a unit.
        final float p0 = positions.items[i];
        positions.items[i] = positions.items[i2];
        positions.items[i2] = p0;

        final PlayerProfile pp = players.get(i);
        players.set(i, players.get(i2));
        players.set(i2, pp);

        final Color color = seatColors.get(i);
        seatColors.set(i, seatColors.get(i2));
        seatColors.set(i2, color);
    }

    /** Set the position angle in degrees. */
    public void setPosition(int seat, float pos) {
        // clip between 0-360
        while (pos >= 360) pos -= 360;
        while (pos < 0) pos += 360;

        // The loops above wrap by whole turns, so -30 becomes 330. An angle equal to any seat's
        // current angle, this seat's own included, is then nudged by 0.001 and retried. This keeps
        // seats off a shared angle, so getSeatSideIndex never sees a tie.
        boolean isEqual = false;
        for (int i = 0, l = positions.size; i < l; i++)
            isEqual |= positions.items[i] == pos;

        if (isEqual)
            setPosition(seat, pos + 0.001f);
        else
            positions.items[seat] = pos;
    }

    public void setFirstPlayer(int i) {
        for (; i > 0; i--) {
            // Each step moves seat 0 to the end, so after i steps the former seat i is first: A,
            // B, C with i = 2 becomes C, A, B. Angles and colors rotate with their players.
            players.add(players.removeIndex(0));
            positions.add(positions.removeIndex(0));
            seatColors.add(seatColors.removeIndex(0));
        }
    }

    /** Normalize all the player positions to angles from 0 to 360. */
    public void normalizePositions() {
        // All side points are computed from the current angles into a temporary array before
        // positions is cleared, because each getSidePos call reads every seat's angle.
        final Vector2 v2 = new Vector2();
        final float[] posns = new float[positions.size];
        for (int i = 0, l = positions.size; i < l; ++i) {
            getSidePos(i, v2);
            // Shifts from the unit square to the centered form that getNormalizedPosition expects.
            v2.sub(.5f, .5f);
            posns[i] = getNormalizedPosition(v2.x, v2.y);
        }
        positions.clear();
        positions.addAll(posns, 0, posns.length);
    }

    /**
     * @return A serialization of this game setup
     */
    public String saveToString() {
        final StringWriter stringWriter = new StringWriter();
        final Json json = new Json();
        json.setWriter(stringWriter);

        json.writeObjectStart();
        json.writeValue("game", game.id);
        json.writeArrayStart("players");
        for (int i = 0; i < players.size; ++i) {
            // Two strings per seat: id, then root id.
            json.writeValue(players.get(i).getId().toString());
            json.writeValue(players.get(i).getRootId().toString());
        }
        json.writeArrayEnd();

        // Positions are written only if some angle is nonzero; otherwise load keeps the
        // constructor's defaults.
        boolean positionsChanged = false;
        for (int i = 0; i < players.size; ++i)
            positionsChanged |= positions.items[i] != 0;

        if (positionsChanged) {
            json.writeArrayStart("positions");
            for (int i = 0; i < players.size; ++i)
                json.writeValue(positions.items[i]);
            json.writeArrayEnd();
        }

        json.writeArrayStart("colors");
        for (int i = 0; i < seatColors.size; ++i)
            json.writeValue(seatColors.get(i).toString());

        json.writeArrayEnd();

        // Options are written only when present; load treats a missing key as none stored.
        if (!options.isEmpty())
            json.writeValue("options", options.getMap());

        json.writeObjectEnd();
        return stringWriter.toString();
    }

    public Color getColor(int i) {
        return seatColors.get(i);
    }

    /**
     * Builds a one-seat setup for the first local human seat and copies the option values into it.
     * The result has a default color and position, and its race flag is false because the
     * two-argument constructor is used. Without a local human, it logs a warning and returns null.
     */
    public GameSetup<V> getLocalRaceSetup() {
        // Find a local human player
        for (int i = 0; i < getNPlayers(); ++i) {
            if (getPlayer(i).isLocalHuman()) {
                final Array<PlayerProfile> pps = new Array<PlayerProfile>();
                pps.add(getPlayer(i));
                final GameSetup<V> setup = new GameSetup<V>(game, pps);
                setup.getOptions().put(getOptions().getMap());
                return setup;
            }
        }
        Logs.logger.warn(TAG, "Race mode needs at least one local player: " + this);
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(game.id);
        sb.append(" : ");
        for (int i = 0; i < players.size; ++i) {
            if (i != 0)
                sb.append(", ");
            sb.append(players.get(i).getName());
            sb.append("(");
            sb.append(sideNames[getSide(i)]);
            sb.append(":");
            sb.append(positions.items[i]);
            sb.append(")");
        }
        final Map<String, Object> optionMap = getOptions().getMap();
        if (optionMap.size() > 0) {
            sb.append(" {");
            boolean first = true;
            for (final Map.Entry<String, Object> entry : optionMap.entrySet()) {
                if (!first) sb.append(", ");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                first = false;
            }
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // profiles is left out of equality and the hash, since it is derived from players.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameSetup setup = (GameSetup) o;

        if (race != setup.race) return false;
        if (!game.equals(setup.game)) return false;
        if (!seatColors.equals(setup.seatColors)) return false;
        if (!players.equals(setup.players)) return false;
        if (!options.equals(setup.options)) return false;
        return positions.equals(setup.positions);
    }

    @Override
    public int hashCode() {
        int result = game.hashCode();
        result = 31 * result + seatColors.hashCode();
        result = 31 * result + players.hashCode();
        result = 31 * result + options.hashCode();
        result = 31 * result + positions.hashCode();
        result = 31 * result + (race ? 1 : 0);
        return result;
    }

    /** Loads a setup, looking its game up in the library. */
    public static GameSetup load(String serialized, GameLibrary library) {
        // The serial is parsed here only to find the game id; the other load parses it again in
        // full.
        JsonReader reader = new JsonReader();
        JsonValue setupJV= reader.parse(serialized);
        String gameName = setupJV.getString("game");
        Game game = library.games.findGame(gameName);
        // An id the library does not know logs an error and gives null.
        if (game==null) {
        	Logs.logger.error(TAG,"Game with id '"+gameName+"' was not found in the library");
        	return null;
        }
		return load(serialized, game, library.profileLookup);
    }
}
