// Stand-in for gdx-pay's Google Play billing module (gdx-pay-android-googlebilling, not on Maven Central): no store, nothing is ever paid.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private PurchaseObserver observer;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        // Fails the install at once and never contacts a store, whereas gdx-pay's Google billing
        // manager connects to Play billing before reporting the install result.
        observer.handleInstallError(new GdxPayException("Google Play billing is not available"));
    }

    @Override
    public boolean installed() {
        return false;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (observer != null) observer.handlePurchaseError(new GdxPayException("Google Play billing is not available"));
    }

    @Override
    public void purchaseRestore() {
        if (observer != null) observer.handleRestoreError(new GdxPayException("Google Play billing is not available"));
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
