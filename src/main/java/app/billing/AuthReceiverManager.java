package app.billing;


import app.ads2.FirebaseAnalyticsService;
import app.dialog.DialogFactory;
import app.game.GameSetup;
import app.game.PlayerProfile;
import locale.Locale2;
import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;


import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.fpack.games.GameActionTask;
import org.welvidex.fpack.games.GameScreen;

/**
 * The new-game callback of a play screen: delegate is the GameScreen, and newGameOnly is the
 * new-game-only flag of its end dialog. (R8 had merged a Play Billing logger and a Firebase Auth
 * receiver into this class; they stand apart in BillingAuthInternals.)
 */
public final class AuthReceiverManager {

    
	public boolean newGameOnly;
	public Object delegate;

	public static AuthReceiverManager instance;

	public AuthReceiverManager(Object delegate, boolean newGameOnly) {
		this.delegate = delegate;
		this.newGameOnly = newGameOnly;
	}

	public AuthReceiverManager() {
		newGameOnly = false;
	}

	/**
	 * A null setup only fades to black when newGameOnly is set; otherwise nothing happens.
	 */
	public void createGame(final GameSetup setup) {
		if (setup != null) {
			((GameScreen) this.delegate).releaseGame();
			final GameScreen screen = (GameScreen) this.delegate;
			String gameName = screen.config.gameDef.name;
			((FirebaseAnalyticsService) screen.params.tracker).logEvent(gameName, "new_game", "");
            
			try {
				Gdx.app.log("GameScreen", "Creating game for setup: " + setup.toJson());
				
				final WidgetGroup game = ((GameScreen) this.delegate).config.createSetupWidget(setup);

				// "players" event value: "<mode>_<number of enabled players>"
				StringBuilder builder = new StringBuilder().append(setup.mode.name).append("_");
				Array players = setup.seats;
				int size = players.size;
				// For example, mode M with 2 of 4 players enabled gives "M_2".
				int count = 0;
				for (int i = 0; i < size; i++) {
					if (((PlayerProfile) players.get(i)).isHuman()) {
						count++;
					}
				}
				String s = builder.append(count).toString();
				String name = ((GameScreen) this.delegate).config.gameDef.name;
				((FirebaseAnalyticsService) ((GameScreen) this.delegate).params.tracker)
						.logEvent("players", s, name);

				final GameScreen target = (GameScreen) this.delegate;
				target.setGame(game, new GameActionTask(target));

			} catch (Exception exception) {
				StringBuilder message = new StringBuilder();
				message.append("Failed to initialize new '");
				message.append(((GameScreen) this.delegate).config.gameDef.name);
				message.append("' game");
				// Any failure is logged with the game name and shown in an error dialog. The back
				// action is passed only when newGameOnly is set.
				Exception error = new Exception(message.toString(), exception);
				Locale2.logError(error);

				final app.game2.GameScreen app = (app.game2.GameScreen) ((GameScreen) this.delegate).params;
				final ModalBackground dialog = DialogFactory.createDialog(app,
						app.strings.get("error.title"),
						app.strings.get("error.new.game.failed"),
						newGameOnly ? ((GameScreen) this.delegate).reloadAction : null);

				LifecycleHook listener = ((GameScreen) this.delegate).pauseToggle;

				// The listener is added before showing, so it sees the dialog's transitions.
				dialog.transitionListeners.add(listener);
				dialog.showOnStage(((GameScreen) this.delegate).stage);
			}

		} else if (newGameOnly) {
			((GameScreen) this.delegate).fadeToBlack();
		}
	}
}
