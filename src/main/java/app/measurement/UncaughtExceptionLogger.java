package app.measurement;

/**
 * Handler for uncaught exceptions that logs each throwable, with the stored tag, to the owner's
 * error log, one thread at a time.
 */
public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
	public final String tag;
	public final AppOwner service;

	public UncaughtExceptionLogger(AppOwner service, String tag) {
		this.service = service;
		this.tag = tag;
	}
	
	@Override
	public final synchronized void uncaughtException(Thread thread, Throwable throwable) {
		AppOwner owner = service;
		Logger logger = owner.zzj();
		logger.error.log(tag, throwable);
	}
}
