/*
 * Lists the platform kinds an endpoint can report, plus Unknown.
 */
package org.welvidex.fpack.network.nearby;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EndPointType {
	Android,
	iOS,
	Windows,
	Linux,
	MacOS,
	Unknown;

	/**
	 * Built once from values(), so getEntries keeps declaration order.
	 */
	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
