/*
 * libGDX Timer task that calls updateServer on its TcpServer when it runs, so that call can be
 * scheduled for later.
 */
package app.nearby;

import com.badlogic.gdx.utils.Timer;

public final class ServerRestartTask extends Timer.Task {

    public final TcpServer server;

    public ServerRestartTask(TcpServer server) {
        this.server = server;
    }

    @Override
    public final void run() {
        this.server.updateServer();
    }
}
