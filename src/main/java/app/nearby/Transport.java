/*
 * Contract for a peer link: connect, send, disconnect, and report type and state.
 */
package app.nearby;

public interface Transport {
	void connect(EndPoint peer);
	void send(Object data, boolean reliable);
	void disconnect();
	int getType();
	EndPoint getConnection();
	int getState();
}
