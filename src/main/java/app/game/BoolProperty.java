/*
 * A two-valued Constraint that stores a boolean under key, with value as its default.
 */
package app.game;

public final class BoolProperty extends Constraint {
	public final boolean value;

	public BoolProperty(String key, boolean value) {
		super(key);
		this.value = value;
	}

	@Override
	public final void apply(Preferences prefs) {
		prefs.putBoolean(key, value);
	}

	@Override
	public final void applyBetween(Preferences source, Preferences target) {
		target.putBoolean(key, source.getBoolean(key, value));
	}

	@Override
	public final int count() {
		return 2;
	}

	@Override
	public final void assign(Preferences prefs, int index) {
		// Index 1 means true; 0 and any other index mean false.
		boolean val = index == 1;
		prefs.putBoolean(key, val);
	}

	@Override
	public final void check(Preferences prefs) {
		// Only a missing key gets the default; a stored value is kept.
		if (!prefs.values.containsKey(key)) prefs.putBoolean(key, value);
	}
}
