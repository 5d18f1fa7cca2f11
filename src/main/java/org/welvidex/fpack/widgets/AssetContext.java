package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.Stage;

import app.billing.AuthReceiverManager;
import org.welvidex.fpack.games.GameActionTask;
import org.welvidex.fpack.games.GameScreen;
import prefs.Preferences;

/**
 * The end-of-game step after the interstitial ad, if one was shown: stores the play time at which
 * it was shown, then runs the choice made on the end-of-game dialog (the finishGame codes of
 * TabClickListener): 1 new game, 2 home, 3 play the same setup again; 0 (a tap beside the
 * buttons) only closes the dialog.
 */
public final class AssetContext extends InterstitialCallback {
    public final EndOfGameWidget owner;
    public final Preferences prefs;
    public final float timeSpent;
    public final int choice;
    public final Stage stage;

    public AssetContext(EndOfGameWidget owner, Preferences prefs, float timeSpent, int choice, Stage stage) {
        super(owner.screenContext.sounds);
        this.owner = owner;
        this.prefs = prefs;
        this.timeSpent = timeSpent;
        this.choice = choice;
        this.stage = stage;
    }

    @Override
    public void proceed(boolean adShown) {
        if (adShown) {
            // The next interstitial waits for 5 more minutes of play from here.
            prefs.putFloat("last.interstitial.time.spent", timeSpent);
            prefs.flush();
        }
        GameScreen screen = (GameScreen) ((GameActionTask) owner.options.target).target;
        switch (choice) {
            case 1:
                screen.showEndDialog(false);
                break;
            case 2:
                // The rate prompt may come first; the way home runs after it either way.
                owner.screenContext.uiHelper.showRatePrompt(stage, owner.seatWidget, new ActionRunnable(owner, 1));
                break;
            case 3:
                new AuthReceiverManager(screen, false).createGame(owner.match);
                break;
            default:
                break;
        }
    }
}
