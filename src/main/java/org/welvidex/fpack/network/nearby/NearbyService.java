/*
 * A transport driven by Nearby: it receives flag changes through its setters, and its connection
 * point infos are sent to peers on channel activation.
 */
package org.welvidex.fpack.network.nearby;

public interface NearbyService {
   boolean getAdvertise();

   Iterable<Object> getConnectionPointInfos();

   boolean getDiscover();

   boolean getRunning();

   void setAdvertise(boolean advertise);

   void setDiscover(boolean discover);

   void setRunning(boolean running);
}
