/*
 * Base for stage-driven screens. The stage sits on a ScaledViewport built from ScreenParams and
 * draws with the shared batch. show and hide are final and pair analytics screen events with
 * routing input to and away from the stage; the tracker's currentScreen holds this name between
 * the two calls. render eases the current music toward the SoundManager's target volume, and
 * dispose releases whatever was registered through addDisposable.
 */
package app.boot;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Objects;

import org.welvidex.ebone.GenericPolygonBatch;

import app.ads2.FirebaseAnalyticsService;
import app.core4.AnalyticsTracker;
import app.core4.SoundManager;
import app.math.Conv;

public abstract class BaseScreen implements Screen {
    public final String name;
    public final Stage stage;
    public final ScreenParams params;
    /**
     * Created lazily by addDisposable; stays null for screens that never register anything.
     */
    public Array<Disposable> disposables;

    public BaseScreen(ScreenParams params, String name, GenericPolygonBatch batch) {
        Gdx.app.log("Screen", "Creating screen : " + name);
        this.params = params;
        this.name = name;
        this.stage = new Stage(new ScaledViewport(params.minWidth, params.maxWidth, params.minHeight, params.maxHeight), batch);
    }

    @Override
    public final void show() {
        AnalyticsTracker tracker = params.tracker;
        if (tracker != null) {
            // Any non-null tracker must be of the concrete service type cast to here, or the cast
            // throws ClassCastException.
            FirebaseAnalyticsService analytics = (FirebaseAnalyticsService) tracker;
            // A non-null currentScreen here means the previous screen's hide did not run first; it
            // is only logged, then overwritten.
            if (analytics.currentScreen != null)
                Log.d("GSM-Utils", "GA-LogEnteredExited into '" + name + "' while still being in '" + analytics.currentScreen + '\'');
            analytics.currentScreen = name;
            //Part of the name after its last dot, empty when there is none
            String shortName;
            if (name.length() == 0) {
                shortName = name;
            } else {
                shortName = "";
                int lastDot = name.lastIndexOf(".");
                if (lastDot != -1 && lastDot != name.length() - 1)
                    shortName = name.substring(lastDot + 1);
            }
            analytics.logEvent("screen", shortName, name);
        }
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Subclasses that override render must call super.render, or the music fade stops while their
     * screen is showing.
     */
    @Override
    public void render(float deltaTime) {
        //Fade the music volume toward its target volume
        SoundManager music = params.sounds;
        Music current = music.currentMusic;
        if (current != null) {
            var currentVolume = current.getVolume();
            var targetVolume = music.musicVolume;
            if (currentVolume != targetVolume) {
                // The direction is -1 when the volume is above musicVolume and +1 when below; the
                // result from Conv.approach is clamped into 0..1 before it is applied.
                var newVolume = MathUtils.clamp(Conv.approach(currentVolume > targetVolume ? -1.0F : 1.0F, deltaTime, .2f, currentVolume), 0.0F, 1.0F);
                music.currentMusic.setVolume(newVolume);
            }
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void resize(int width, int height) {
        // Skips zero sizes, which would make ScaledViewport divide by a zero width or height and
        // produce an infinite scale.
        if (width != 0 && height != 0)
            stage.getViewport().update(width, height, true);
    }

    @Override
    public final void hide() {
        AnalyticsTracker tracker = params.tracker;
        if (tracker != null) {
            FirebaseAnalyticsService analytics = (FirebaseAnalyticsService) tracker;
            if (!Objects.equals(analytics.currentScreen, name))
                Log.d("GSM-Utils", "GA-LogScreenExited from '" + name + "' while in '" + analytics.currentScreen + '\'');
            analytics.currentScreen = null;
            analytics.logEvent("screen", null, null);
        }
        // Clearing the input processor keeps a hidden stage from receiving events.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        Gdx.app.log("Screen", "Disposing screen : " + name);
        // Disposes in registration order, then clears the list so a repeated dispose call does not
        // dispose the same objects twice.
        if (disposables != null && disposables.size > 0) {
            for (int i = 0; i < disposables.size; i++)
                disposables.get(i).dispose();
            disposables.clear();
        }
    }

    public final void addDisposable(Disposable disposable) {
        if (disposables == null)
            disposables = new Array<>();
        disposables.add(disposable);
    }
}
