/*
 * Channel handler added under the name State to each outgoing pipeline, keeping the shared fields
 * of its OutgoingNearbyConnection in step with the channel. It marks the connection live on
 * activation, stamps lastOp on reads and on writes that are not pings, sends a ping or drops the
 * link on idle events, and runs closeGracefully on close or inactivation.
 */
package org.welvidex.fpack.network.nearby;

import com.badlogic.gdx.utils.TimeUtils;

import org.jetbrains.annotations.NotNull;

import unnamed.fq;
import unnamed.hr0;
import unnamed.jp;
import unnamed.uo;
import unnamed.w;
import unnamed.wo;
import unnamed.ws0;

public final class OutgoingNearbyConnection$connect$1$initChannel$1 extends wo {
   final OutgoingNearbyConnection connection;
   final uo ch;

   public OutgoingNearbyConnection$connect$1$initChannel$1(OutgoingNearbyConnection connection, uo ch) {
      this.connection = connection;
      this.ch = ch;
   }

   @Override
   public void exceptionCaught(@NotNull jp ctx, @NotNull Throwable cause) {
      ws0.w.h(this.connection.tag, "Error", cause);
      ((w)ctx).l(cause);
   }

   @Override
   public void channelActive(@NotNull jp ctx) {
      // Once the channel is active, getState reports 0 through the channel, and clearing
      // lastConnectionFailed stops getFailedConnectionTimestamp from reporting this attempt.
      this.connection.connecting = false;
      this.connection.lastConnectionFailed = false;
      this.connection.channel = this.ch;
      super.channelActive(ctx);
   }

   @Override
   public void userEventTriggered(@NotNull jp ctx, @NotNull Object evt) {
      if(evt instanceof hr0) {
         hr0 event = (hr0)evt;
         // Only events whose a field is 1 are handled. Connections of type 1 send a ping when b is
         // set and otherwise close the channel; the endpoint's onResend then runs either way.
         if(event.a == 1) {
            if(this.connection.getType() == 1) {
               if(event.b) {
                  PingMessage ping;
                  ping = new PingMessage();
                  ((w)ctx).writeAndFlush(ping);
               } else {
                  ws0.w.j(this.connection.tag, "Disconnecting since we did not received an answer to last ping; connection seems dead to " + this.connection.getRemoteAddress());
                  ((w)ctx).d.o();
               }
            }

            EndPoint ep = this.connection.getEndpoint();
            if(ep != null) {
               ep.onResend(this.connection);
            }
         }
      }

      super.userEventTriggered(ctx, evt);
   }

   @Override
   public void write(@NotNull jp ctx, Object msg, @NotNull fq promise) {
      // Pings do not count as activity, so keepalives alone neither hold off disconnect's idle
      // check nor block dropping sends.
      if(!(msg instanceof PingMessage)) {
         this.connection.lastOp = TimeUtils.millis();
      }

      ((w)ctx).U(msg, false, promise);
   }

   @Override
   public void read(@NotNull jp ctx) {
      this.connection.lastOp = TimeUtils.millis();
      super.read(ctx);
   }

   @Override
   public void channelInactive(@NotNull jp ctx) {
      // Stamps the close time that getFailedConnectionTimestamp reports, then releases the worker
      // group and clears the channel.
      this.connection.lastConnectionClose = TimeUtils.millis();
      this.connection.closeGracefully();
      super.channelInactive(ctx);
      ((w)ctx).close();
   }

   @Override
   public void close(@NotNull jp ctx, @NotNull fq promise) {
      // Does the same cleanup as channelInactive, then tells the endpoint that this connection's
      // state changed.
      this.connection.lastConnectionClose = TimeUtils.millis();
      this.connection.closeGracefully();
      super.close(ctx, promise);
      EndPoint ep = this.connection.getEndpoint();
      if(ep != null) {
         ep.onConnectionStateChanged(this.connection);
      }

   }
}
