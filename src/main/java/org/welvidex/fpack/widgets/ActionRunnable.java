/*
 * Runnable bound to an EndOfGameWidget, where the mode picks one of two actions. Mode 0 writes the
 * screen's leaderboards into a preferences store and flushes it. Any other mode casts the widget's
 * options target to a GameActionTask and fades that task's target screen to black.
 */
package org.welvidex.fpack.widgets;

import app.game2.GameScreen;
import prefs.Preferences;

public final class ActionRunnable implements Runnable {

    public final int mode;
    public final EndOfGameWidget owner;

    public ActionRunnable(EndOfGameWidget endOfGameWidget, int mode) {
        this.mode = mode;
        this.owner = endOfGameWidget;
    }

    public final void run() {
        int i = this.mode;
        EndOfGameWidget endOfGameWidget = this.owner;
        switch (i) {
            case 0:
                StringBuilder sb = new StringBuilder();
                GameScreen gameScreen = endOfGameWidget.screenContext;
                String str = gameScreen.saveKey;
                sb.append(str);
                sb.append(".leaderboards");
                // The store name is the save key plus a suffix, so a saveKey of "game1" opens
                // "game1.leaderboards".
                Preferences leaderboardPrefs = gameScreen.preferenceStore.getPreferences(sb.toString());
                gameScreen.leaderboards.save(leaderboardPrefs);
                leaderboardPrefs.flush();
                return;
            default:
                ((org.welvidex.fpack.games.GameScreen) ((org.welvidex.fpack.games.GameActionTask) endOfGameWidget.options.target).target).fadeToBlack();
                return;
        }
    }
}
