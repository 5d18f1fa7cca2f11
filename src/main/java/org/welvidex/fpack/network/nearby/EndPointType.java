package org.welvidex.fpack.network.nearby;

import unnamed.EnumEntries;
import unnamed.EnumSupport;

public enum EndPointType {
	Android,
	iOS,
	Windows,
	Linux,
	MacOS,
	Unknown;

	/**
	 * Built once from values() and shared by getEntries.
	 */
	private static final EnumEntries $ENTRIES = EnumSupport.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
