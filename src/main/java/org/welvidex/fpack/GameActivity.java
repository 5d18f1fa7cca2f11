/*
 * Android entry activity that builds the game's services, hands them to one scene object, then
 * assembles the libGDX Android backend field by field and shows its surface full screen. onCreate,
 * onNewIntent and onWindowFocusChanged forward to setupGame, handleNewIntent and
 * handleWindowFocusChanged, which call the superclass methods themselves. setupGame adds the
 * analytics and ads services as listeners before it calls super.onCreate. It then builds the scene
 * from preferences, install source, billing and the other services, fills the Gdx statics and
 * attaches the view. Deeplink intents, at launch or later, are only logged.
 */
package org.welvidex.fpack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidVisibilityListener;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.GdxNativesLoader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

import kotlin.collections.ArraysKt;

import crash.CrashReporter;

import crashcore.CrashController;

import crashkeys.CustomKeyWriter;

import app.game2.BillingCardScene;
import app.game2.FeedbackMailSender;
import app.game2.Flavor;
import app.game2.InstantAppDetector;
import app.game2.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

import app.lobby.GameKryoFactory;

import locale.Locale2;

import app.nearby.ActivityHolder;

import app.ads2.AdMobService;
import app.ads2.FirebaseAnalyticsService;
import app.ads2.GamesSession;
import app.ads2.AndroidActivity;
import platform.ConsentWrapper;
import app.ads2.LayoutConfig;
import app.ads2.LiteManager;
import app.ads2.MusicSettings;

import com.google.android.gms.common.ConnectionResult;

import playservices.AvailabilityChecker;
import playservices.ServiceVersion;

import app.core4.MigratingPreferences;
import app.core4.PreferencesStore;


import reflect.ValueHolder;


public final class GameActivity extends AndroidActivity {
   /**
    * Root container for the game surface. It is handed to the ads service before the surface view
    * is added to it.
    */
   public FrameLayout layout;
   public final String bannerAdUnitId;
   public final String interstitialAdUnitId;
   /**
    * Set once in setupGame from the installer package name and passed to the scene.
    */
   public Flavor installSource;

   public GameActivity() {
      this.bannerAdUnitId = "<BANNER_AD_UNIT_ID>";
      this.interstitialAdUnitId = "<INTERSTITIAL_AD_UNIT_ID>";
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // super.onCreate is not called here; setupGame calls it partway through, after the listeners
      // are added.
      this.setupGame(savedInstanceState);
   }

   @Override
   public final void onNewIntent(Intent intent) {
      this.handleNewIntent(intent);
   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      this.handleWindowFocusChanged(hasFocus);
   }

   /**
    * Logs only when the action is VIEW and a data URI is present. areEqual accepts null, so an
    * intent without an action simply fails the check.
    */
   public final void handleDeeplink(Intent intent) {
      Uri data = intent.getData();
      if (Intrinsics.areEqual(Intent.ACTION_VIEW, intent.getAction()) && data != null) {
         Log.i(this.tag, "Deeplink: " + data);
      }
   }

   public final void setupGame(Bundle savedInstanceState) {
      try {
         // FEATURE_NO_TITLE throws once content is already set; the catch tolerates that.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      } catch (Exception e) {
         Log.i(this.tag, "Content already displayed, cannot request FEATURE_NO_TITLE", e);
      }

      // FLAG_FORCE_NOT_FULLSCREEN is cleared so it cannot override FLAG_FULLSCREEN.
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      this.layout = new FrameLayout(this);
      FirebaseAnalyticsService analyticsService = new FirebaseAnalyticsService(this);
      // Both services are added to listeners before super.onCreate is reached below.
      this.listeners.add(analyticsService);
      GameKryoFactory kryoFactory = new GameKryoFactory();
      ActivityHolder activityHolder = new ActivityHolder(this);
      AvailabilityChecker checker = AvailabilityChecker.instance;
      // Play Services is checked against a minimum version, and the result decides whether a games
      // session is created.
      int status = checker.isGooglePlayServicesAvailable(this, ServiceVersion.MIN_VERSION);
      // A user-recoverable error still counts as available.
      boolean playServicesAvailable = status == ConnectionResult.SUCCESS || checker.isUserRecoverable(status);
      // Passed to the scene with no value set here.
      ValueHolder requestCallbackHolder = new ValueHolder();
      ValueHolder backgroundHolder = new ValueHolder();
      // Without Play Services, backgroundHolder stays empty when passed to the scene.
      if (playServicesAvailable) {
         GamesSession gamesSession = new GamesSession(this);
         backgroundHolder.value = new ConsentWrapper(gamesSession);
      }

      Context applicationContext = this.getApplicationContext();
      LiteManager liteManager = new LiteManager(applicationContext);
      AdMobService adsService = new AdMobService(this, this.layout, this.bannerAdUnitId, this.interstitialAdUnitId);
      this.listeners.add(adsService);
      // Called after the window flags are set and the listeners are registered.
      super.onCreate(savedInstanceState);

      try {
         CrashReporter reporter = CrashReporter.getInstance();
         String debugValue = Boolean.toString(false);
         CrashController controller = reporter.core.controller;
         // If the controller is null, getClass throws a NullPointerException, which the outer
         // catch logs.
         controller.getClass();
         try {
            ((CustomKeyWriter) controller.metadata.customKeys).setKey("debug", debugValue);
         } catch (IllegalArgumentException e) {
            Context context = controller.context;
            // Debuggable builds rethrow, others log and continue.
            if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
               throw e;
            }
            // On a non-debuggable build, the rejected key is logged and skipped.
            Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
         }
      } catch (Exception e) {
         // Any failure while setting up the crash key is logged, and startup continues.
         Log.e(this.tag, "Failed to initialize Crashlytics", e);
      }

      Locale2 errorReporter = new Locale2();
      Locale2.setDebugMode(false);
      PrefsStore prefsStore = new PrefsStore(this);
      // fileList returns the names of the app's private files, which are used to detect an
      // existing fpack.prefs file.
      String[] fileNames = this.fileList();
      // Wrap the store when no fpack.prefs file exists yet
      PreferencesStore preferences = ArraysKt.contains(fileNames, "fpack.prefs") ? prefsStore : new MigratingPreferences(prefsStore);
      AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
      // Accelerometer and compass input are turned off for the backend.
      config.useAccelerometer = false;
      config.useCompass = false;
      String name = null;

      // Detect the store the app was installed from
      try {
         // From Android R onward the installer comes from getInstallSourceInfo, and older versions
         // use getInstallerPackageName. If either throws, name stays null.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            name = this.getPackageManager().getInstallSourceInfo(this.getPackageManager().getApplicationInfo(this.getPackageName(), 0).packageName).getInstallingPackageName();
         } else {
            name = this.getPackageManager().getInstallerPackageName(this.getPackageName());
         }
      } catch (Exception e) {
      }

      // A known installer package maps to a store label. Any other non-null name gives "Android "
      // plus the name, such as "Android x.y", and null gives "Android".
      this.installSource = Intrinsics.areEqual(name, "com.android.vending") ? new Flavor("Play Store")
            : Intrinsics.areEqual(name, "com.amazon.venezia") ? new Flavor("Amazon")
            : name != null ? new Flavor("Android ".concat(name)) : new Flavor("Android");
      app.font.ActivityHolder fontActivityHolder = new app.font.ActivityHolder(this);
      FeedbackMailSender mailSender = new FeedbackMailSender(this, errorReporter);
      // Multitouch support is read from the system feature flag and passed to the scene.
      boolean hasMultitouch = this.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
      LayoutConfig layoutConfig = new LayoutConfig();
      InstantAppDetector instantAppDetector = new InstantAppDetector(this);
      MusicSettings musicSettings = new MusicSettings(this);
      PurchaseManagerGoogleBilling billing = new PurchaseManagerGoogleBilling(this);
      BillingCardScene scene = new BillingCardScene(analyticsService, backgroundHolder, kryoFactory, requestCallbackHolder, activityHolder, errorReporter, adsService, liteManager, preferences, this.soundManager, this.installSource, fontActivityHolder, mailSender, hasMultitouch, layoutConfig, instantAppDetector, musicSettings, billing);

      // Backend initialization
      GdxNativesLoader.load();
      // The backend is built by hand: logger, graphics, input, audio, files, net, listener and
      // handler are assigned directly.
      this.applicationLogger = new AndroidApplicationLogger();
      ResolutionStrategy configuredStrategy = config.resolutionStrategy;
      // A null resolution strategy in the config falls back to FillResolutionStrategy.
      ResolutionStrategy resolutionStrategy = configuredStrategy == null ? new FillResolutionStrategy() : configuredStrategy;
      // Graphics is created first because input needs its surface view.
      View surfaceView = (this.graphics = new AndroidGraphics(this, config, resolutionStrategy)).getView();
      this.input = new DefaultAndroidInput(this, this, surfaceView, config);
      this.audio = new DefaultAndroidAudio(this, config);
      this.getFilesDir();
      AssetManager assets = this.getAssets();
      this.files = new DefaultAndroidFiles(assets, this, true);
      this.net = new AndroidNet(this, config);
      // The scene becomes the application listener that the backend drives.
      this.listener = scene;
      this.handler = new Handler();
      this.useImmersiveMode = true;
      this.clipboard = new AndroidClipboard(this);
      // Audio pauses and is disposed along with the app; resume does nothing.
      this.addLifecycleListener(new LifecycleListener() {
         @Override
         public void resume() {
         }

         @Override
         public void pause() {
            audio.pause();
         }

         @Override
         public void dispose() {
            audio.dispose();
         }
      });
      // The Gdx statics are set only after every backend field exists, so code using Gdx.* sees a
      // complete backend.
      Gdx.app = this;
      Gdx.input = this.input;
      Gdx.audio = this.audio;
      Gdx.files = this.files;
      Gdx.graphics = this.graphics;
      Gdx.net = this.net;
      this.useImmersiveMode(this.useImmersiveMode);
      if (this.useImmersiveMode) {
         // Created only while immersive mode is on, which is always the case here.
         new AndroidVisibilityListener().createListener(this);
      }

      // The body only null-checks input.
      if (this.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
         this.input.getClass();
      }

      View graphicsView = this.graphics.getView();
      // The surface fills the layout.
      graphicsView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.layout.addView(graphicsView);
      // Content is shown through the layout, centered and matching the parent.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.gravity = Gravity.CENTER;
      this.setContentView(this.layout, params);
      // Immersive mode is applied again after the content view is set.
      this.useImmersiveMode(true);

      try {
         // A further visibility listener is created by reflection. Any exception, such as a
         // missing method, is reported through error, and startup continues.
         Object instance = AndroidVisibilityListener.class.newInstance();
         AndroidVisibilityListener.class.getDeclaredMethod("createListener", AndroidApplicationBase.class).invoke(instance, this);
      } catch (Exception e) {
         this.error("AndroidApplication", "Failed to create AndroidVisibilityListener", e);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         // On Android P and later, content may extend into short-edge display cutouts.
         this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }

      // The launch intent gets the same deeplink check as later intents.
      this.handleDeeplink(this.getIntent());
   }

   public final void handleNewIntent(Intent intent) {
      // The superclass handles the intent before the deeplink is logged.
      super.onNewIntent(intent);
      this.handleDeeplink(intent);
   }

   public final void handleWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Immersive mode is reapplied each time focus returns; losing focus does nothing.
      if (hasFocus) {
         this.useImmersiveMode(true);
      }
   }
}
