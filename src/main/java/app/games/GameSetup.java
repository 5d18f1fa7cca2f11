/*
 * Builds the Game setup for one game id and creates its AI players. create maps the id to board
 * parameters, AI search depths and limits, player profiles and value constraints, storing the id
 * as variant. createAiAction later switches on variant to build the matching searcher for an AI
 * level, indexing aiDepths and aiLimits by that level and setting per-level evaluation weights, so
 * create must have run with the same id first.
 */
package app.games;

import app.game.CellUtil;
import app.game.Game;
import app.game.PlayerRegistry;
import app.game.SyncState;
import ai.BitMaskBase;
import ai.RandomAi;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;

public final class GameSetup extends Game {

 private GameSetup(PlayerRegistry reg, int var, String id, int bw, int bh,
									 int bd, int bl, int rewards, int d, int wildcard) {
	super(reg, id, bw, bh, bd, bl, rewards, d, wildcard);
	variant = var;
 }

 /**
  * Passes the extra whiteX, whiteY and dirs values on; only the fallback chinese.checkers setup
  * uses it.
  */
 private GameSetup(PlayerRegistry reg, int var, String id, int bw, int bh,
									 int bd, int bl, int rewards, int d, int wildcard,
									 int whiteX, int whiteY, int dirs) {
	super(reg, id, bw, bh, bd, bl, rewards, d, wildcard, whiteX, whiteY, dirs);
	variant = var;
 }

 /**
  * Registers the first five AI profiles in aiIds order, matching the five entries of aiDepths and
  * aiLimits.
  */
 private void addAiPlayers(PlayerRegistry reg) {
	for (int i = 0; i < 5; i++) addPlayer(reg.findProfile(PlayerRegistry.aiIds[i]));
 }

 public static GameSetup create(PlayerRegistry reg, I18NBundle bundle, int gameId) {
	GameSetup instance;
	switch (gameId) {
	 case 1:
		instance = new GameSetup(reg, gameId, "connect.four", 7, 0, 5, 5, 5, 0, 2);
		instance.addAiPlayers(reg);
		return instance;
	 case 2:
		instance = new GameSetup(reg, gameId, "draughts", 20, 0, 5, 7, 20, 1, 2);
		instance.aiDepths = new int[]{2, 3, 10, 20, 40};
		instance.aiLimits = new int[]{500, 700, 900, 1100, 1300};
		instance.addAiPlayers(reg);
		// The per-country rules table (which countries play on the big board) is not in this
		// build, so no country gets code 1 or 2.
		int code = 0;
		// The UK locale and the final else both constrain variant to 1 then 0; the middle branch
		// reverses that order.
		if (CellUtil.matchesCountry(bundle.getLocale(), "UK")) {
		 instance.addValuesConstraint("variant", 1, 0);
		} else if (code == 2 || code == 1) {
		 instance.addValuesConstraint("variant", 0, 1);
		} else {
		 instance.addValuesConstraint("variant", 1, 0);
		}
		return instance;
	 case 3:
		instance = new GameSetup(reg, gameId, "neutron", 5, 0, 5, 3, 1, 2, 2);
		instance.aiDepths = new int[]{1, 2, 3, 4, 5};
		instance.aiLimits = new int[]{500, 700, 900, 1100, 1300};
		instance.addValuesConstraint("size", 5, 7);
		for (int i = 0; i < 5; i++) instance.addPlayer(reg.findProfile(PlayerRegistry.aiIds[i]));
		return instance;
	 case 4:
		instance = new GameSetup(reg, gameId, "nine.mens.morris", 20, 0, 5, 7, 20, 2, 2);
		instance.aiDepths = new int[]{2, 3, 5, 10, 40};
		instance.aiLimits = new int[]{500, 700, 900, 1100, 1300};
		instance.addAiPlayers(reg);
		instance.addValuesConstraint("variant", 4);
		return instance;
	 case 5:
		instance = new GameSetup(reg, gameId, "reversi", 16, 0, 5, 7, 20, 1, 2);
		instance.aiDepths = new int[]{2, 4, 8, 14, 64};
		instance.aiLimits = new int[]{500, 700, 900, 1100, 1300};
		instance.addAiPlayers(reg);
		return instance;
	 default:
		// Any other id, including 0, gets the chinese.checkers setup with three levels and the AI
		// profiles at aiIds indexes 1 to 3, skipping index 0.
		instance = new GameSetup(reg, gameId, "chinese.checkers", 6, 0, 5, 6, 20, 0, 2, 3, 4, 6);
		instance.aiDepths = new int[]{0, 1, 2};
		instance.aiLimits = new int[]{700, 1000, 1300};
		for (int i = 0; i < 3; i++) instance.addPlayer(reg.findProfile(PlayerRegistry.aiIds[i + 1]));
		instance.addValuesConstraint("variant", 0, 2, 3, 4);
		return instance;
	}
 }

 public final int variant;
 /**
  * Defaults kept by connect.four; other setups replace them. createAiAction indexes both arrays by
  * AI level, so a level past their length throws.
  */
 public int[] aiDepths = {1, 7, 10, 20, 42};
 public int[] aiLimits = {500, 700, 900, 1100, 1300};

 @Override
 public final BitMaskBase createAiAction(int aiId, SyncState state, int moverId) {
	switch (variant) {
	 case 0:
		// Only levels 0 to 2 fit the three-entry arrays; profiles 100 and 101 are extra, 101
		// taking the last limit, 1300.
		if (aiId == 0 || aiId == 1 || aiId == 2) {
		 return new SearchAi((VariantBoard) state, moverId, aiDepths[aiId], aiLimits[aiId]);
		} else if (aiId == 100) {
		 return new HintSource((VariantBoard) state, moverId);
		} else if (aiId == 101) {
		 return new IterativeSearch2((VariantBoard) state, moverId, aiLimits[aiLimits.length - 1]);
		}
		throw new GdxRuntimeException("Unsupported Ai Profile #" + aiId);
	 case 1:
		ConnectFourGame board = (ConnectFourGame) state;
		AlphaBetaSolver solver = new AlphaBetaSolver(board, moverId, aiDepths[aiId], aiLimits[aiId]);
		// Level 0 gets negative scores; levels 3 and 4 share weights and differ only in depth (20
		// against 42) and limit (1100 against 1300).
		switch (aiId) {
		 case 0:
			solver.singleScore = -256;
			solver.pairScore = -25600;
			break;
		 case 1:
			solver.singleScore = 256;
			solver.pairScore = 0;
			break;
		 case 2:
			solver.singleScore = 256;
			solver.pairScore = 256;
			break;
		 case 3:
			solver.singleScore = 256;
			solver.pairScore = 25600;
			break;
		 case 4:
			solver.singleScore = 256;
			solver.pairScore = 25600;
			break;
		}
		return solver;
	 case 2:
		IterativeSearch d = new IterativeSearch((DraughtsGame) state, moverId, aiDepths[aiId], aiLimits[aiId], true);
		// For example, level 2 searches to depth 10 with limit 900, mobility 1, king 1024 and
		// centre 2048.
		switch (aiId) {
		 case 0:
			d.mobilityWeight = 0;
			d.kingWeight = -1024;
			d.centerWeight = -4096;
			break;
		 case 1:
			d.mobilityWeight = 1;
			d.kingWeight = 128;
			d.centerWeight = -128;
			break;
		 case 2:
			d.mobilityWeight = 1;
			d.kingWeight = 1024;
			d.centerWeight = 2048;
			break;
		 case 3:
			d.mobilityWeight = 1;
			d.kingWeight = 1024;
			d.centerWeight = 4096;
			break;
		 case 4:
			d.mobilityWeight = 1;
			d.kingWeight = 1024;
			d.centerWeight = 4096;
			break;
		}
		return d;
	 case 3:
		if (aiId == 0) {
		 return new RandomAi(moverId, (GridBoard) state, 1);
		} else if (aiId >= 1 && aiId <= 4) {
		 // Level 0 is a random mover, so levels 1 to 4 shift down one and read depths 1 to 4 and
		 // limits 500 to 1100.
		 return new KlondikeSolver((GridBoard) state, moverId, aiDepths[aiId - 1], aiLimits[aiId - 1]);
		}
		throw new GdxRuntimeException("Unsupported AI profile");
	 case 4:
		AlphaBetaSearch n = new AlphaBetaSearch((KlotskiBoard) state, moverId, aiDepths[aiId], aiLimits[aiId], true);
		// Levels 3 and 4 share weights; they differ only in depth (10 against 40) and limit (1100
		// against 1300).
		switch (aiId) {
		 case 0:
			n.centerWeight = 0;
			n.attackWeight = -16;
			n.materialWeight = -128;
			break;
		 case 1:
			n.centerWeight = 1;
			n.attackWeight = -16;
			n.materialWeight = 1;
			break;
		 case 2:
			n.centerWeight = 1;
			n.attackWeight = 16;
			n.materialWeight = 128;
			break;
		 case 3:
			n.centerWeight = 1;
			n.attackWeight = 16;
			n.materialWeight = 1024;
			break;
		 case 4:
			n.centerWeight = 1;
			n.attackWeight = 16;
			n.materialWeight = 1024;
			break;
		}
		return n;
	 default:
		ReversiSearch r = new ReversiSearch((ScoreBoardState) state, moverId, aiDepths[aiId], aiLimits[aiId]);
		// Level 0 gets a negated first weight; higher levels turn on more weights.
		switch (aiId) {
		 case 0:
			r.setEvaluationWeights(-1, 0, 0, 0);
			break;
		 case 1:
			r.setEvaluationWeights(1, 0, 0, 128);
			break;
		 case 2:
			r.setEvaluationWeights(1, 0, 32, 256);
			break;
		 case 3:
			r.setEvaluationWeights(1, 0, 128, 256);
			break;
		 case 4:
			r.setEvaluationWeights(1, 128, 128, 256);
			break;
		}
		return r;
	}
 }
}
