package app.nearby;

import app.ads2.AndroidActivity;

// Holds the activity used by the nearby module.
public final class ActivityHolder {

	/**
	 * Only stores the activity; the field is final and never replaced.
	 */
	public ActivityHolder(final AndroidActivity activity) {
		this.activity = activity;
	}
	
	public final AndroidActivity activity;
}
