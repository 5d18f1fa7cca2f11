package channel;

/**
 * This context is passed to every ChannelHandler callback.
 */
public interface ChannelHandlerContext {

	/**
	 * Return the {@link ChannelHandler} which is bound to this context.
	 *
	 * @return the handler
	 */
	ChannelHandler handler();

}
