/*
 * Callbacks for nearby-network events; onEndpointFound fires once per newly registered endpoint,
 * under the listeners lock.
 */
package org.welvidex.fpack.network.nearby;

public interface NearbyListener {
   void onEndpointFound(EndPoint endPoint);

   void onEndpointLost(EndPoint endPoint);

   void onEndpointResolutionStarted(Object endPointData, String origin);

   void onEndpointResolutionFinished(Object endPointData);

   void onDisconnected(EndPoint fromEndPoint);

   void onReconnecting(EndPoint endPoint);

   void onReceived(EndPoint fromEndPoint, Object receivedData);

   void onConnected(EndPoint endPoint);
}
