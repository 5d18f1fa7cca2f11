/*
 * Sets up the game activity. The constructor registers an analytics tracker as a lifecycle
 * listener. onCreate applies the stored privacy choice, picks a purchase backend and registers its
 * service before the superclass onCreate runs, so the base class forwards onCreate and later
 * lifecycle events to it. It then builds a libGDX view around a GameRunner that holds the tracker,
 * the purchase manager, the privacy settings and an exception handler that reports through ACRA.
 * When the settings enable it, a subclass overlay is stacked with that view in a RelativeLayout.
 */
package org.welvidex.fpack;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.b;

import org.acra.ACRA;
import org.welvidex.common.util.ExceptionHandler;
import org.welvidex.gsm.android.AdManager;
import org.welvidex.gsm.android.AmazonPurchaseManager;
import org.welvidex.gsm.android.AmazonPurchaseService;
import org.welvidex.gsm.android.AnalyticsTracker;
import org.welvidex.gsm.android.GooglePurchaseManager;
import org.welvidex.gsm.android.GooglePurchaseService;
import org.welvidex.gsm.android.GsmAndroidApplication;
import org.welvidex.gsm.purchase.PurchaseManager;

/**
 * Subclasses override createOverlayView and return a view when the game settings
 * enable a UI overlay.
 */
public abstract class AbstractGameActivity extends GsmAndroidApplication {

    private final String gameName;
    private final String gameVersion;
    private final GameSettings gameSettings;
    private final PrivacySettings privacySettings;
    /**
     * Stays null when the Google check fails and the device maker is not Amazon; GameRunner then
     * receives null.
     */
    private PurchaseManager purchaseManager;
    private AnalyticsTracker tracker;
    private AdManager adManager;

    protected AbstractGameActivity(String gameName, String gameVersion, GameSettings gameSettings) {
        super("org.welvidex.fpack");
        this.gameName = gameName;
        this.gameVersion = gameVersion;
        this.gameSettings = gameSettings;
        //Google tracker
        tracker = addListener(new AnalyticsTracker(this, "UA-XXXXXXXX-X"));
        //privacy
        privacySettings = new PrivacySettings(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.android.gms.analytics.a_2.a(this).d = false;
        //Read privacy settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(privacySettings.context);
        // Only a stored key overrides the default. A stored true (private mode on) becomes
        // setTrackingEnabled(false), and a missing key leaves privacySettings untouched.
        if (preferences.contains("private.mode")) {
            privacySettings.setTrackingEnabled(!preferences.getBoolean("private.mode", true));
        }
        // A failure here is logged and ignored; the base class makes the same request again in its
        // own onCreate.
        try {
            requestWindowFeature(1);
        } catch (Exception e) {
            debug("AndroidApplication", "Content already displayed, cannot request FEATURE_NO_TITLE", e);
        }
        //Setup IAB
        b api = b.a();
        int rc = api == null ? -1 : api.a(this);
        // The Google backend is chosen whenever api exists and rc is 0 or api.a(rc) accepts it;
        // the Amazon manufacturer check runs only when that fails.
        if (api != null && (rc == 0 || api.a(rc))) {
            GooglePurchaseService purchaseService = addListener(new GooglePurchaseService(this));
            purchaseManager = new GooglePurchaseManager(purchaseService);
            adManager = null;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            AmazonPurchaseService purchaseService = addListener(new AmazonPurchaseService(this));
            purchaseManager = new AmazonPurchaseManager(purchaseService);
            adManager = null;
        } else {
            purchaseManager = null;
            adManager = null;
        }
        //Super
        super.onCreate(savedInstanceState);
        //Game
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Immersive mode and the wakelock keep the game full screen and the screen on, while the
        // backend registers no accelerometer or compass listeners.
        cfg.useImmersiveMode = true;
        cfg.hideStatusBar = true;
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.useWakelock = true;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        RelativeLayout layout = new RelativeLayout(this);

        // Exceptions go to ACRA as silent reports, so they are recorded without crashing the app;
        // GameRunner and its ErrorReporter share this one handler.
        final ExceptionHandler exceptionHandler = new ExceptionHandler() {
            @Override
            public void handleException(Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }
        };
        // The multitouch flag comes from the package manager's system feature check, and the
        // returned view is the surface libGDX renders the GameRunner into.
        View gameView = initializeForView(new GameRunner(
                gsmHelper, gameName, gameVersion, gameSettings, tracker, purchaseManager, adManager, exceptionHandler,
                new ErrorReporter(this, exceptionHandler),
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH),
                privacySettings
        ), cfg);

        layout.addView(gameView);

        // When overlayEnabled is set, a subclass must override createOverlayView to return a view,
        // because the result is added to the layout directly.
        if (this.gameSettings.overlayEnabled) {
            View widgetView = createOverlayView();
            layout.addView(widgetView);
            //Layout
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            // Width fills the parent and height wraps the content; the rules pin the game view to
            // the bottom, center it, and place it below the overlay through the overlay's id.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            params.addRule(RelativeLayout.BELOW, widgetView.getId());
            gameView.setLayoutParams(params);
        }

        setContentView(layout);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        createOverlayView();
    }

    protected View createOverlayView() {
        return null;
    }

}
