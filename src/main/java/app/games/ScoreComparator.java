package app.games;

import ai.Computation;
import ai.RandomAi;
import app.core2.TypedHolder;

/**
 * Orders moves by score, highest first. kind picks the scorer, and game must be of the matching
 * type or the cast fails.
 */
public final class ScoreComparator extends TypedHolder {

	public final int kind;
	public final Computation game;

	public ScoreComparator(Computation source, int tag) {
		kind = tag;
		game = source;
		super(6);
	}

	@Override
	public int compare(int a, int b) {
		switch (kind) {
			case 0: {
				RandomAi randomAi = (RankedRandomAi) game;
				return ((DistanceGameState) randomAi.game).distanceGain(b)
					- ((DistanceGameState) randomAi.game).distanceGain(a);
			}
			case 1: {
				WeightedMovePlayer m1 = (WeightedMovePlayer) game;
				return WeightedMovePlayer.scoreMove(m1, b) - WeightedMovePlayer.scoreMove(m1, a);
			}
			case 2: {
				MoveChooser m2 = (MoveChooser) game;
				return MoveChooser.scoreMove(m2, b) - MoveChooser.scoreMove(m2, a);
			}
			case 3: {
				VariantSearch m3 = (VariantSearch) game;
				return VariantSearch.scoreVariant(m3, b) - VariantSearch.scoreVariant(m3, a);
			}
			case 4: {
				MoveSelector m4 = (MoveSelector) game;
				return MarkerMoveSearch.scoreMove(m4.parent, (PlayerMarker) m4.game, m4.depth, b)
					- MarkerMoveSearch.scoreMove(m4.parent, (PlayerMarker) m4.game, m4.depth, a);
			}
			default: {
				MarkMoveSelector m5 = (MarkMoveSelector) game;
				return MarkMoveSelector.scoreMove(m5, b) - MarkMoveSelector.scoreMove(m5, a);
			}
		}
	}
}
