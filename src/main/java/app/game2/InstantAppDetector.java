package app.game2;

import android.app.Activity;

import com.google.android.instantapps.InstantApps;

public final class InstantAppDetector {

  public final Activity activity;

  // 0 = not checked yet, 1 = instant app, 2 = installed app
  public int instantAppState;

  public InstantAppDetector(Activity activity) {
    this.activity = activity;
  }

  // true when running as an installed app rather than as an instant app
  public final boolean isInstantApp() {
      // The platform is queried only on the first call. The answer is kept in instantAppState for
      // all later calls.
      if (instantAppState == 0) {
          instantAppState = InstantApps.isInstantApp(activity) ? 1 : 2;
      }
      return instantAppState == 2;
  }

}
