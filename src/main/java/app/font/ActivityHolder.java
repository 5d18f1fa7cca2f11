/*
 * Wraps a single Android Activity in an immutable holder object.
 */
package app.font;

import android.app.Activity;

public final class ActivityHolder {
	public final Activity activity;

	public ActivityHolder(final Activity activity) {
		this.activity = activity;
	}
}
