/*
 * A Constraint whose setting is one of a fixed list of ints stored under key, with values[0] as
 * the default; values must not be empty.
 */
package app.game;

public final class IntArrayProperty extends Constraint {
	public final int[] values;

	public IntArrayProperty(String key, int[] values) {
		super(key);
		this.values = values;
	}

	@Override
	public final void apply(Preferences prefs) {
		prefs.putInteger(values[0], key);
	}

	@Override
	public final void applyBetween(Preferences source, Preferences target) {
		target.putInteger(source.getInteger(values[0], key), key);
	}

	@Override
	public final int count() {
		return values.length;
	}

	@Override
	public final void assign(Preferences prefs, int index) {
		prefs.putInteger(values[index], key);
	}

	@Override
	public final void check(Preferences prefs) {
		if (prefs.values.containsKey(key)) {
			int value = prefs.getInteger(0, key);
			for (int i : values) {
				if (i == value) return;
			}
		}
		// Reached when the key is missing or its stored value is not in values; both cases reset
		// it to values[0].
		apply(prefs);
	}
}
