/*
 * Component that builds its task and callback objects at construction and creates a main-looper
 * handler only on demand. initHandler checks readiness first and creates the handler once, keeping
 * it for every later call.
 */
package app.measurement;

import android.os.Looper;

import com.google.android.gms.internal.measurement.zzcp;

import runnables.TaskRunnable;
import tasks.TaskResult;

public final class HandlerHolder extends BaseComponent {

	public boolean initialized = true;
	
	public final ConnectionCallback connectionCallback;
	
	public final TaskResult refreshTask;
	
	public final TaskRunnable startTask;
	
	public zzcp handler;

	public HandlerHolder(AppContext appContext) {
		super(appContext);
		startTask = new TaskRunnable(this, 22);
		connectionCallback = new ConnectionCallback(this);
		refreshTask = new TaskResult(this, 10);
	}

	@Override
	public final boolean isCollectionEnabled() {
		return false;
	}

	public final void initHandler() {
		ensureReady();
		if (handler == null) {
			handler = new zzcp(Looper.getMainLooper());
		}
	}
}
