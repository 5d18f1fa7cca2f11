/*
 * Routes minlog messages into the libGDX application log, choosing the method by level: errors to
 * error, info and warnings to log, debug and trace to debug, each with the throwable when one is
 * given. A null category becomes an empty string.
 */
package app.nearby;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.minlog.Log;

import kotlin.jvm.internal.Intrinsics;

public final class LogBridge extends Log.Logger {
	
	public final void log(int level, String category, String message, Throwable ex) {
		if (category == null) category = "";
		Intrinsics.checkNotNullParameter(message, "message");
		switch(level) {
			case Log.LEVEL_ERROR: {
				if (ex != null) {
					Gdx.app.error(category, message, ex);
				} else {
					Gdx.app.error(category, message);
				}
				break;
			}
			case Log.LEVEL_INFO:
			case Log.LEVEL_WARN: {
				if (ex != null) {
					Gdx.app.log(category, message, ex);
				} else {
					Gdx.app.log(category, message);
				}
				break;
			}
			case Log.LEVEL_TRACE:
			case Log.LEVEL_DEBUG: {
				if (ex != null) {
					Gdx.app.debug(category, message, ex);
				} else {
					Gdx.app.debug(category, message);
				}
				break;
			}
			// Any other level is dropped.
			default: {
				break;
			}
		}
		
	}
}
