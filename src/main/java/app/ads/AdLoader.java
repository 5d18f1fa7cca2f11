/*
 * Static load entry points for a plain ad request and a manager ad request, each checking its
 * arguments in order. As written, every branch of both methods ends by throwing a
 * NullPointerException, so neither returns normally.
 */
package app.ads;

import android.content.Context;

import admanager.ManagerAdRequest;

import adsdk.BaseAdRequest;

public abstract class AdLoader {
    /**
     * Checks context first, then adUnitId, then adRequest; loadCallback is not read.
     */
    public static void load(Context context, String adUnitId, BaseAdRequest adRequest, AdLoadRequest loadCallback) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        } else if (adUnitId == null) {
            throw new NullPointerException("AdUnitId cannot be null.");
        } else if (adRequest != null) {
            throw new NullPointerException("LoadCallback cannot be null.");
        } else {
            throw new NullPointerException("AdRequest cannot be null.");
        }
    }

    /**
     * Checks context, then adUnitId; adRequest and loadCallback are not read.
     */
    public static void load(Context context, String adUnitId, ManagerAdRequest adRequest, AdLoadRequest loadCallback) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        } else if (adUnitId != null) {
            throw new NullPointerException("AdManagerAdRequest cannot be null.");
        } else {
            throw new NullPointerException("AdUnitId cannot be null.");
        }
    }
}
