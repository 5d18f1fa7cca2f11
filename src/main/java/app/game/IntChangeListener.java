/*
 * Told which position of an ObservedIntArray changed; -1 means all of it.
 */
package app.game;

public interface IntChangeListener {
	void onChanged(int position);
}
