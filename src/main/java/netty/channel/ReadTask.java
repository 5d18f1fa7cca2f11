/*
 * Runnable that StreamChannel posts to its event loop so that doRead runs there.
 */
package netty.channel;

public final class ReadTask implements Runnable {
    public final StreamChannel channel;

    public ReadTask(StreamChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        this.channel.doRead();
    }
}
