/*
 * A RandomSource whose getRandom returns the value held in randoms, cast to Random.
 */
package app.random;

import g3.ThreadLocalValue;

import java.util.Random;

public final class ThreadRandomSource extends RandomSource {
	public final ThreadLocalValue randoms = new ThreadLocalValue(5);
	@Override
	public final Random getRandom() {
		return (Random) randoms.get();
	}
}
