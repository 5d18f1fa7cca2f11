package org.welvidex.b.g;

/**
 * Array look-ups by identity.
 */
public final class ArrayHelper {

	private ArrayHelper() {
	}

	/**
	 * @return the index of the first element that is the given object, or -1
	 */
	public static int indexOf(final Object[] array, final Object value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
