package app.game2;

import com.badlogic.gdx.Gdx;

import android.content.Context;
import android.os.Build;

import background.BackgroundConfig;
import app.boot.ScreenParams;
import app.boot.ThreadedTask;
import app.core4.AssetRequest;
import app.core4.ListState;
import app.nearby.ActivityHolder;
import app.nearby.NearbyManager;
import app.nearby.PermissionRequest;

import channel.DispatchTask;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.ArrayList;

import org.welvidex.bgl.ui.widgets.FireworkPalette;
import org.welvidex.ebone.GenericPolygonBatch;

/**
 * Builds the shared objects for the game screen. prepare() creates the sound settings, dice widget
 * and polygon batch. run() builds the GameScreen from them, and DispatchTask(9), posted to the
 * render thread, assigns it to context.game.
 */
public final class StartupTask extends ThreadedTask {

    public final BaseGame context;
    public final prefs.Preferences preferences;
    public final AssetManager assets;
    public final I18NBundle bundle;
    public FireworkPalette widget;
    public GenericPolygonBatch batch;
    public ListState soundSettings;
    public GameScreen game;

    public StartupTask(BaseGame context, prefs.Preferences preferences, AssetManager assets, I18NBundle bundle) {
        super("Context", 50F);
        this.context = context;
        this.preferences = preferences;
        this.assets = assets;
        this.bundle = bundle;
    }

    @Override
    public final void prepare() {
        soundSettings = new ListState();
        // The defaults are on, and half volume.
        soundSettings.soundEnabled = preferences.getBoolean("sound.enabled", true);
        soundSettings.musicEnabled = preferences.getBoolean("music.enabled", true);
        soundSettings.soundVolume = preferences.getFloat("sound.volume", 0.5f);
        soundSettings.musicVolume = preferences.getFloat("music.volume", 0.5f);

        // Pushes the loaded values to every manager already in soundManagers. This is skipped while it
        // is still null.
        if (soundSettings.soundManagers != null) {
            for (int idx = 0; idx < soundSettings.soundManagers.size; idx++) {
                soundSettings.soundManagers.get(idx).setMusicVolume(soundSettings.musicVolume);
                soundSettings.soundManagers.get(idx).soundVolume = soundSettings.soundVolume;
                soundSettings.soundManagers.get(idx).setMusicEnabled(soundSettings.musicEnabled);
                soundSettings.soundManagers.get(idx).soundsEnabled = soundSettings.soundEnabled;
            }
        }

        // Gives the shared sound manager the same four values before it joins soundManagers below.
        context.soundEffects.setMusicEnabled(soundSettings.musicEnabled);
        context.soundEffects.setMusicVolume(soundSettings.musicVolume);
        context.soundEffects.soundsEnabled = soundSettings.soundEnabled;
        context.soundEffects.soundVolume = soundSettings.soundVolume;

        AssetRequest clickSound = GameAssets.clickSound;
        Gdx.app.debug("SoundManager", "Click sound defined to : " + clickSound);
        // If no click sound is defined, clickSound stays null instead of an asset lookup being
        // attempted.
        context.soundEffects.clickSound = clickSound == null ? null : (Sound) clickSound.get(context.soundEffects.assetManager);
        // Creates the list on first use so the add below never meets null.
        if (soundSettings.soundManagers == null)
            soundSettings.soundManagers = new Array<>();
        soundSettings.soundManagers.add(context.soundEffects);

        // Only the second slot of each array is filled
        AssetRequest[] models = new AssetRequest[6];
        models[1] = GameAssets.dice6Model;
        AssetRequest[] textures = new AssetRequest[6];
        textures[1] = GameAssets.diceTexture;
        widget = new FireworkPalette(assets, models, textures);

        // The attribute names a_position, a_color and a_texCoord0 are the names used on the shader
        // side. The extra numbers are passed through as given.
        batch = new GenericPolygonBatch(new VertexAttributes(new VertexAttribute(1, 3, "a_position", 0), new VertexAttribute(4, 4, "a_color", 0),
                new VertexAttribute(16, 2, "a_texCoord0", 0)), 3545, null);
        batch.setDefault(2, 10f);

    }

    @Override
    public final void run() {
        // The skin must already be loaded in assets when this runs.
        Skin skin = (Skin) GameAssets.skin.get(assets);
        ScreenParams params = new ScreenParams("FPack", context, assets, context.soundEffects, bundle, skin, context.statistics, 640f, 480f, 1280f, 720f);
        // Without background there is no background config, and without androidServices nearby stays
        // null. GameScreen receives both as possibly null.
        BackgroundConfig background = context.background != null ? new BackgroundConfig(context.background) : null;
        NearbyManager nearby = null;
        ActivityHolder services = context.androidServices;
        if (services != null) {
            nearby = new NearbyManager(context.preferenceProvider, Build.MODEL, context.kryoPool);
            Context activity = services.activity;
            // A permission request is added only when the device reports the hardware feature. The
            // Wi-Fi request uses id 0 and the Bluetooth LE request uses id 1.
            boolean hasWifi = activity.getPackageManager().hasSystemFeature("android.hardware.wifi");
            ArrayList nearbyServices = nearby.services;
            if (hasWifi) {
                String[] permissions = {"android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_MULTICAST_STATE"};
                PermissionRequest request = new PermissionRequest(nearby, services, services.activity, permissions, 0);
                // Adding a service while nearby.serving is true throws, so the running check comes
                // before each add.
                if (nearby.serving) {
                    throw new GdxRuntimeException("Services must be configured on a stopped network system");
                }
                nearbyServices.add(request);
            }
            if (activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                String[] permissions = {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
                PermissionRequest request = new PermissionRequest(nearby, services, services.activity, permissions, 1);
                if (nearby.serving) {
                    throw new GdxRuntimeException("Services must be configured on a stopped network system");
                }
                nearbyServices.add(request);
            }
        }
        game = new GameScreen(context, params, context.gameId, context.saveStore,
                context.settings, soundSettings, context.activity, background,
                nearby,
                context.flavor, widget, context.fileResolver, context.errorReporter, context.feedbackSender, context.hasMultitouch,
                context.achievements,
                context.musicSettings,
                context.instantAppDetector,
                context.versionInfo,
                context.session,
                context.preferenceProvider, batch);
        // The game field is set here on this task, while context.game is only assigned by
        // DispatchTask(9) on the render thread, which also marks this task done.
        Gdx.app.postRunnable(new DispatchTask(this, 9));
    }
}
