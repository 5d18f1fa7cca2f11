/*
 * Creates Nearby instances from a preference provider, store name, service name and Kryo pool.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.kryo.Kryo;

import unnamed.PrefProvider;

public interface NearbyFactory {
    Nearby newInstance(PrefProvider prefProvider, String prefStore, String serviceName, Pool<Kryo> kryoPool);
}
