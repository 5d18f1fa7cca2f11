/*
 * Result pairing a Status supplied by the caller with an arbitrary result object, both exposed as
 * final fields.
 */
package app.games.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class ObjectResult implements Result {
	public final Status status;
	public final Object result;

	public ObjectResult(Status status, Object object, int variant) {
		this.status = status;
		this.result = object;
	}

	@Override
	public final Status getStatus() {
		return status;
	}
}
