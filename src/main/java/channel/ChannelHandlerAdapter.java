package channel;

import java.util.WeakHashMap;

import util.ThreadLocalData;

/**
 * Skeleton implementation of a {@link ChannelHandler}.
 */
public abstract class ChannelHandlerAdapter implements ChannelHandler {

	public boolean added;

	/**
	 * Throws {@link IllegalStateException} if {@link #isSharable()} returns {@code true}
	 */
	public final void ensureNotShared() {
		if (isSharable()) {
			throw new IllegalStateException(
					"ChannelHandler " + getClass().getName() + " is " + "not allowed to be shared");
		}
	}

	@Override
	public void handlerAdded(ChannelHandlerContext ctx) {
		// NOOP
	}

	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) {
		// NOOP
	}

	/**
	 * Passes the failure on through the context. ctx must be a HandlerContext.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		((HandlerContext) ctx).fireExceptionCaught(cause);
	}

	/**
	 * Return {@code true} if the implementation is annotated with {@link PlayerDialog}.
	 */
	public final boolean isSharable() {
		// The result is cached per class in thread-local data.
		Class<?> clazz = getClass();
		// The cache is per thread, so it needs no locking. Weak keys let classes that are no
		// longer referenced drop out.
		ThreadLocalData data = ThreadLocalData.get();
		WeakHashMap<Class<?>, Boolean> cache = data.sharableCache;
		if (cache == null) {
			cache = new WeakHashMap<Class<?>, Boolean>(4);
			data.sharableCache = cache;
		}

		Boolean sharable = cache.get(clazz);
		if (sharable == null) {
			// The annotation is looked up once per class per thread; later calls hit the cache.
			sharable = clazz.isAnnotationPresent(PlayerDialog.class);
			cache.put(clazz, sharable);
		}
		return sharable;
	}
}
