package app.game;

/**
 * One named option kept in a Preferences object under key.
 */
public abstract class Constraint {
    public Constraint(String key) {
        this.key = key;
    }

    public abstract void apply(Preferences state);

    public abstract void applyBetween(Preferences source, 
        Preferences target);
    
    public abstract int count();

    public abstract void assign(Preferences state, int value);
    
    public final String key;

    public abstract void check(Preferences state);

    /** count() under the name the game factories call. */
    public final int getCount() {
        return count();
    }

    /** assign(state, value) under the name the game factories call. */
    public final void setValue(Preferences state, int value) {
        assign(state, value);
    }
}
