/*
 * Builds a Nearby for desktop use, named after the current OS user, with one
 * DesktopNearbyInterface that carries one MDNSService.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.kryo.Kryo;

import java.util.Objects;

import unnamed.wi1;

public final class DesktopNearbyFactory implements NearbyFactory {
    @Override
    public Nearby newInstance(wi1 settings, final String namespace, final String serviceName, final Pool<Kryo> kryoPool) {
        // requireNonNull makes creation fail with a NullPointerException when the user.name system
        // property is unset.
        final Nearby nearby = new Nearby(settings, namespace, Objects.requireNonNull(System.getProperty("user.name")), serviceName, kryoPool);
        final DesktopNearbyInterface iface = new DesktopNearbyInterface();
        iface.add(new MDNSService(nearby));
        nearby.add(iface);
        return nearby;
    }
}
