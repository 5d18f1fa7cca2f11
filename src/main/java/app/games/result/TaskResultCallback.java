/*
 * Each override acts only when requestType equals its value; any other type leaves the task
 * untouched. Holder callbacks read the status code from the holder's field e. Usually 0 succeeds
 * and 3 also succeeds, with a flag that is true only for 3 and is passed to AuthReceiverManager
 * with the payload. Other codes go to Reductions.reportError and the holder is closed. Branches
 * that build a single entity close the holder after reading row 0. Branches that wrap the whole
 * holder in a buffer leave it open for the task's consumer. Request type 16 is shared by
 * onPayloadAndBuffer and onThreeCallbacks.
 */
package app.games.result;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.billing.AuthReceiverManager;
import payload.BundleParser;
import payload.ResultPayload;
import dnd.CellNode;
import task.TaskResult;
import errors.Reductions;
import callback.CallbackHolder;
import io.buffer.MoveRules;
import players.PlayerDataBuffer;
import players.GameDataBuffer;
import players.StatusException;
import records.RowDataBuffer;
import databuffer.DataBuffer;
import scores.BufferRecord;
import scores.ResultBuffer;
import scores.ResultDataBuffer;
import entity.BufferWrapper;
import entity.CallbackWrapper;
import entity.DataPair;
import entity.EntityDataBuffer;
import entity.ListBuffer;
import rows.DataBufferRow;
import rows.DataBufferWrapper;

/**
 * Completes a task from games service callbacks; the request type selects which callback is handled.
 */
public final class TaskResultCallback extends BaseResultCallback {

	/**
	 * TaskCompletionSource.setResult and setException throw if the task is already completed, so
	 * each handled callback completes it once.
	 */
	public final TaskCompletionSource taskSource;
	public final int requestType;

	public TaskResultCallback(int requestType, TaskCompletionSource taskSource) {
		this.requestType = requestType;
		this.taskSource = taskSource;
	}

	@Override
	public final void onRowBuffer(DataHolder data) {
		switch (requestType) {
			case 2:
				int statusCode = data.e;
				// On 0 or 3 the holder stays open inside the RowDataBuffer given to the task; only
				// the error path closes it here.
				if (statusCode == 3 || statusCode == 0) {
					taskSource.setResult(new AuthReceiverManager(new RowDataBuffer(data), statusCode == 3));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onGameEntity(DataHolder data) {
		switch (requestType) {
			case 6:
				int gameStatus = data.e;
				if (gameStatus == 3 || gameStatus == 0) {
					boolean fromCache = (gameStatus == 3);
					GameEntity gameEntity = null;
					try {
						// An empty holder completes the task with a null GameEntity rather than an
						// error. The finally closes the holder even if construction throws.
						if (data.o > 0) {
							gameEntity = new GameEntity(new GameDataBuffer(data, 0));
						}
					} finally {
						data.close();
					}
					taskSource.setResult(new AuthReceiverManager(gameEntity, fromCache));
				} else {
					Reductions.reportError(gameStatus, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onBufferResult(DataHolder data) {
		switch (requestType) {
			case 5:
				int statusCode = data.e;
				boolean fromCache = statusCode == 3;
				// Same rule as onRowBuffer: for example, code 3 gives a DataBuffer with the flag
				// true, and code 7 reports an error.
				if (statusCode == 0 || fromCache) {
					taskSource.setResult(new AuthReceiverManager(new DataBuffer(data), fromCache));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onPlayerEntity(DataHolder data) {
		switch (requestType) {
			case 14:
				int statusCode = data.e;
				if (statusCode == 3 || statusCode == 0) {
					boolean fromCache = (statusCode == 3);
					PlayerEntity player = null;
					try {
						// Mirrors onGameEntity, building a PlayerEntity from row 0.
						if (data.o > 0) {
							player = new PlayerEntity(new PlayerDataBuffer(data, 0));
						}
					} finally {
						data.close();
					}
					taskSource.setResult(new AuthReceiverManager(player, fromCache));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onListBuffer(DataHolder data) {
		switch (requestType) {
			case 10:
				int statusCode = data.e;
				boolean fromCache = statusCode == 3;
				if (statusCode == 0 || fromCache) {
					taskSource.setResult(new AuthReceiverManager(new ListBuffer(data), fromCache));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onIndexedBuffer(DataHolder data) {
		switch (requestType) {
			case 3:
				int statusCode = data.e;
				// Only 0 succeeds here; 3 goes to reportError, unlike most other branches.
				if (statusCode == 0) {
					BufferWrapper buffer = null;
					try {
						if (data.o > 0) {
							buffer = new BufferWrapper(new EntityDataBuffer(data, 0));
						}
					} finally {
						data.close();
					}
					taskSource.setResult(buffer);
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onSnapshotOrScore(DataHolder data) {
		switch (requestType) {
			case 8:
				int statusCode = data.e;
				boolean fromCache = statusCode == 3;
				if (statusCode == 0 || fromCache) {
					// The whole holder goes to the task inside the ResultBuffer and is not closed
					// here.
					taskSource.setResult(new AuthReceiverManager(new ResultBuffer(data), fromCache));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
			// Unlike case 8, only row 0 is frozen and the buffer is released before completion, so
			// the task never receives the holder.
			case 7:
				int code = data.e;
				boolean fromCacheFlag = code == 3;
				if (code == 0 || fromCacheFlag) {
					ResultBuffer results = new ResultBuffer(data);
					Object result = null;
					try {
						if (results.getCount() > 0) {
							result = ((BufferRecord) results.get(0)).freeze();
						}
					} finally {
						results.release();
					}
					taskSource.setResult(new AuthReceiverManager(result, fromCacheFlag));
				} else {
					Reductions.reportError(code, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onStringValue(int statusCode, String value) {
		switch (requestType) {
			case 4:
				if (statusCode == 0) {
					// The value arrives directly, so there is no holder to close.
					taskSource.setResult(value);
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onStringResult(int statusCode, String nameFocus) {
		switch (requestType) {
			case 1:
				// 3003 also counts as success. Case 1 completes with null, while case 0 completes
				// with whether the code was 3003, so code 0 gives false.
				if (statusCode == 0 || statusCode == 3003) {
					taskSource.setResult((Object) null);
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
			case 0:
				if (statusCode == 0 || statusCode == 3003) {
					taskSource.setResult(statusCode == 3003);
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onPayloadResult(int statusCode, ResultPayload payload) {
		switch (requestType) {
			case 12:
				if (statusCode == 0) {
					taskSource.setResult(payload);
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onBundleResult(int statusCode, Bundle player) {
		switch (requestType) {
			case 9:
				if (statusCode == 0) {
					taskSource.setResult(BundleParser.parse(player));
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onBooleanResult(int statusCode, boolean player) {
		switch (requestType) {
			case 11:
				if (statusCode == 0) {
					taskSource.setResult(player);
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onBuffer(DataHolder data) {
		switch (requestType) {
			case 13:
				int statusCode = data.e;
				// 0 and 3 succeed. For example, 3 on an empty holder completes with a null wrapper
				// and the flag true.
				if (statusCode == 0 || statusCode == 3) {
					DataBufferWrapper dataBufferWrapper = null;
					try {
						if (data.o > 0) {
							dataBufferWrapper = new DataBufferWrapper(new DataBufferRow(data, 0));
						}
					} finally {
						data.close();
					}
					taskSource.setResult(new AuthReceiverManager(dataBufferWrapper, statusCode == 3));
				} else {
					Reductions.reportError(statusCode, taskSource);
					data.close();
				}
				break;
		}
	}

	@Override
	public final void onPayloadAndBuffer(DataHolder data, CallbackHolder holder) {
		switch (requestType) {
			case 16:
				// The status is read before the holder is closed, because it is checked only after
				// the close below.
				int statusCode = data.e;
				DataPair pair = null;
				try {
					if (data.o > 0) {
						pair = new DataPair(new BufferWrapper(new EntityDataBuffer(data, 0)), new CallbackWrapper(holder));
					}
				} catch (Throwable e) {
					try {
						data.close();
					} catch (Throwable closeError) {
						Reductions.addSuppressed(e, closeError);
					}
					throw e;
				}
				data.close();
				if (statusCode == 0) {
					taskSource.setResult(new TaskResult(7, pair, null));
				} else if (statusCode == 4002 && pair != null && pair.wrapper != null) {
					Status status = MoveRules.statusFor(4002);
					taskSource.setException(new StatusException(status));
				} else {
					Reductions.reportError(statusCode, taskSource);
				}
				break;
		}
	}

	@Override
	public final void onThreeCallbacks(DataHolder data, String playerId, CallbackHolder gameInstanceId, CallbackHolder p, CallbackHolder achievementEntity) {
		switch (requestType) {
			case 16:
				// A null holder counts as zero rows. For example, a two-row holder with a null
				// playerId makes complete false, and the task completes with null.
				int count = (data == null) ? 0 : data.o;
				boolean complete = count >= 2 && playerId != null && achievementEntity != null;
				DataPair pair1 = null;
				DataPair pair2 = null;
				try {
					if (complete) {
						// Row 0 pairs with the second argument holder and row 1 with the third;
						// the fourth is wrapped separately into the CellNode below.
						pair1 = new DataPair(new BufferWrapper(new EntityDataBuffer(data, 0)), new CallbackWrapper(gameInstanceId));
						pair2 = new DataPair(new BufferWrapper(new EntityDataBuffer(data, 1)), new CallbackWrapper(p));
					} else {
						taskSource.setResult(null);
					}
				} catch (Throwable e) {
					if (data != null) {
						try {
							data.close();
						} catch (Throwable closeError) {
							Reductions.addSuppressed(e, closeError);
						}
					}
					throw e;
				}
				if (data != null) {
					data.close();
				}
				// This completes the task only after the holder is closed; the incomplete path
				// already completed it with null.
				if (complete) {
					CellNode cep = new CellNode(pair1, playerId, pair2, new CallbackWrapper(achievementEntity), 15);
					taskSource.setResult(new TaskResult(7, null, cep));
				}
				break;
		}
	}

	@Override
	public final void onResultBuffer(DataHolder data) {
		switch (requestType) {
			case 15:
				int entityCode = data.e;
				// Code 5 is accepted alongside 0 here, and 3 is not. The ResultDataBuffer is
				// created before the finally closes the holder.
				if (entityCode == 0 || entityCode == 5) {
					try {
						taskSource.setResult(new ResultDataBuffer(data));
					} finally {
						data.close();
					}
				} else {
					Reductions.reportError(entityCode, taskSource);
					data.close();
				}
				break;
		}
	}
}
