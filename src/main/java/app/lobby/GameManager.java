package app.lobby;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import app.game.Lifecycle;
import app.game.ReadOnlyPawnView;
import app.game.SyncState;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.BoardCallbacks;
import org.welvidex.bgl.ui.widgets.DiceRollerWidget;
import org.welvidex.bgl.ui.widgets.WidgetListener;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import com.badlogic.gdx.Gdx;

/**
 * Bridges board, world and dice events to a GameSetupHandler. It registers with all three in the
 * constructor, and dispose() must remove it from the same three.
 */
public final class GameManager implements WidgetListener, Lifecycle, BoardCallbacks, Disposable {
	public final ZoomControl gameWidget;
	public final DiceRollerWidget diceRoller;
	public final ReadOnlyPawnView game;
	public final GameSetupHandler handler;

	public int selectedIndex;
	public int[] previousSelection;

	public GameManager(ZoomControl gameWidget, GameSetupHandler handler) {
		this.gameWidget = gameWidget;
		this.handler = handler;
		this.game = ((AnimatedGroup) gameWidget).world.getView();
		((AnimatedGroup) gameWidget).addListener2(this);
		((AnimatedGroup) gameWidget).world.addListener(this);
		diceRoller = (DiceRollerWidget) ((Group) gameWidget).findActor("DiceRoller");
		// The dice roller is optional. It is null when the game widget has no actor named "DiceRoller".
		if (diceRoller != null) {
			diceRoller.addRollListener(this);
		}
		Gdx.app.debug("GameManager", "Creating new game manager");
	}

	@Override
	public void release() {
		// Do nothing
	}

	@Override
	public boolean canSelect(int index) {
		return true;
	}

	@Override
	public void select(int index) {
	}

	@Override
	public void onSelected(int index, boolean doVib) {
		// Remembered for stop(), which replays this selection against the previous position.
		selectedIndex = index;
	}

	@Override
	public void onPendingChanged(int i) {
	}

	@Override
	public void moveTo(int src, int dest) {
	}

	@Override
	public void stop() {
		// Read before onMove, so the comparison below is against the state from before this move.
		final Object currentState = handler.getState();

		SyncState world = ((AnimatedGroup) gameWidget).world;
		final GameState nextState = new GameState(world);
		handler.onMove(nextState);

		// With a previous GameState, nothing is sent when targetState is unchanged. Otherwise, a
		// valid move from the remembered selection goes out as a compact ActionPlayedMessage, and
		// any other change goes out as the full GameState. Without a previous GameState, the full
		// state is always sent.
		if (currentState instanceof GameState) {
			if (nextState.targetState != ((GameState) currentState).targetState) {
				GameState lastState = (GameState) currentState;

				nextState.current = lastState.targetState;
				// Puts the view back at the last state, so the selection is checked against the
				// position before the move.
				game.load(lastState.getStateBits(), false, false, false);
				if (game.hasChanged(selectedIndex)) {
					game.applyMove(selectedIndex);
					// copyInto reuses the previousSelection array across calls.
					previousSelection = game.save(previousSelection);
					if (world.sameData(nextState.getStateBits(), previousSelection)) {
						ActionPlayedMessage moveMessage = new ActionPlayedMessage(world.timer, nextState.current,
								selectedIndex, nextState.targetState);
						handler.setState(moveMessage, true);
						return;
					}
				}

				handler.setState(nextState, true);
			}
		} else {
			handler.setState(nextState, true);
		}
	}

	@Override
	public void act(float delta) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void onPauseChanged() {
	}

	@Override
	public void dispose() {
		((AnimatedGroup) gameWidget).listeners.removeValue(this, true);
		((AnimatedGroup) gameWidget).world.removeListener(this);
		if (diceRoller != null) {
			diceRoller.rollListeners.removeValue(this, true);
		}
	}

	@Override
	public void start() {
	}

	@Override
	public void clearSelection() {
		// Marked as not local input, unlike the states sent from stop().
		// The buffer takes 97 bytes per die plus 20, so 5 dice give 505 bytes.
		byte[] data = new byte[(diceRoller.dice.size * 97) + 20];
		diceRoller.saveState(data);
		SerializedLobby lobby = new SerializedLobby(data);
		handler.setState(lobby, false);
	}
}
