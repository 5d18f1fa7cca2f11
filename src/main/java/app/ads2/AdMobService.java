/*
 * Manages a banner and an interstitial ad for one Activity, placing views in the given
 * FrameLayout. initializeAds sets adRequest once, and that non-null request gates rebuildBanner,
 * setBannerVisible and isSuppressed. requestConsent calls initializeAds when the consent state
 * allows ads, either at once or from the consent callbacks. rebuildBanner removes the old views
 * and adds a black strip and a banner sized to the screen width. onPause and onResume forward to
 * the banner while it exists.
 */
package app.ads2;

import com.badlogic.gdx.Gdx;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.zzcbg;
import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.welvidex.fpack.lite.R;
import org.welvidex.fpack.widgets.InterstitialCallback;

import t4.s_2;
import t4.t_2;

import app.core4.AdSettings;

public final class AdMobService extends LifecycleAdapter implements AdSettings {
    public final Activity activity;
    public t4.g_2 adRequest;
    public t4.i_2 bannerView;
    public View blackBackground;
    public c5.a_2 interstitial;
    public InterstitialCallback pendingCallback;
    public zzj consentInfo;
    public final String bannerId;
    public final FrameLayout container;
    public final String interstitialId;
    public final AtomicBoolean initStarted = new AtomicBoolean(false);
    public final int adViewId = R.id.adViewId;
    public boolean bannerVisible;
    public int bannerHeight;

    public AdMobService(Activity activity, FrameLayout frameLayout, String bannerId, String interstitialId) {
        this.activity = activity;
        this.container = frameLayout;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
    }

    // Starts the Mobile Ads SDK once and prepares the shared ad request.
    public final void initializeAds() {
        // getAndSet returns the previous value, so only the first caller continues, even when
        // several threads race; later calls return at once.
        if (this.initStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this.activity);
        ArrayList arrayList = new ArrayList();
        arrayList.add("B3EEABB8EE11C2BE770B684D95219ECB");
        arrayList.add("5B966C7633FC80EF30487160344D369F");
        arrayList.add("AF2846D59096FB6E0379BDBF7C480B2B");
        arrayList.add("A08E9FDAD593C35A21C6FBAB8435BCEE");
        arrayList.add("3B6E6021ED2BC963F5C0FCB8DE0B3D7B");
        arrayList.add("4FFF0860ED646E01A0219FE640CCCDB4");
        ArrayList testDevices = new ArrayList();
        s_2 personalization = s_2.DEFAULT;
        testDevices.clear();
        // The list is copied into a fresh list that goes into the configuration passed to
        // MobileAds.a.
        testDevices.addAll(arrayList);
        MobileAds.a(new t_2(-1, -1, null, testDevices, personalization));
        r9.c_2 builder = new r9.c_2(18);
        // adRequest is assigned last, so the gates that test it open only after the configuration
        // above has been applied.
        this.adRequest = new t4.g_2(builder);
    }

    public final void rebuildBanner() {
        // The height is reset first, so it reads 0 whenever the method returns early without a
        // request.
        this.bannerHeight = 0;
        t4.k_2 oldBanner = this.bannerView;
        if (oldBanner != null) {
            // The old banner is removed from the container before a() is called on it, and the
            // field is cleared, so no stale view is left behind.
            this.container.removeView(oldBanner);
            oldBanner.a();
        }
        this.bannerView = null;
        View view = this.blackBackground;
        if (view != null) {
            this.container.removeView(view);
        }
        this.blackBackground = null;
        // Without a request, both view fields stay null and no views are added.
        if (this.adRequest == null) {
            return;
        }
        Gdx.app.log("AdMobService", "Creating banner view");
        Activity activity = this.activity;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Converts pixels to dp with truncation; e.g. 1080 px at density 2.75 gives 392.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        t4.h_2 adSize = zzcbg.zzc(activity, widthDp, 50, 0);
        adSize.d = true;
        // When the computed size equals h_2.k, the code falls back to h_2.j.
        if (Objects.equals(adSize, t4.h_2.k)) {
            adSize = t4.h_2.j;
        }
        // bannerHeight takes field b of the size that is actually used.
        this.bannerHeight = adSize.b;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 0;
        layoutParams.gravity = Gravity.TOP;
        // This view gets 2 px less bottom margin than the banner, so it reaches 2 px further down.
        // E.g. height 2000, top inset 100 and a 150 px banner give 1748 here and 1750 for the banner.
        layoutParams.bottomMargin = Gdx.graphics.getHeight() - Gdx.graphics.getSafeInsetTop() - adSize.a(activity) - 2;
        View view2 = new View(activity);
        view2.setBackgroundColor(Color.argb(255, 0, 0, 0));
        view2.setLayoutParams(layoutParams);
        // The black view is added before the banner, so the banner, added later, is drawn on top
        // of it.
        this.container.addView(view2);
        this.blackBackground = view2;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner starts the top inset below the top, the same offset subtracted in its bottom margin.
        layoutParams2.topMargin = Gdx.graphics.getSafeInsetTop();
        layoutParams2.gravity = Gravity.TOP;
        layoutParams2.bottomMargin = Gdx.graphics.getHeight() - Gdx.graphics.getSafeInsetTop() - adSize.a(activity);
        t4.i_2 adView = new t4.i_2(activity);
        adView.setBackgroundColor(Color.BLACK);
        // The fixed id R.id.adViewId is set on every rebuilt banner.
        adView.setId(this.adViewId);
        adView.setLayoutParams(layoutParams2);
        adView.setAdUnitId(this.bannerId);
        this.container.addView(adView);
        adView.setAdSize(adSize);
        t4.g_2 request = this.adRequest;
        Objects.requireNonNull(request);
        // The shared request was checked above, so load failures here do not come from a missing
        // request.
        adView.b(request);
        this.bannerView = adView;
    }

    public final void requestConsent() {
        Activity activity = this.activity;
        y0.b_2 builder = new y0.b_2(3);
        c8.h_2 params = new c8.h_2(builder);
        zzj consentInformation = zza.zza(activity).zzb();
        this.consentInfo = consentInformation;
        // When the update succeeds, the lambda calls zzd with a ConsentUpdateFailureListener,
        // which re-checks canRequestAds; update errors go to ConsentErrorLogger.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> zza.zza(activity).zzc().zzd(activity, new ConsentUpdateFailureListener(this)), new ConsentErrorLogger());
        zzj info = this.consentInfo;
        // Checks right away as well, so consent the SDK already holds lets ads start without
        // waiting; initializeAds' guard makes any later call return at once.
        if (info.canRequestAds()) {
            initializeAds();
        }
    }

    @Override
    public final void onCreate() {
    }

    /** No ad may be shown until initializeAds has built the shared request. */
    @Override
    public final boolean isSuppressed() {
        return this.adRequest == null;
    }

    public final void setBannerVisible(boolean visible) {
        // Before initialization the call is ignored and bannerVisible is left unchanged.
        if (this.adRequest == null) {
            return;
        }
        Gdx.app.log("AdMobService", "Changing ad banner visibility to: " + visible);
        this.bannerVisible = visible;
        // View changes run on the UI thread; showing with no banner builds one first, so the new
        // views also get the visibility.
        this.activity.runOnUiThread(() -> {
            if (visible && this.bannerView == null) rebuildBanner();
            // GONE rather than INVISIBLE, so hidden views take no layout space.
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (this.bannerView != null) this.bannerView.setVisibility(visibility);
            if (this.blackBackground != null) this.blackBackground.setVisibility(visibility);
        });
    }

    @Override
    public final void onPause() {
        // Forwards the pause to the banner only while one exists; onResume does the same with d().
        t4.k_2 banner = this.bannerView;
        if (banner != null) {
            banner.c();
        }
    }

    @Override
    public final void onResume() {
        t4.k_2 banner = this.bannerView;
        if (banner != null) {
            banner.d();
        }
    }
}
