/*
 * Runnable, made by NetworkMessageListener.endpointTask, that applies one action to an end point
 * through the manager's lobby state. The state is read from manager.state when the task runs, not
 * when it is built, so the action reaches whichever state is current at that time.
 */
package app.lobby;

import app.nearby.EndPoint;

public final class EndpointTask implements Runnable {
    public final NetworkManager owner;
    public final EndPoint endpoint;
    public final int kind;

    public EndpointTask(NetworkManager owner, EndPoint endpoint, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        NetworkManager manager;
        EndPoint target;
        // kinds 0 and 1 send a status to the endpoint, any other kind disconnects it
        switch (kind) {
            case 0:
                manager = this.owner;
                target = this.endpoint;
                // Kind 0 maps to status 0 and kind 1 to status 2; the end point is turned into an
                // address from its UUID.
                manager.state.sendStatus(NetworkManager.addressOf(target), 0);
                return;

            case 1:
                manager = this.owner;
                target = this.endpoint;
                manager.state.sendStatus(NetworkManager.addressOf(target), 2);
                return;

            default:
                manager = this.owner;
                target = this.endpoint;
                manager.state.disconnect(NetworkManager.addressOf(target));
                return;
        }
    }
}
