package app.game2;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import activity.ActivityHolder;
import common.CapacityMath;
import gameservices.GameServiceHolder;
import locale.Locale2;
import app.core4.PreferencesStore;
import scene.Background;
import app.lobby.GameKryoFactory;
import app.ads2.AdMobService;
import app.ads2.ColorScheme;
import app.ads2.FirebaseAnalyticsService;
import app.ads2.LayoutConfig;
import app.ads2.LiteManager;
import app.ads2.MusicSettings;
import reflect.ValueHolder;

/**
 * Passes the injected services through to BaseGame unchanged, apart from resolving the background
 * holder.
 */
public final class BillingCardScene extends BaseGame {

    public BillingCardScene(FirebaseAnalyticsService analyticsService,
                             ValueHolder<Background> backgroundValueHolder, GameKryoFactory gameKryoFactory,
                             ValueHolder<RequestCallback> requestCallbackValueHolder, GameServiceHolder gameServiceHolder,
                             Locale2 locale2, AdMobService adMobService, LiteManager liteManager,
                             PreferencesStore preferencesStore, ColorScheme colorScheme, Flavor flavor,
                             ActivityHolder activityHolder, FeedbackMailSender feedbackMailSender,
                             boolean adsWarning, LayoutConfig gameLayout, InstantAppDetector instantAppDetector,
                             MusicSettings ambienceMusic, PurchaseManagerGoogleBilling purchaseManagerGoogleBilling) {
        super(colorScheme, flavor, analyticsService, activityHolder, backgroundOf(backgroundValueHolder, requestCallbackValueHolder), gameKryoFactory, gameServiceHolder, locale2,
                feedbackMailSender, adsWarning, adMobService, gameLayout, instantAppDetector, ambienceMusic, liteManager, purchaseManagerGoogleBilling, preferencesStore);
    }

    /**
     * Java allows work before super only inside argument expressions. This helper lets the
     * callback holder be checked during construction while the background holder's value is read
     * once and passed on.
     */
    private static Background backgroundOf(ValueHolder<Background> backgroundValueHolder, ValueHolder<RequestCallback> requestCallbackValueHolder) {
        Background background = backgroundValueHolder.value;
        CapacityMath.requireValue(requestCallbackValueHolder.value);
        return background;
    }

}
