/*
 * Each override reacts to exactly one callbackType value, except 3 and 4, which two callbacks each
 * share. On a match it wraps its arguments in a Result and hands it to deliver from
 * ApiCallbackBase. On a mismatch it delivers nothing. Holder-based callbacks mostly go through
 * DataHolderResult, whose int argument picks how much of the holder is read at construction.
 * Code-based callbacks build a Status with a null message.
 */
package app.games.result;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import io.buffer.MoveRules;
import callback.CallbackHolder;
import payload.BundleParser;
import payload.ResultPayload;

/**
 * Delivers games service callbacks as results; the callback type selects which callback is handled.
 */
public final class CallbackAdapter extends ApiCallbackBase {

	/**
	 * Fixed at construction. For example, type 12 reacts only to onScoreBuffer and type 16 only to
	 * onEmptyResult.
	 */
	public final int callbackType;

	public CallbackAdapter(com.google.android.gms.common.api.internal.e_2 callback, int callbackType) {
		super(callback);
		this.callbackType = callbackType;
	}

	@Override
	public final void onPayloadAndBuffer(DataHolder holder, CallbackHolder callbackHolder) {
		switch (callbackType) {
			case 4:
				deliver(new BufferResult(holder));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onThreeCallbacks(DataHolder holder, String str, CallbackHolder callbackHolder, CallbackHolder callbackHolder2, CallbackHolder callbackHolder3) {
		switch (callbackType) {
			case 4:
				deliver(new BufferResult(holder));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onListBuffer(DataHolder holder) {
		switch (callbackType) {
			case 5:
				deliver(new DataHolderResult(holder));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onBufferResult(DataHolder holder) {
		switch (callbackType) {
			case 0:
				// Kind 3 selects a DataHolderResult branch that only stores the holder and its
				// status, leaving it open for release().
				deliver(new DataHolderResult(holder, 3));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onEventBuffer(DataHolder holder) {
		switch (callbackType) {
			case 3:
				// Kind 7 also stores the holder without reading any rows.
				deliver(new DataHolderResult(holder, 7));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onTwoBuffers(DataHolder holder, DataHolder holder2) {
		switch (callbackType) {
			case 1:
				// This constructor takes its status and release target from holder2, while holder
				// is only read and released during construction.
				deliver(new DataHolderResult(holder, holder2));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onPlayerEntity(DataHolder holder) {
		switch (callbackType) {
			case 3:
				// Shares type 3 and kind 7 with onEventBuffer, so either callback yields the same
				// kind of result.
				deliver(new DataHolderResult(holder, 7));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onIndexedBuffer(DataHolder holder) {
		switch (callbackType) {
			case 7:
				// Kind 0 falls to DataHolderResult's default branch, which reads row 0 as player
				// and game data and then closes the holder.
				deliver(new DataHolderResult(holder, 0));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onBuffer(DataHolder holder) {
		switch (callbackType) {
			case 6:
				// Kind 6 reads row 0 through DataBufferRow and closes the holder before delivery.
				deliver(new DataHolderResult(holder, 6));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onStringValue(int statusCode, String nameFocus) {
		switch (callbackType) {
			case 8:
				// Kind 0 and kind 1 produce the same Status, since CodeStatusResult calls
				// statusFor on both paths.
				deliver(new CodeStatusResult(statusCode, 0));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onPayloadResult(int statusCode, ResultPayload payload) {
		switch (callbackType) {
			case 9:
				// The Status is built directly from the code with a null message, not through
				// MoveRules.
				deliver(new ObjectResult(new Status(statusCode, null), payload, 0));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onBundleResult(int selection, Bundle skuDetailsBundle) {
		switch (callbackType) {
			case 10:
				deliver(new ObjectResult(
						new Status(selection, null),
						BundleParser.parse(skuDetailsBundle),
						1
				));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onRowBuffer(DataHolder holder) {
		switch (callbackType) {
			case 14:
				// Kind 2 keeps the holder untouched.
				deliver(new DataHolderResult(holder, 2));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onBooleanResult(int statusCode, boolean statusMessage) {
		switch (callbackType) {
			case 11:
				deliver(new StatusResult(new Status(statusCode, null)));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onGameEntity(DataHolder holder) {
		switch (callbackType) {
			case 15:
				// Kind 4 keeps the holder untouched.
				deliver(new DataHolderResult(holder, 4));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onScoreBuffer(DataHolder holder) {
		switch (callbackType) {
			case 12:
				// Kind 5 reads row 0 as a leaderboard score and closes the holder.
				deliver(new DataHolderResult(holder, 5));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onStringResult(int statusCode, String nameFocus) {
		switch (callbackType) {
			case 17:
				deliver(new CodeStatusResult(statusCode, 1));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onResultBuffer(DataHolder holder) {
		switch (callbackType) {
			case 13:
				// Kind 8 requires exactly three rows, parses them as score results and closes the
				// holder.
				deliver(new DataHolderResult(holder, 8));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onSnapshotOrScore(DataHolder holder) {
		switch (callbackType) {
			case 2:
				deliver(new DataHolderResult(holder, 1));
				break;
			default:
				break;
		}
	}

	@Override
	public final void onEmptyResult() {
		switch (callbackType) {
			case 16:
				// Status itself implements Result, so code 0 is delivered as a bare Status with no
				// wrapper.
				deliver(MoveRules.statusFor(0));
				break;
			default:
				break;
		}
	}
}
