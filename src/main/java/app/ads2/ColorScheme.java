package app.ads2;

import android.view.SoundEffectConstants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import app.core4.SoundManager;

/**
 * The activity's sound manager; playSystemClick() gives the system click of a touch that the board
 * does not take.
 */
public final class ColorScheme extends SoundManager {

    @Override
    public final void playSystemClick() {
        if (soundsEnabled) {
            ((AndroidApplication) Gdx.app).runOnUiThread(() -> ((AndroidGraphics) Gdx.graphics).getView().playSoundEffect(SoundEffectConstants.CLICK));
        }
    }
}
