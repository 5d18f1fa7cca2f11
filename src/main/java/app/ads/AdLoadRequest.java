/*
 * Abstract callback type, adding nothing to BaseAdCallback, taken by AdLoader.load.
 */
package app.ads;

import adsdk.BaseAdCallback;

public abstract class AdLoadRequest extends BaseAdCallback {
}
