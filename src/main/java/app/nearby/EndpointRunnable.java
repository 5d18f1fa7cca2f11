/*
 * Runnable that sends a HandShakeDoneMessage to an endpoint, passing true as send's second
 * argument. With kind 0 it sends only while the endpoint's referenceCount is zero or below; any
 * other kind always sends.
 */
package app.nearby;

public final class EndpointRunnable implements Runnable {

    public final int kind;
    public final EndPoint endpoint;

    public EndpointRunnable(EndPoint endpoint, int kind) {
        this.kind = kind;
        this.endpoint = endpoint;
    }

    @Override
    public final void run() {
        EndPoint endpoint = this.endpoint;
        switch (this.kind) {
            case 0:
                if (endpoint.referenceCount <= 0) {
                    endpoint.send(new HandShakeDoneMessage(), true);
                }
                return;
            default:
                endpoint.send(new HandShakeDoneMessage(), true);
                return;
        }
    }
}
