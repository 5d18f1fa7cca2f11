/*
 * Result that only carries a caller-supplied Status and returns it from getStatus.
 */
package app.games.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class StatusResult implements Result {
	public final Status status;

	public StatusResult(Status status) {
		this.status = status;
	}

	@Override
	public final Status getStatus() {
		return status;
	}
}
