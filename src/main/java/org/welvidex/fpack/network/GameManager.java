/*
 * Connects a running game screen to the lobby: it listens to the game model, the game screen and
 * the dice roller, and forwards changes through the LobbyStateHandler. When an action changes the
 * game, it takes a snapshot of the model. Where it can, it sends only that action, after checking
 * it by replaying the action on a simulator loaded with the previous snapshot; otherwise it sends
 * the whole snapshot. The replayed action is the one last reported by onPlayingAction, so that
 * callback must run before onActionChanged for the short message to be used. Dice rolls are sent
 * when they start and replayed from received messages.
 */
package org.welvidex.fpack.network;

import com.badlogic.gdx.utils.Disposable;

import java.util.Objects;

import unnamed.ActorContainer;
import unnamed.DiceListener;
import unnamed.DiceRoller;
import unnamed.GameContext;
import unnamed.GameListener;
import unnamed.GameScreen;
import unnamed.GameUI;
import unnamed.InvalidMove;
import unnamed.RollListener;
import unnamed.Registry;
import unnamed.Simulator;
import unnamed.SimulatorImpl;

public final class GameManager implements GameListener, DiceListener, RollListener, Disposable
{
	private final GameUI gameUI;
	private final DiceRoller diceRoller;
	private final LobbyStateHandler handler;
	private final Simulator simulator;
	private final String tag;

	public GameManager (GameUI gameUI, LobbyStateHandler handler)
	{
		this.gameUI = Objects.requireNonNull(gameUI);
		this.handler = Objects.requireNonNull(handler);

		// The constructor requires gameUI to be a GameScreen that is also an ActorContainer; the
		// casts throw otherwise.
		simulator = ((GameScreen)gameUI).model.createSimulator();
		tag = "GameManager";

		((GameScreen)gameUI).addGameListener(this);
		((GameScreen)gameUI).model.addListener(this);

		diceRoller = (DiceRoller)((ActorContainer)gameUI).findActor("DiceRoller");
		if (diceRoller != null) {
			diceRoller.addListener(this);
		}
		Objects.requireNonNull(Registry.instance);
	}


	/**
	 * Undoes each listener registration made in the constructor.
	 */
	@Override
	public void dispose ()
	{
		((GameScreen)gameUI).gameListeners.removeValue(this, true);
		((GameScreen)gameUI).model.removeListener(this);

		if (diceRoller != null) {
			diceRoller.listeners.removeValue(this, true);
		}
	}

	@Override
	public void onGameEnded ()
	{

	}

	@Override
	public void onActionChanged ()
	{
		LobbyState prevState = handler.getLobbyState();
		LobbyGameState state = new LobbyGameState(Objects.requireNonNull(((GameScreen)gameUI).model));
		handler.setLobbyState(state);

		// The first game snapshot after a lobby state that is not a game state has no earlier
		// snapshot to compare against, so it is sent in full.
		if (!(prevState instanceof LobbyGameState)) {
			handler.dispatch(state, true);
			return;
		}

		/* Check if local state is advanced */
		if (state.getFinalId() != ((LobbyGameState)prevState).getFinalId()) {
			// Reached only when the final id has moved; when it is unchanged, nothing is
			// dispatched.
			state.setPreviousStateId(((LobbyGameState)prevState).getFinalId());

			/* Try to replay the action locally */
			simulator.load(((LobbyGameState)prevState).getState(), false, false, false);

			if (simulator.canPlay(likelyAction)) {
				simulator.play(likelyAction);
				// tmpState is passed in and replaced by what copyState returns, giving the
				// simulator's state after the replayed action.
				tmpState = ((SimulatorImpl)simulator).codec.copyState(tmpState);

				/* Check consistency of the resulting state */
				if (((GameScreen)gameUI).model.sameState(state.getState(), Objects.requireNonNull(tmpState))) {
					// The replayed state matches the model, so a short message carrying the
					// previous id, the action, the current player and the new final id is sent
					// instead of the snapshot.
					handler.dispatch(new LobbyGameActionPlayed(state.getPreviousStateId(),//
						likelyAction, ((GameScreen)gameUI).model.currentPlayer, state.getFinalId()), true);
					return;
				}
			}
			/* replay did not match, send the full current state */
			handler.dispatch(state, true);
		}
	}

	@Override
	public void stateLoaded ()
	{

	}

	private int likelyAction;

	@Override
	public void onPlayingAction (int action, boolean manual)
	{
		likelyAction = action;
	}

	@Override
	public void onDispose ()
	{

	}

	@Override
	public void onInvalidMove (InvalidMove invalidMove, int type)
	{

	}

	@Override
	public void onPauseStateChanged (boolean paused)
	{

	}

	@Override
	public boolean diceDragged (int what)
	{
		return true;
	}

	@Override
	public void diceTapped (int i)
	{

	}

	@Override
	public void rollStarted ()
	{
		handler.dispatch(new LobbyRollStarted(Objects.requireNonNull(diceRoller)), false);
	}

	public void onRollStartReceived (GameContext context, LobbyRollStarted message)
	{
		Objects.requireNonNull(context);
		Objects.requireNonNull(message);
		if (diceRoller != null) {
			// A random face from the context's dice is passed along with the received roll state.
			diceRoller.roll(message.getState(), context.dice.faces[context.random.nextInt(context.dice.faces.length)]);
		}
	}

	@Override
	public void rollFinished (boolean userRoll)
	{

	}

	@Override
	public void diceFinished (int i, int i1, boolean b)
	{

	}

	private int tmpState[];

	@Override
	public void act (float delta)
	{
	}

	public GameUI getGameUI ()
	{
		return gameUI;
	}
}
