/*
 * Netty initializer that hands each new channel to an IncomingNearbyConnection for the owner's
 * target, passing 2 where ChannelInitializer passes 1.
 */
package app.nearby;

import app.core3.TimedAction;
import io.netty.channel.Channel;

public final class NearbyChannelInitializer extends io.netty.channel.ChannelInitializer<Channel> {

    public final TimedAction owner;

    public NearbyChannelInitializer(TimedAction owner) {
        this.owner = owner;
    }

    @Override
    public final void initChannel(Channel ch) {
        new IncomingNearbyConnection(owner.target, ch, 2);
    }
}
