/*
 * Base for results built from a DataHolder. The constructor turns the holder's status code (field
 * e) into a Status through MoveRules.statusFor and keeps the holder. release() closes that holder,
 * so subclasses and callers free it through the Releasable contract.
 */
package app.games.result;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import io.buffer.MoveRules;

public abstract class AbstractDataHolderResult implements Result, Releasable {
	public final Status status;
	public final DataHolder dataHolder;

	public AbstractDataHolderResult(DataHolder dataHolder) {
		// Setup status.
		this.status = MoveRules.statusFor(dataHolder.e);
		// Setup data.
		this.dataHolder = dataHolder;
	}

	@Override
	public final Status getStatus() {
		return this.status;
	}

	@Override
	public final void release() {
		if (this.dataHolder != null) {
			this.dataHolder.close();
		}
	}
}
