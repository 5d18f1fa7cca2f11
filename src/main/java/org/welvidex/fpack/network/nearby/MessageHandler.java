/*
 * Handles inbound traffic on one channel of the nearby network for a single Connection, enforcing
 * a fixed handshake order before any payload reaches an EndPoint. On activation it queues a hello
 * with protocol version 1 and a hash of the mDNS service type, then the local endpoint info and
 * any connection points, and sends them in one flush. On the receiving side, a valid hello must
 * come first. Next, EndPointInfo binds the connection to an endpoint through
 * Nearby.onEndPointDiscovered. Only after that are other messages delivered, with reliable ones
 * deduplicated by id and acknowledged.
 */
package org.welvidex.fpack.network.nearby;

import java.util.Objects;

import unnamed.ChannelContext;
import unnamed.HandlerContext;
import unnamed.InboundHandler;
import unnamed.Lists;
import unnamed.Platform;

public final class MessageHandler extends InboundHandler {

   private final Nearby nearby;
   private final Connection connection;
   /**
    * Hash code of the mDNS service type string; a peer computing it from a different service type
    * sends a value that fails the hello check in channelRead.
    */
   private final int serviceType;
   private final String tag;
   /**
    * Becomes true on the first accepted hello; since acceptance requires it to be false, a second
    * hello, even a valid one, closes the channel.
    */
   private boolean handshakeHelloReceived;

   public MessageHandler(Nearby nearby, Connection connection) {
      this.nearby = nearby;
      this.connection = connection;
      this.tag = "MsgHandler_" + nearby.getPrefStore();
      serviceType = nearby.getMDNSServiceType().hashCode();
   }

   private static void handShakeDone(EndPoint endPoint) {
      endPoint.send(new HandShakeDone(), true);
   }

   /**
    * The endpoint flag is read when this runs, not when the task was posted, so a flag that
    * changed in between suppresses the send.
    */
   private static void handShakeDoneIfIncoming(EndPoint endPoint) {
      if (!endPoint.isOutgoingConnection())
         endPoint.send(new HandShakeDone(), true);
   }

   @Override
   public void channelActive(HandlerContext ctx) {
      super.channelActive(ctx);
      ChannelContext context = (ChannelContext) ctx;
      // Writes are queued without flushing so hello, endpoint info and connection points reach the
      // peer in this order and leave together at the flush below.
      context.write(new HandshakeHello(1, serviceType), false, context.newPromise());
      context.write(nearby.getLocal(), false, context.newPromise());
      // Gathers the infos of every registered service; ConnectionPoints is sent only when at least
      // one exists.
      Object[] connectionPointInfos = Lists.toList(nearby.getConnectionPointInfos()).toArray(new Object[0]);
      if (connectionPointInfos.length != 0) {
         context.write(new ConnectionPoints(connectionPointInfos), false, context.newPromise());
      }
      context.flush();
   }

   @Override
   public void channelInactive(HandlerContext ctx) {
      super.channelInactive(ctx);
      // Outgoing connections report a state change and others report a lost connection; if the
      // channel closes before EndPointInfo bound an endpoint, nothing is reported.
      if (connection instanceof OutgoingConnection) {
         EndPoint endPoint = connection.getEndpoint();
         if (endPoint != null)
            endPoint.onConnectionStateChanged(connection);
      } else {
         EndPoint endPoint = connection.getEndpoint();
         if (endPoint != null)
            endPoint.onConnectionLost(connection);
      }
   }

   @Override
   public void channelRead(HandlerContext ctx, Object msg) {
      Platform.app.log(tag, "Message received " + msg);
      final EndPoint endPoint = connection.getEndpoint();
      // Pings skip all handshake checks; a request is answered with answering set to true, and
      // answers get no reply, so two peers never ping back and forth.
      if (msg instanceof PingMessage) {
         if (!((PingMessage) msg).getAnswering())
            ((ChannelContext) ctx).writeAndFlush(new PingMessage(true));
         return;
      } else if (msg instanceof HandshakeHello) {
         // Accepts only the first hello whose version is 1 and whose service hash matches;
         // anything else is logged and the channel closed.
         if (!handshakeHelloReceived && ((HandshakeHello) msg).getProtocolVersion() == 1 && ((HandshakeHello) msg).getServiceType() == serviceType)
            handshakeHelloReceived = true;
         else {
            ChannelContext context = (ChannelContext) ctx;
            Platform.app.error(tag, "Closing " + context.pipeline.channel.remoteAddress() + ": invalid handshake " + msg);
            context.close();
         }
         return;
      } else if (msg instanceof EndPointInfo) {
         // EndPointInfo before an accepted hello closes the channel.
         if (!handshakeHelloReceived) {
            ChannelContext context = (ChannelContext) ctx;
            Platform.app.error(tag, "Closing " + context.pipeline.channel.remoteAddress() + ": missing handshake hello");
            context.close();
            return;
         }
         // Returns the endpoint already registered for this id, or registers a new one; if this
         // connection was bound before to an endpoint with another id, the channel is closed
         // instead.
         final EndPoint discovered = nearby.onEndPointDiscovered((EndPointInfo) msg);
         if (endPoint != null && !Objects.equals(endPoint.getInfo().getId(), discovered.getInfo().getId())) {
            Platform.app.error(tag, "Received an invalid endpoint definition, not matching the existing registered one for the same id " + endPoint.getInfo().getId());
            ((ChannelContext) ctx).close();
            return;
         }
         connection.setEndpoint(discovered);
         ((ChannelContext) ctx).writeAndFlush(new ReliableMessagePos(discovered.getNextReliableOutgoingMessageId()));
         discovered.onConnectionCreated(connection);
         // When this side dialled out but the endpoint is not flagged as outgoing,
         // handShakeDoneIfIncoming is posted to the app thread via postRunnable.
         if (connection instanceof OutgoingConnection && !discovered.isOutgoingConnection())
            Platform.app.postRunnable(new Runnable() {
               @Override
               public void run() {
                  handShakeDoneIfIncoming(discovered);
               }
            });
      } else {
         // Any other message arriving before an endpoint is bound closes the channel.
         if (endPoint == null) {
            ChannelContext context = (ChannelContext) ctx;
            Platform.app.error(tag, "Closing " + context.pipeline.channel.remoteAddress() + ": received " + msg.getClass().getSimpleName() + " before handshake");
            context.close();
            return;
         }
         if (!(msg instanceof ReliableMessageBase)) {
            endPoint.onMessageReceived(connection, msg);
            return;
         }
         ReliableMessageBase msgRel = (ReliableMessageBase) msg;
         // With last index 7, id 7 is acknowledged again and dropped, while id 8 sets the index to
         // 8, is acknowledged and delivered; an id of 10 after 7 is also accepted, after which 8
         // and 9 count as processed.
         if (msgRel.getReliableId() <= endPoint.getLastIncomingMessageIndex()) {
            Platform.app.log(tag, "Received an already processed message " + msg + " when reliable pos is #" + endPoint.getLastIncomingMessageIndex());
            ((ChannelContext) ctx).writeAndFlush(new ReliableMessageACK(msgRel.getReliableId()));
            return;
         }
         endPoint.setLastIncomingMessageIndex(msgRel.getReliableId());
         ((ChannelContext) ctx).writeAndFlush(new ReliableMessageACK(msgRel.getReliableId()));
         // Reliable messages that are not ReliableMessage are delivered as is; ReliableMessage is
         // unwrapped and only its data is delivered.
         if (!(msg instanceof ReliableMessage)) {
            endPoint.onMessageReceived(connection, msg);
            return;
         }
         if (!(((ReliableMessage) msg).getData() instanceof HandShakeDone)) {
            endPoint.onMessageReceived(connection, ((ReliableMessage) msg).getData());
            return;
         }

         // A HandShakeDone payload is never delivered: incoming connections answer with their own
         // on the app thread, and an outgoing connection whose endpoint is not flagged outgoing is
         // closed.
         if (connection instanceof IncomingConnection)
            Platform.app.postRunnable(new Runnable() {
               @Override
               public void run() {
                  handShakeDone(endPoint);
               }
            });
         else if (connection instanceof OutgoingConnection && !endPoint.isOutgoingConnection())
            ((ChannelContext) ctx).close();
      }
   }

   @Override
   public void exceptionCaught(HandlerContext ctx, Throwable cause) {
      // Any exception in the pipeline prints its trace and closes the channel.
      cause.printStackTrace();
      ((ChannelContext) ctx).close();
   }
}
