package app.nearby;

import com.esotericsoftware.minlog.Log;

/**
 * Routes minlog output to the app logger by level. The variant taking a throwable is used only
 * when ex is non-null.
 */
public final class LogBridge extends Log.Logger {
	
	public final void log(int level, String category, String message, Throwable ex) {
		ib.f_2.f(category, "category");
		ib.f_2.f(message, "message");
		switch(level) {
			case Log.LEVEL_ERROR: {
				l2.b_2 handler = m6.g_2.c;
				if (ex != null) {
					handler.p(category, message, ex);
				} else {
					handler.o(category, message);
				}
				break;
			}
			case Log.LEVEL_INFO:
			case Log.LEVEL_WARN: {
				l2.b_2 handler = m6.g_2.c;
				if (ex != null) {
					handler.h(category, message, ex);
				} else {
					handler.r(category, message);
				}
				break;
			}
			case Log.LEVEL_TRACE:
			case Log.LEVEL_DEBUG: {
				l2.b_2 handler = m6.g_2.c;
				if (ex != null) {
					handler.n(category, message, ex);
				} else {
					handler.m(category, message);
				}
				break;
			}
			// Any other level, such as LEVEL_NONE, is dropped.
			default: {
				break;
			}
		}
		
	}
}
