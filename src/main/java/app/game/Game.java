/*
 * Describes one game type: its catalog data, piece icons, player profiles, option constraints and
 * per-game history, and builds GameSetup objects from it. Option values live in a lazily created
 * Preferences, which the add*Constraint methods check as soon as each constraint is added.
 * createStateWithPlayers copies those values into a new setup and then lets every constraint check
 * them. The get and setLevel methods only forward to the matching lookup, preferences and
 * setVariable calls.
 */
package app.game;

import ai.BitMaskBase;
import achievements.Achievement;
import icons.GameIcon;
import com.badlogic.gdx.utils.Array;

import java.util.UUID;

// Template of a game: its players, pieces, option constraints and history.
public abstract class Game {
    public final PlayerRegistry registry;
    public final Array<GameIcon> pieces;
    public final Array<Achievement> settings; 
    public final Array<PlayerProfile> players;
    public final GameHistory history; 
    public Object cache;
    public int variant;              // 1 or 2 fix black and white for the first two seats
    public Object implementation;    // The screen factory (a GameScreenFactory) that plays this game
    public Preferences state;        // Option values, created on first use
    public final int minPlayers;
    public final int maxPlayers;
    

    public final Array<Constraint> constraints;
    /**
     * Allowed record lengths; exactly one value fixes the history's record length, otherwise
     * records carry their own length.
     */
    public final int[] values;
    
    public final int id;
    public final int rows;
    public final int columns;
    public final int layers;
    public final int sides;
    /** The catalog ratings the menu shows, as it names them (= rows, columns, layers, sides): random stars, strategy stars, minimum age, length in minutes. */
    public final int randomness, strategy, minAge, averageLength;
    public final String name;
    
    public boolean variableValues;
    public boolean valid;
    public boolean open;
    // What the play screen offers for this game
    public boolean localPlay = true;
    public boolean onlinePlay = true;
    public boolean spectating = true;
    public boolean allowUndo = true;
    public boolean allowHints = true;
    public boolean allowRestart = true;
    public boolean swapSeats;        // On a rematch the two seats trade places

    public Game(PlayerRegistry registry, String name, int minPlayers,
            int rows, int columns, int layers, int sides, int maxPlayers,
            int... values) {
        // The id is a positive hash of the name.
        int a = 0;
        for (char c : name.toCharArray()) {
            a = 31 * a + c;
        }
        // Folds a non-positive hash into the positive range: a sum of -5 becomes (-4) & 0x7fffffff
        // = 2147483644.
        if (a <= 0) a = (a + 1) & 0x7fffffff;
        this.id = a;
        this.pieces = new Array<>(GameIcon.class);
        this.settings = new Array<>(Achievement.class);
        this.players = new Array<>(PlayerProfile.class);
        this.constraints = new Array<>();
        
        this.registry = registry;
        this.maxPlayers = maxPlayers;
        this.rows = rows;
        this.columns = columns;
        this.layers = layers;
        this.sides = sides;
        this.randomness = rows;
        this.strategy = columns;
        this.minAge = layers;
        this.averageLength = sides;
        this.name = name;
        this.values = values;
        this.minPlayers = minPlayers;

        // False only when values is exactly {1}; an empty array also counts as variable.
        this.variableValues = values.length != 1 || (values[0] != 1);
        this.open = true;
        this.valid = true;
        this.cache = null;
        // One value gives fixed-length records; any other count passes -1, the variable-length
        // marker.
        this.history = new GameHistory(values.length == 1 ? values[0] : -1, this);
    }

    public final void  addPlayer(PlayerProfile player) { players.add(player); }

    public final void addPiece(GameIcon piece) {
        pieces.add(piece);
    }

    public final void addFlagConstraint(String key, boolean defaultValue) {
        final Constraint c = new BoolProperty(key, defaultValue);
        constraints.add(c);
        // Checks the new option against the game's own store at once, creating the store if
        // needed.
        c.check(this.ensureState());
    }

    public final void addValuesConstraint(String key, int... values) {
        final Constraint c = new IntArrayProperty(key, values);
        constraints.add(c);
        c.check(this.ensureState());
    }

    public final GameSetup createState(Array<PlayerProfile> players) {
        final GameSetup state = new GameSetup(this, players);

        for (Constraint c : this.constraints) {
            // Each constraint writes its default into the fresh setup; the game's current option
            // values are not read here.
            c.apply(state.options);
        }

        return state;
    }

    public final GameSetup createStateWithRandomPlayers(int count) {
        // Every generated player is built from the guest profile with a fresh random UUID; a count
        // of 0 gives a setup with no players.
        final PlayerProfile source= registry.findProfile(PlayerRegistry.guestId);
        final Array<PlayerProfile> players = new Array<>();

        for (int i = 0; i < count; i++) {
            final PlayerProfile p = new PlayerProfile(UUID.randomUUID(), source);
            players.add(p);                
        }

        return createStateWithPlayers(players);
    }

    public final GameSetup createStateWithPlayers(Array<PlayerProfile> players) {
        final GameSetup setup = new GameSetup(this, players);

        if (this.state != null) {
            // Carry the current option values over to the new setup.
            for (Constraint c : this.constraints) {
                c.applyBetween(ensureState(), setup.options);
            }
        }

        // Runs after the copy so each check sees the carried-over values; for a range constraint,
        // a missing or out-of-range value is reset to its default index.
        applyConstraints(setup);
        
        return setup;
    }

    public final int lookupVariable(String key) {
        return ensureState().getInteger(0, key);
    }

    public final int maxValue() {
        // Starts one above Integer.MIN_VALUE, which is what an empty values array returns; {2, 4,
        // 3} gives 4.
        int best = Integer.MIN_VALUE + 1;
        for (int i : this.values) {
            if (i > best) {
                best = i;
            }
        }
        return best;
    }

    /** findConstraint(key) under the name the game factories call. */
    public final Constraint getConstraint(String key) {
        return findConstraint(key);
    }

    public final Constraint findConstraint(String key) {
        for (Constraint c : this.constraints) {
            // Returns the first constraint whose key matches, or null when none does.
            if (c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    public final Preferences ensureState() {
        // Created on the first call; later calls return the same instance.
        if (state == null) {
            state = new Preferences();
        }
        return state;
    }

    public final Preferences getPreferences() {
        return ensureState();
    }

    public BitMaskBase createAiAction(int aiId, SyncState game, int player) {
        // The base returns null; a subclass overrides it to supply an AI action for the given
        // player.
        return null;
    }

    public final void setVariable(int value, String name) {
        // The value comes before the key in this call.
        this.ensureState().putInteger(value, name);
    }

    /** setVariable, lookupVariable and getPreferences under the names the game factories call. */
    public final void setLevel(int value, String name) {
        setVariable(value, name);
    }

    public final int getLayoutIndex(String key) {
        return lookupVariable(key);
    }

    public final Preferences getSettings() {
        return getPreferences();
    }

    public final void applyConstraints(GameSetup state) {
        for (Constraint c : this.constraints) {
            // Only checks the setup's options; no defaults are applied first.
            c.check(state.options);
        }
    }
}
