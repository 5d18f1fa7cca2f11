/*
 * Routes minlog output to the app logger. Errors go to its error calls and warnings and info to
 * its log calls, with the throwable passed along when present. Debug and trace messages are
 * dropped.
 */
package org.welvidex.fpack.network.nearby;

import com.esotericsoftware.minlog.Log;

import unnamed.Platform;

@SuppressWarnings({"Convert2Lambda", "UnnecessaryCallToStringValueOf"})
public final class Nearby$GdxStyleLogger extends Log.Logger {
   @Override
   public void log(int level, String category, String message, Throwable ex) {
      switch (level) {
         case Log.LEVEL_ERROR:
            if (ex != null)
               Platform.app.error(category, message, ex);
            else
               Platform.app.error(category, message);
            break;
         case Log.LEVEL_WARN:
         case Log.LEVEL_INFO:
            // Warnings are logged at the same level as info, with no distinction.
            if (ex != null)
               Platform.app.log(category, message, ex);
            else
               Platform.app.log(category, message);
         case Log.LEVEL_DEBUG:
         case Log.LEVEL_TRACE:
         default:
      }
   }
}
