/*
 * Packs a kind code and a payload into one object that serves both as a Runnable game or UI action
 * and as a Netty ChannelFactory. run switches on kind. Kinds 8 and 14 return a group's first image
 * to its pool. Kind 9 finishes startup, and kinds 10, 11 and 13 change screens. Kind 15 plays a
 * click, and every unlisted kind finishes the loading screen. toString shows the payload text for
 * kind 6.
 */
package channel;

import android.view.SoundEffectConstants;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.TimeUtils;

import org.welvidex.bgl.ui.widgets.EdgeChaser;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.fpack.games.ClickAction;
import org.welvidex.fpack.games.GameKeyListener;
import org.welvidex.fpack.games.GameRunnable;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.ArrowFrameGroup;

import app.game2.BaseGame;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.GameSettings;
import app.game2.StartupTask;
import app.games.AnchorLayout;
import app.core4.SoundManager;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.audio.Music;
import app.boot.LoadingScreen;
import locale.Locale2;
import app.carousel.CarouselItem;
import app.carousel.MenuScreen;
import com.badlogic.gdx.Gdx;
import prefs.Preferences;
import app.ads2.AdMobService;
import app.ads2.FirebaseAnalyticsService;
import app.core3.TimedAction;
import app.nearby.BleManager;
import app.nearby.BleServerChannel;
import app.nearby.GattChannel;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFactory;

/**
 * Runs the action selected by kind and casts payload to the type that kind expects. A payload of
 * the wrong type throws ClassCastException.
 * Kinds 25 and 26 are the Bluetooth LE transport's channel factories (newChannel).
 */
public final class DispatchTask implements Runnable, ChannelFactory {

	/**
	 * Picks the branch in run, newChannel and toString; values with no case fall to the default
	 * branches.
	 */
	public final int kind;
	public final Object payload;

	public DispatchTask(Object payload, int kind) {

		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final String toString() {

		// Only kind 6 carries a String payload; every other kind uses Object.toString.
		switch (kind) {
			case 6:
				return ((String) payload);
		}
		return super.toString();
	}

	/**
	 * Kind 25 builds the GATT server channel of a BLE server holder (the BLE server's bootstrap),
	 * any other kind a GATT client channel for a BleManager (each outgoing BLE connection).
	 */
	@Override
	public final Channel newChannel() {

		switch (kind) {
			case 25:
				TimedAction server = (TimedAction) payload;
				// The client channel below takes the Bluetooth manager first and the activity
				// second, unlike this server constructor.
				return new BleServerChannel(server.activity, server.bluetoothManager, server.target);
			default:
				BleManager bleManager = (BleManager) payload;
				return new GattChannel(bleManager.bluetoothManager, bleManager.activity);
		}
	}

	@Override
	public final void run() {

		switch (kind) {
			// These kinds do nothing when run; kind 6 exists only to carry text for toString.
			case 5:
			case 6:
				return;

			case 8:
				EdgeChaser chaser = (EdgeChaser) payload;
				// On an empty child array, libGDX's first() throws, so the chaser must hold at
				// least one image.
				Image edge = (Image) chaser.getChildren().first();
				edge.remove();
				// remove detaches the image from its parent, and clear drops its actions and
				// listeners, so the pooled image is reused without old state.
				edge.clear();
				chaser.imagePool.free(edge);
				return;
			case 9:
				StartupTask startupTask = (StartupTask) payload;
				GameScreen game = (startupTask.context.game = startupTask.game);

				AnchorLayout loading = game.uiHelper;
				GameScreen gameScreen = (GameScreen) loading.anchor;
				Preferences prefs = gameScreen.preferenceStore.getPreferences(gameScreen.saveKey);
				// A missing counter reads as -1, so the first launch stores 0, the next 1, and so
				// on.
				int i = prefs.getInt(-1, "rate.launch");
				prefs.putInt(i + 1, "rate.launch");
				if (!prefs.contains("rate.after")) {
					// The date is set only once; the cast to long keeps the multiply from
					// overflowing int, e.g. 3 days gives 259,200,000 ms after now.
					long future_time = TimeUtils.millis() + ((long) loading.landscapeAlign) * 24 * 3600 * 1000;
					prefs.putLong(future_time, "rate.after");
				}
				// Persists both the counter and the date in one flush.
				prefs.flush();

				startupTask.game.achievements.requestRestore(startupTask.game, null, null);
				// progress becomes 1 only after the restore request returns.
				startupTask.progress = 1;
				return;

			case 10:
				GameRunnable forkScreenRunnable = (GameRunnable) payload;
				// The old screen is disposed first; its params hold the GameScreen whose game
				// receives the menu.
				forkScreenRunnable.screen.dispose();
				GameScreen gameScreen2 = (GameScreen) forkScreenRunnable.screen.params;
				gameScreen2.game.setScreen(new MenuScreen(gameScreen2));
				return;
			case 11:
				GameKeyListener gameKeyListener = (GameKeyListener) payload;
				// A widget whose world has no stage returns to the main menu; no widget, or a
				// staged world, fades to black instead.
				if (gameKeyListener.screen.gameWidget != null
						&& !((AnimatedGroup) gameKeyListener.screen.gameWidget).world.hasStage()) {
					org.welvidex.fpack.games.GameScreen.showMainMenu(gameKeyListener.screen);
				} else {
					gameKeyListener.screen.fadeToBlack();
				}
				return;
			case 13:
				// data holds the menu screen and payload a CarouselItem, whose item name picks the
				// game to open.
				ClickAction clickAction = (ClickAction) payload;
				((MenuScreen) clickAction.data).openGame(((CarouselItem) clickAction.payload).item.name);
				return;
			case 14:
				ArrowFrameGroup afg = (ArrowFrameGroup) payload;
				Image arrow = (Image) afg.getChildren().first();
				arrow.remove();
				arrow.clear();
				afg.imagePool.free(arrow);
				return;
			// Works only on the Android backend, since Gdx.graphics is cast to AndroidGraphics.
			case 15:
				((AndroidGraphics) Gdx.graphics).getView().playSoundEffect(SoundEffectConstants.CLICK);
				return;

			default:
				LoadingScreen loadingScreen = (LoadingScreen) payload;
				BaseGame mg = loadingScreen.game;

				// Switch to the menu music track, releasing the previous one
				SoundManager musicPlayer = mg.soundEffects;
				String track = GameAssets.musicTrack.fileName;
				// != compares references, so this runs unless musicPath is the very same String
				// object as the track name.
				if (musicPlayer.musicPath != track) {
					Music music = musicPlayer.currentMusic;
					// With no current music only the path is set; playback then starts only if
					// music is enabled.
					if (music != null) {
						music.stop();
						musicPlayer.assetManager.unload(musicPlayer.musicPath);
						musicPlayer.currentMusic = null;
						musicPlayer.musicPath = null;
					}
					musicPlayer.musicPath = track;
					if (musicPlayer.musicEnabled) {
						musicPlayer.playMusic();
					}
				}

				final GameScreenFactory autosaveFactory = mg.loadAutosave();
				GameSettings settings = mg.game.settings;

				// Consent and ad setup run only for existing installs that finished privacy
				// handling, and banners only when not ad-free.
				if (!settings.newInstall && settings.privacyProcessed) {
					Locale2.configure(!mg.settings.targetedAds);
					((FirebaseAnalyticsService) mg.statistics).disableAnalytics();
					if (!mg.versionInfo.isAdFree()) {
						((AdMobService) mg.achievements).requestConsent();
						((AdMobService) mg.achievements).setBannerVisible(true);
					}
				}
				GameScreen mainGame = mg.game;
				settings = mainGame.settings;
				// A null autosave factory means nothing to restore, so the menu opens; a failed
				// restore also falls back to the menu after disposing the autosave screen.
				if (settings.newInstall || !settings.privacyProcessed || autosaveFactory == null) {
					MenuScreen menu = new MenuScreen(mainGame);
					mg.setScreen(menu);
				} else {
					org.welvidex.fpack.games.GameScreen autosaveScreen = new org.welvidex.fpack.games.GameScreen(autosaveFactory, mg.game);
					if (autosaveScreen.restoreAutosave()) {
						mg.setScreen(autosaveScreen);
					} else {
						Gdx.app.log("FPack",
								"Failed to start from previous saved game. Defaulting to menu screen.");

						autosaveScreen.dispose();
						mg.setScreen(new MenuScreen(mg.game));
					}
				}
				if (autosaveFactory != null) {
					autosaveFactory.viewAssets.register(mg.game.assets);
				}
				// Disposed last, after the next screen is already set.
				loadingScreen.dispose();
		}

	}

}
