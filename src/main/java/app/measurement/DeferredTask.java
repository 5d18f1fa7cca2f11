/*
 * Runnable that applies a stored duration to a SessionManager when run. Kind 0 saves the duration
 * as the session timeout and logs it. Any other kind resets the host with that duration and then
 * requests data through its service client.
 */
package app.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferredTask implements Runnable {
	public final long durationMillis;
		
	public final int kind;
	
	public final SessionManager host;
	
	public DeferredTask(SessionManager host, long duration, int kind) {
		this.kind = kind;
		this.host = host;
		this.durationMillis = duration;
	}
		
	@Override
	public final void run() {
		int i = this.kind;
		SessionManager host = this.host;
		long duration = this.durationMillis;
		switch (i) {
		case 0:
			host.settings().sessionTimeout.set(duration);
			host.zzj().debug.log("Session timeout duration set", Long.valueOf(duration));
			return;
		default:
			host.reset(duration, true);
			host.serviceClient().requestData(new AtomicReference<>());
		}
	}
}
