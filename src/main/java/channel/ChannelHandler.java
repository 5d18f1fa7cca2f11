/*
 * Callbacks a handler gets when added, removed, or on errors.
 */
package channel;

public interface ChannelHandler {

	void handlerAdded(ChannelHandlerContext ctx);

	void exceptionCaught(ChannelHandlerContext ctx, Throwable cause);

	void handlerRemoved(ChannelHandlerContext ctx);

}
