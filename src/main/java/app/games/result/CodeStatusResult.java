/*
 * Result holding only a Status derived from a numeric code by MoveRules.statusFor; both values of
 * kind reach that same call.
 */
package app.games.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import io.buffer.MoveRules;

public final class CodeStatusResult implements Result {
	public final Status status;

	public CodeStatusResult(int code, int kind) {
		if (kind != 1) {
			this.status = MoveRules.statusFor(code);
		} else {
			this.status = MoveRules.statusFor(code);
		}
	}

	@Override
	public final Status getStatus() {
		return status;
	}
}
