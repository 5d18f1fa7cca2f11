/*
 * Implements every NearbyListener callback as a no-op. A listener can extend it and override only
 * the events it needs, and Nearby.addListener accepts it like any other listener.
 */
package org.welvidex.fpack.network.nearby;

public class NearbyAdapter implements NearbyListener {
   @Override
   public void onEndpointFound(EndPoint endPoint) {
   }

   @Override
   public void onEndpointLost(EndPoint endPoint) {
   }

   @Override
   public void onEndpointResolutionStarted(Object connectionPoint, String network) {
   }

   @Override
   public void onEndpointResolutionFinished(Object connectionPoint) {
   }

   @Override
   public void onDisconnected(EndPoint fromEndPoint) {
   }

   @Override
   public void onReconnecting(EndPoint endPoint) {
   }

   @Override
   public void onReceived(EndPoint fromEndPoint, Object receivedData) {
   }

   @Override
   public void onConnected(EndPoint endPoint) {
   }
}
