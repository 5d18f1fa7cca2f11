/*
 * Handles the three choices of a rating dialog by buttonIndex: 0 stores a never-ask flag, 1 stores
 * a later time at which to ask again, and any other value stores the never-ask flag and opens the
 * link held in owner.target. Each branch saves the preferences first, then plays a click, hides
 * the dialog, logs an analytics event only when the screen has a layout, and runs onDone if one
 * was given.
 */
package org.welvidex.fpack.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;

import org.welvidex.bgl.ui.widgets.ModalBackground;

import app.game2.GameScreen;
import app.games.AnchorLayout;
import com.badlogic.gdx.Gdx;
import prefs.Preferences;
import app.core4.AnalyticsTracker;

/** Rate selection */
public final class RateDialogListener extends ClickListener {
    public final int buttonIndex;
    public final AnchorLayout owner;
    public final ModalBackground dialog;
    public final Runnable onDone;

    public RateDialogListener(AnchorLayout owner, ModalBackground dialog, Runnable onDone, int buttonIndex) {
        this.buttonIndex = buttonIndex;
        this.owner = owner;
        this.dialog = dialog;
        this.onDone = onDone;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        Preferences prefs;
        switch (buttonIndex) {
            case 0:
                prefs = ((GameScreen) owner.anchor).preferenceStore.getPreferences(((GameScreen) owner.anchor).saveKey);
                prefs.putBoolean("rate.dont", true);
                prefs.flush();
                ((GameScreen) owner.anchor).sounds.playSystemClick();
                dialog.hide();
                if (((GameScreen) owner.anchor).layout != null)
                    ((AnalyticsTracker) ((GameScreen) owner.anchor).tracker).logEvent("ui_button_press", "rate_never", "");
                if (onDone != null) onDone.run();
                break;
            case 1:
                prefs = ((GameScreen) owner.anchor).preferenceStore.getPreferences(((GameScreen) owner.anchor).saveKey);
                // Ask again after the given number of days
                prefs.putLong(owner.sizing * 86400000L + TimeUtils.millis(), "rate.after");
                prefs.flush();
                ((GameScreen) owner.anchor).sounds.playSystemClick();
                dialog.hide();
                if (((GameScreen) owner.anchor).layout != null)
                    ((AnalyticsTracker) ((GameScreen) owner.anchor).tracker).logEvent("ui_button_press", "rate_later", "");
                if (onDone != null) onDone.run();
                break;
            default:
                // Every index other than 0 and 1 lands here, so it also sets the never-ask flag
                // before sending the user off to rate.
                prefs = ((GameScreen) owner.anchor).preferenceStore.getPreferences(((GameScreen) owner.anchor).saveKey);
                prefs.putBoolean("rate.dont", true);
                prefs.flush();
                ((GameScreen) owner.anchor).sounds.playSystemClick();
                dialog.hide();
                if (((GameScreen) owner.anchor).layout != null)
                    ((AnalyticsTracker) ((GameScreen) owner.anchor).tracker).logEvent("ui_button_press", "rate_now", "");
                if (onDone != null) onDone.run();
                // The link opens only after the dialog has been hidden and onDone has run.
                Gdx.net.openURI((String) owner.target);
                break;
        }
    }
}
