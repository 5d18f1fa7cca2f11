/*
 * Holds fixed source, target and length values plus a mutable score that starts at minus one minus
 * the length, so length 3 gives -4.
 */
package app.games;

import text.Strings;

public final class Edge {
	public final int source;
	public final int target;
	public final int length;
	public int score;

	public Edge (int source, int target, int length) {
		this.source = source;
		this.target = target;
		this.length = length;
		this.score = -1 - length;
	}

	@Override public final String toString() {
		return Strings.format("%s [%d, %d, %d => %d]", Edge.class.getName(), source, target, length, score);
	}
}
