package app.ads2;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a game (setEnabled) or an online session (setActive) runs; the
 * window flag changes only when the combined state does.
 */
public final class MusicSettings {
    public final Activity activity;
    public boolean active;
    public boolean enabled;
    public boolean screenOn;

    public MusicSettings(Activity activity) {
        this.activity = activity;
    }

    public final void setActive(boolean active) {
        this.active = active;
        update();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    private void update() {
        final boolean on = active || enabled;
        if (on == screenOn) return;
        screenOn = on;
        activity.runOnUiThread(() -> {
            if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });
    }
}
