/*
 * Contract for a cancellable operation that also reports whether it finished.
 */
package app.nearby;

public interface Cancelable {
	boolean isCancelled();

	boolean isFinished();

	void cancel();
}
