/*
 * Holds the shared state of the nearby network: the local endpoint identity, a registry of
 * discovered endpoints keyed by UUID, the listeners, and the services that the running, advertise
 * and discover flags are pushed to. The constructor derives mDNS and Bluetooth identifiers from
 * the service name, resolves a machine UUID that persists across runs, and detects the OS type.
 * Services must be added while stopped. setRunning(false) disposes and clears every endpoint.
 * MessageHandler calls onEndPointDiscovered to bind connections and getConnectionPointInfos to
 * advertise this machine.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import unnamed.Checks;
import unnamed.Platform;
import unnamed.PrefProvider;
import unnamed.Prefs;

public final class Nearby {

   private final ArrayList<NearbyListener> listeners;
   /**
    * Concurrent because onEndPointDiscovered can run for several channels at once; registration
    * relies on putIfAbsent.
    */
   private final ConcurrentHashMap<UUID, EndPoint> endpoints;
   private final List<NearbyService> networkServices;
   private final EndPointInfo local;
   private final String mDNSServiceName;
   private final String mDNSServiceType;
   private final UUID btServiceUUID;
   private final PrefProvider prefProvider;
   private final Pool<Kryo> kryoPool;
   private final String prefStore;
   private boolean running, advertise, discover;
   private final String tag;
   private NearbyInterface bluetooth;
   private NearbyInterface wifi;

   public Nearby(PrefProvider prefProvider, String prefStore, String displayName, String mDNSServiceName, Pool<Kryo> kryoPool) {
      this.prefProvider = prefProvider;
      this.prefStore = prefStore;
      this.kryoPool = kryoPool;
      // Dots become dashes after lowercasing, so "My.Game" gives "my-game" and the type below
      // becomes "_my-game._tcp.".
      this.mDNSServiceName = Pattern.compile("\\.").matcher(mDNSServiceName.toLowerCase(Locale.ROOT)).replaceAll("-");
      this.mDNSServiceType = "_" + this.mDNSServiceName + "._tcp.";
      // Built from the raw name, not the lowercased one, so "My.Game" and "my.game" share an mDNS
      // name but get different Bluetooth UUIDs.
      this.btServiceUUID = UUID.nameUUIDFromBytes(mDNSServiceName.getBytes(Charset.forName("UTF-8")));
      listeners = new ArrayList<>();
      endpoints = new ConcurrentHashMap<>();
      networkServices = new ArrayList<>();
      tag = "Nearby";

      UUID machineUID = null;
      // The system property takes priority; a malformed value is logged and the stored preference
      // is tried next.
      if (System.getProperty("gsm.multiplayer.id") != null)
         try {
            machineUID = UUID.fromString(System.getProperty("gsm.multiplayer.id"));
            Platform.app.log(tag, "Machine UID set from system properties to '" + machineUID + "'");
         } catch (Exception e) {
            Platform.app.error(tag, "Failed to parse provided UUID as system property", e);
         }
      if (machineUID == null) {
         final Prefs pref = this.prefProvider.get(this.prefStore);
         // A readable stored UID is reused; otherwise a random one is generated, stored and
         // flushed so later runs keep the same identity.
         if (pref.contains("org.welvidex.gsm.multiplayer"))
            try {
               machineUID = UUID.fromString(pref.getString("org.welvidex.gsm.multiplayer"));
               Platform.app.log(tag, "Machine UID taken from previous run to '" + machineUID + "'");
            } catch (Exception e) {
               // an unreadable stored UID is replaced by a new one below
            }
         if (machineUID == null) {
            machineUID = UUID.randomUUID();
            pref.putString("org.welvidex.gsm.multiplayer", machineUID.toString());
            pref.flush();
            Platform.app.log(tag, "Machine UID defined to '" + machineUID + "'");
         }
      }
      EndPointType machineOS;
      // 1: iOS, 2: Android, otherwise the desktop OS is detected from its name
      switch (WhenMappings.$EnumSwitchMapping$0[Platform.app.getType().ordinal()]) {
         case 1:
            machineOS = EndPointType.iOS;
            break;
         case 2:
            machineOS = EndPointType.Android;
            break;
         default:
            // Substring tests run in order, and "darwin" is checked before "win" because "darwin"
            // contains "win".
            String osName = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
            if (osName.indexOf("mac") >= 0 || osName.indexOf("darwin") >= 0)
               machineOS = EndPointType.MacOS;
            else if (osName.indexOf("win") >= 0)
               machineOS = EndPointType.Windows;
            else if (osName.indexOf("nux") >= 0)
               machineOS = EndPointType.Linux;
            else
               machineOS = EndPointType.Unknown;
            break;
      }
      this.local = new EndPointInfo(machineUID, displayName, machineOS);
      // Sets the minlog logger for the whole process, not just this instance.
      Log.setLogger(new Nearby$GdxStyleLogger());
   }

   /**
    * Adding a service while running fails through Checks.fail, since the service list is not
    * synchronized and is iterated when flags change.
    */
   public final void add(NearbyService networkService) {
      if (!running)
         networkServices.add(networkService);
      else
         Checks.fail("Services must be configured on a stopped network system");
   }

   public final void addListener(NearbyListener nearbyListener) {
      // The list itself is the lock; the same lock guards the listener iteration in
      // onEndPointDiscovered.
      synchronized (listeners) {
         listeners.add(nearbyListener);
      }
   }

   public final boolean getAdvertise() {
      return advertise;
   }

   public final NearbyInterface getBluetooth() {
      return bluetooth;
   }

   public final UUID getBtServiceUUID() {
      return btServiceUUID;
   }

   public final Iterable<Object> getConnectionPointInfos() {
      // Collects each service's iterable, then flattens them in service order into a fresh list.
      ArrayList<Iterable<Object>> infosPerService = new ArrayList<>(networkServices.size());
      for (NearbyService networkService : networkServices)
         infosPerService.add(networkService.getConnectionPointInfos());
      ArrayList<Object> connectionPointInfos = new ArrayList<>();
      for (Iterable<Object> infos : infosPerService)
         for (Object info : infos)
            connectionPointInfos.add(info);
      return connectionPointInfos;
   }

   public final boolean getDiscover() {
      return discover;
   }

   public final ConcurrentHashMap<UUID, EndPoint> getEndpoints() {
      return endpoints;
   }

   public final Pool<Kryo> getKryoPool() {
      return kryoPool;
   }

   public final ArrayList<NearbyListener> getListeners() {
      return listeners;
   }

   public final EndPointInfo getLocal() {
      return local;
   }

   public final String getMDNSServiceName() {
      return mDNSServiceName;
   }

   public final String getMDNSServiceType() {
      return mDNSServiceType;
   }

   public final PrefProvider getPrefProvider() {
      return prefProvider;
   }

   public final String getPrefStore() {
      return prefStore;
   }

   public final boolean getRunning() {
      return running;
   }

   public final NearbyInterface getWifi() {
      return wifi;
   }

   public final EndPoint onEndPointDiscovered(EndPointInfo discoveredEndpointInfo) {
      // If two threads race for the same id, only the putIfAbsent winner is stored and announced;
      // the loser gets the winner's endpoint back, so onEndpointFound fires once per id.
      EndPoint endPoint = endpoints.get(discoveredEndpointInfo.getId());
      if (endPoint == null) {
         EndPoint newEndPoint = new EndPoint(this, discoveredEndpointInfo);
         endPoint = endpoints.putIfAbsent(discoveredEndpointInfo.getId(), newEndPoint);
         if (endPoint == null) {
            endPoint = newEndPoint;
            // Listeners are called on the discovering thread while the listeners lock is held.
            synchronized (listeners) {
               for (int i = 0, size = listeners.size(); i < size; i++) {
                  listeners.get(i).onEndpointFound(endPoint);
               }
            }
         }
         return endPoint;
      }
      return endPoint;
   }

   public final void removeListener(NearbyListener nearbyListener) {
      synchronized (listeners) {
         listeners.remove(nearbyListener);
      }
   }

   public final void setAdvertise(boolean advertise) {
      // Only a real change is propagated to the services; setDiscover and setRunning follow the
      // same rule.
      if (this.advertise != advertise) {
         this.advertise = advertise;
         for (NearbyService networkService : networkServices)
            networkService.setAdvertise(advertise);
      }
   }

   public final void setBluetooth(NearbyInterface bluetooth) {
      this.bluetooth = bluetooth;
   }

   public final void setDiscover(boolean discover) {
      if (this.discover != discover) {
         this.discover = discover;
         for (NearbyService networkService : networkServices)
            networkService.setDiscover(discover);
      }
   }

   public final void setRunning(boolean running) {
      if (this.running != running) {
         this.running = running;
         for (NearbyService networkService : networkServices)
            networkService.setRunning(running);
         // After stopping, the registry is empty, so a restart rediscovers peers as new endpoints
         // and onEndpointFound fires again.
         if (!running) {
            for (EndPoint endPoint : endpoints.values())
               endPoint.dispose();
            endpoints.clear();
         }
      }
   }

   public final void setWifi(NearbyInterface wifi) {this.wifi = wifi;}

   /**
    * Indexed by application type ordinal; entries left at 0 match no case in the constructor's
    * switch and lead to the OS-name check.
    */
   public static final class WhenMappings {
      public static final int[] $EnumSwitchMapping$0;

      // maps application type ordinals to the cases of the constructor's switch
      static {
         int[] mapping = new int[6];
         try {
            mapping[5] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            mapping[0] = 2;
         } catch (NoSuchFieldError e) {
         }
         $EnumSwitchMapping$0 = mapping;
      }
   }
}
