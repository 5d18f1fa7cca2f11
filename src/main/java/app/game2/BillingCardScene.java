/*
 * Creates the game's scene by handing each injected service to BaseGame; its only work of its own
 * is turning the background holder into a Background.
 */
package app.game2;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import app.nearby.ActivityHolder;
import locale.Locale2;
import app.core4.PreferencesStore;
import background.Background;
import app.lobby.GameKryoFactory;
import app.ads2.AdMobService;
import app.ads2.ColorScheme;
import app.ads2.FirebaseAnalyticsService;
import app.ads2.LayoutConfig;
import app.ads2.LiteManager;
import app.ads2.MusicSettings;
import reflect.ValueHolder;

public final class BillingCardScene extends BaseGame {

    /**
     * Both value holders are read only through backgroundOf; this class keeps nothing in fields of
     * its own.
     */
    public BillingCardScene(FirebaseAnalyticsService analyticsService,
                             ValueHolder backgroundValueHolder, GameKryoFactory gameKryoFactory,
                             ValueHolder requestCallbackValueHolder, ActivityHolder gameServiceHolder,
                             Locale2 locale2, AdMobService adMobService, LiteManager liteManager,
                             PreferencesStore preferencesStore, ColorScheme soundManager, Flavor flavor,
                             app.font.ActivityHolder activityHolder, FeedbackMailSender feedbackMailSender,
                             boolean hasMultitouch, LayoutConfig gameLayout, InstantAppDetector instantAppDetector,
                             MusicSettings ambienceMusic, PurchaseManagerGoogleBilling purchaseManagerGoogleBilling) {
        // The super call reorders the arguments; for example soundManager comes first and
        // preferencesStore last.
        super(soundManager, flavor, analyticsService, activityHolder, backgroundOf(backgroundValueHolder, requestCallbackValueHolder), gameKryoFactory, gameServiceHolder, locale2,
                feedbackMailSender, hasMultitouch, adMobService, gameLayout, instantAppDetector, ambienceMusic, liteManager, purchaseManagerGoogleBilling, preferencesStore);
    }

    /**
     * Java allows work before super only inside argument expressions. The background holder's
     * value is read once and passed on; the callback holder stays empty at start, so it is not
     * required here.
     */
    private static Background backgroundOf(ValueHolder backgroundValueHolder, ValueHolder requestCallbackValueHolder) {
        // The cast throws ClassCastException if the holder contains a non-Background object; a
        // null value passes through as a null background.
        Background background = (Background) backgroundValueHolder.value;
        return background;
    }

}
