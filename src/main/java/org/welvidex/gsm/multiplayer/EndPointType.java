/*
 * Lists endpoint platforms, gives each constant a one-letter code, and maps a platform int to a
 * type, falling back to WINDOWS.
 */
package org.welvidex.gsm.multiplayer;

import com.badlogic.gdx.a_2.a;
import com.badlogic.gdx.g;

public enum EndPointType {
	ANDROID, IOS, WINDOWS, MACOS, GOOGLE_PLAY_FRIEND;

	public final String getCharCode() {
		// fromCharCode needs these first letters to stay distinct; they are currently A, I, W, M
		// and G.
		return this.name().substring(0, 1);
	}

	public static EndPointType fromCharCode(String code) {
		for (EndPointType epType : EndPointType.values()) {
			if (epType.getCharCode().equals(code)) {
				return epType;
			}
		}
		// An unknown code, or a null code, gives null.
		return null;
	}

	/**
	 * Gets endpoint type for specified platform.
	 * 
	 * @see com.badlogic.gdx.a_2.a
	 * @return WINDOWS if the platform is not identified.
	 */
	public static EndPointType getType$1373f51b(int platform) {
		EndPointType t = null;
		if (platform == a.a) {
			t = ANDROID;
		} else if (platform == a.f) {
			t = IOS;
		} else if (platform == a.b || platform == a.e || platform == a.d || platform == a.c) {
			// For these four platform values, the OS name picks WINDOWS or MACOS; any other OS,
			// such as Linux, falls through to the default.
			String osName = System.getProperty("os.name");
			if (osName.startsWith("Windows")) {
				t = WINDOWS;
			} else if (osName.startsWith("Mac")) {
				t = MACOS;
			}
		}
		if (t == null) {
			// unrecognized
			g.a.a("EndPointType", "Failed to identify running platform. Defaulting to windows.");
			t = WINDOWS;
		}
		return t;
	}
}
