/*
 * Click handler for the install header that logs the press and asks the instant-apps library to
 * start installation.
 */
package app.game2;

import com.badlogic.gdx.Gdx;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.google.android.instantapps.InstantApps;

public final class InstallClickListener extends ClickListener {

    public final InstallHeader owner;

    public InstallClickListener(InstallHeader owner) {
        this.owner = owner;
    }

    @Override
    public final void clicked(InputEvent event, float x, float y) {
        // The press is logged before the check, so it is recorded even when no install follows.
        owner.context.tracker.logEvent("ui_button_press", "install", "");
        InstantAppDetector androidInstantManager = owner.context.instantAppDetector;
        // When the detector reports an instant app, only an error is logged. Otherwise a browsable
        // VIEW intent is passed with the activity, and any exception from that call is logged
        // rather than thrown.
        if (androidInstantManager.isInstantApp()) {
            Gdx.app.error("AndroidInstantManager", "Install requested on an already installed app");
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://games.example/app/home")).
                        addCategory("android.intent.category.BROWSABLE");
                InstantApps.a(androidInstantManager.activity, intent);
            } catch (Exception e) {
                Gdx.app.error("AndroidInstantManager", "Failed to install application", e);
            }
        }

    }
}
