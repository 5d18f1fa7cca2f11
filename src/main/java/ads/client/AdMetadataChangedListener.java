/*
 * Marker binder interface for ad metadata change listeners. It declares no methods beyond
 * IInterface.
 */
package ads.client;

import android.os.IInterface;

public
interface AdMetadataChangedListener extends IInterface {
}
