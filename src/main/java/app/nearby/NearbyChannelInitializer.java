package app.nearby;

import app.core3.TimedAction;

/**
 * Wraps each new channel in an incoming connection; owner.target must be a NearbyManager.
 */
public final class NearbyChannelInitializer extends ga.k0_2 {

    public final TimedAction owner;

    public NearbyChannelInitializer(TimedAction owner) {
        this.owner = owner;
    }

    @Override
    public final void t(ga.q_2 ch) {
        new IncomingNearbyConnection((NearbyManager) owner.target, ch, 2);
    }
}
