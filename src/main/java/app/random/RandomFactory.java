/*
 * Holds shared random sources. defaultSource is chosen once, when the class loads, and an unknown
 * sdkLevel (null) selects ThreadRandom.
 */
package app.random;

import mb.VersionInfo;
import random.ThreadRandom;

public abstract class RandomFactory {
	public static final PlainRandomSource PLAIN_SOURCE = new PlainRandomSource();
	// below level 34 a per-thread Random is used
	public static final RandomSource defaultSource = VersionInfo.sdkLevel != null && VersionInfo.sdkLevel < 34 ? new ThreadRandomSource() : new ThreadRandom();

}
