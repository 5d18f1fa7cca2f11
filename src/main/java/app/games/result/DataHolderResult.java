/*
 * Result wrapping one DataHolder, with status and release inherited from AbstractDataHolderResult.
 * The int constructor decides by number how much of the holder is read at once. Kinds 8, 5 and 6
 * and the default branch read rows and then close the holder in finally. Kinds 1, 2, 3, 4 and 7
 * leave it open. The two-holder constructor reads a frozen record from its first holder and keeps
 * the second.
 */
package app.games.result;

import android.os.Bundle;
import android.util.SparseArray;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.GameEntity;
import com.google.android.gms.games.PlayerEntity;

import app.settings.ParamHolder;
import checks.Checks;
import players.PlayerRowData;
import scores.BufferRecord;
import scores.FrozenRecord;
import scores.LeaderboardScoreBuffer;
import scores.ResultBuffer;
import scores.ScoreResult;
import entity.EntityDataBuffer;
import rows.DataBufferRow;

public final class DataHolderResult extends AbstractDataHolderResult {

	public DataHolderResult(DataHolder data) {
		super(data);
	}

	public DataHolderResult(DataHolder data, DataHolder arg) {
		// The status comes from arg, not data; data is read only through the ResultBuffer, which
		// is released in the finally.
		super(arg);
		ResultBuffer results = new ResultBuffer(data);
		FrozenRecord frozen = null;
		try {
			// Only row 0 is read, and only when the buffer has rows; an empty buffer leaves frozen
			// null.
			if (results.getCount() > 0) {
				frozen = (FrozenRecord) ((BufferRecord) results.get(0)).freeze();
			}
		} finally {
			results.release();
		}
		new ParamHolder(0, arg.f);
	}

	public DataHolderResult(DataHolder data, int time) {
		super(data);
		switch (time) {
			case 8:
				try {
					SparseArray<ScoreResult> sparseArray = new SparseArray<>();
					// The field o serves as the row count, and the loop runs only after
					// Checks.checkCondition is given count == 3.
					int count = data.o;
					Checks.checkCondition(count == 3);
					for (int i = 0; i < count; i++) {
						// S0(i) yields the index that every field read of row i passes alongside
						// i.
						int statusCode = data.S0(i);
						if (i == 0) {
							String leaderboardId = data.R0(0, statusCode, "leaderboardId");
							String playerId = data.R0(0, statusCode, "playerId");
						}
						// Rows without hasResult add no entry. Entries are keyed by timeSpan, so
						// two rows with the same timeSpan leave only the later one, as
						// SparseArray.put replaces.
						if (data.O0(i, statusCode, "hasResult")) {
							ScoreResult scoreResult = new ScoreResult(
									data.Q0(i, statusCode, "rawScore"),
									data.R0(i, statusCode, "formattedScore"),
									data.R0(i, statusCode, "scoreTag"),
									data.O0(i, statusCode, "newBest")
							);
							sparseArray.put(data.P0(i, statusCode, "timeSpan"), scoreResult);
						}
					}
				} finally {
					// The finally closes the holder even if the check or a field read throws.
					data.close();
				}
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				if (data.f == null) {
					Bundle extra = new Bundle();
				}
				try {
					// Only row 0 is read; the checkNotNull calls need display_rank and
					// display_score present on it.
					if (data.o > 0) {
						LeaderboardScoreBuffer buffer = new LeaderboardScoreBuffer(data, 0);
						buffer.prepare();
						Checks.checkNotNull(buffer.getStringField("display_rank"));
						Checks.checkNotNull(buffer.getStringField("display_score"));
						buffer.checkFields();
						buffer.validateFields();
						buffer.loadRecord();
						buffer.loadDisplayFields();
						buffer.resolveFields();
						PlayerRowData row = buffer.getPlayerRow();
						// A row without player data skips building the PlayerEntity.
						if (row != null) {
							new PlayerEntity(row);
						}
						buffer.releaseBuffers();
						buffer.getScoreHolderIconImageUrl();
						buffer.getScoreHolderHiResImageUrl();
					}
				} finally {
					data.close();
				}
				break;
			case 1:
				break;
			case 6:
				try {
					// As with kind 5, only row 0 is read, and the holder is closed regardless of
					// failures.
					if (data.o > 0) {
						DataBufferRow row = new DataBufferRow(data, 0);
						row.loadKey();
						row.getId();
						row.loadTitle();
						row.loadIcon();
						row.loadAmount();
						row.loadFlags();
						row.loadCount();
						row.loadState();
						row.loadExtra();
						row.loadMeta();
						row.loadExtraMeta();
					}
				} finally {
					data.close();
				}
				break;
			case 7:
				break;
			case 2:
				break;
			default:
				try {
					// Reached by 0 and by any kind not listed above, for example 9.
					if (data.o > 0) {
						EntityDataBuffer entityBuffer = new EntityDataBuffer(data, 0);
						new PlayerEntity(entityBuffer.playerData);
						new GameEntity(entityBuffer.gameData);
						entityBuffer.loadHeader();
						entityBuffer.loadBody();
						entityBuffer.getCoverImageUrl();
						entityBuffer.loadTail();
						entityBuffer.loadExtras();
						entityBuffer.getDescription();
						entityBuffer.loadStats();
						entityBuffer.loadCounts();
						entityBuffer.loadRanks();
						entityBuffer.loadTimes();
						entityBuffer.loadFlagsExtra();
						entityBuffer.loadAll();
					}
				} finally {
					data.close();
				}
		}
	}
}
