/*
 * Runs when an avatar is selected: it collects the seated players, counts the humans, and adds or
 * removes a "game.settings" pane that holds a hide-hand toggle bound to the "hide.hand"
 * preference. mode picks the game class that is cast to, the toggle's label, and the exact add and
 * remove rules. The items array is handed back to collectPlayers on every call, so one array is
 * reused across selections.
 */
package app.games2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.game.PlayerProfile;

import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.BooleanPreference;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectionCallback;
import org.welvidex.fpack.widgets.ToggleOption;

public final class HandVisibilityToggle implements SelectionCallback {

	public final PlayerSelectPanel panel;
	/**
	 * Starts null, and on each selection it is replaced by whatever collectPlayers returns.
	 */
	public Array<PlayerProfile> items;
	public final GameScreenFactory game;
	/**
	 * Mode 0 serves MexicanTrainGame and any other value serves NainJauneGame; the game cast fails for
	 * any other factory.
	 */
	public final int mode;

	public HandVisibilityToggle (GameScreenFactory game, PlayerSelectPanel pc, int mode) {
		this.mode = mode;
		this.game = game;
		this.panel = pc;
	}

	@Override
	public void onSelected (AvatarSelector selector) {
		switch (mode) {
		case 0: {
			PlayerSelectPanel panel_ = panel;

			items = selector.collectPlayers(items);
			int cnt = 0;
			for (int j = 0, n = items.size; j < n; j++) {
				if (items.get(j).isHuman()) {
					cnt++;
				}
			}
			// Example: two humans and one bot give cnt 2, so the toggle is added, but only if the
			// pane is absent, which prevents a second toggle. With zero or one human the pane is
			// removed if present.
			if (cnt > 1) {
				if (!panel.panes.containsKey("game.settings")) {
					MexicanTrainGame mtgame_ = (MexicanTrainGame)game;
					panel_.getPageTable("game.settings")
						.add(new ToggleOption(mtgame_.context, "hide.dominoes", new BooleanPreference(mtgame_.gameDef, "hide.hand")))
						.row();
				}
			} else if (panel.panes.containsKey("game.settings")) {
				panel_.removePane(panel_.getPane("game.settings"));
			}
			break;
		}
		default: {
			PlayerSelectPanel panel_ = panel;

			items = selector.collectPlayers(items);
			int cnt = 0;
			for (int j = 0, n = items.size; j < n; j++) {
				if (items.get(j).isHuman()) {
					cnt++;
				}
			}
			// Unlike mode 0, zero humans changes nothing here: the pane is removed only when
			// exactly one human is seated.
			if (cnt == 1 && panel.panes.containsKey("game.settings")) {
				panel_.removePane(panel_.getPane("game.settings"));
			} else if (cnt > 1 && !panel.panes.containsKey("game.settings")) {
				NainJauneGame mtgame_ = (NainJauneGame)game;
				ToggleOption toggle = new ToggleOption(
					mtgame_.context,
					"hide.card.hands", new BooleanPreference(mtgame_.gameDef, "hide.hand"));
				panel_.getPageTable("game.settings").add(toggle).row();
				// Removing the seat layout pane and calling addActor again appends it as the last
				// child, so it comes after the settings pane just filled.
				if (panel.panes.containsKey("seat.layout")) {
					Actor actor = panel_.getPane("seat.layout");
					actor.remove();
					panel_.addActor(actor);
				}
			}
			break;
		}
		}
	}
}
