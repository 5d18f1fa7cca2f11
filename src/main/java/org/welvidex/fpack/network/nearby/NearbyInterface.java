/*
 * Queries and activates one transport; Nearby holds one for Wi-Fi and one for Bluetooth.
 */
package org.welvidex.fpack.network.nearby;

public interface NearbyInterface {
   boolean canAdvertise();

   boolean canBeActivated();

   void activate();

   boolean isActivated();
}
