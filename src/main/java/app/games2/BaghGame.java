/*
 * Builds the screens for a board game registered under "bagh.bandi". It creates a YahtzeeState,
 * loaded from keyframe data when some is given, and wraps it in a widget with a player panel. The
 * board is drawn by a ScatterBoardWidget that gets sprites, pawn and animal regions, label styles,
 * a distance-field font shader and two sounds. The variant is offered in two places: a message
 * table that names both variants for a setup, and a pair of toggle buttons in the options panel
 * that share the "variant" preference.
 */
package app.games2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.gamedef.GameDefinition;
import app.game.GameSetup;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.games.YahtzeeState;

import org.welvidex.bgl.ui.games.ScatterBoardWidget;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.WidgetConfig;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.GamePreferenceInt;
import org.welvidex.fpack.widgets.LockableToggleButton;
import org.welvidex.fpack.widgets.MessageTableBuilder;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;

public final class BaghGame extends GameScreenFactory {

	public BaghGame (GameScreen gsa) {
		// The two definitions differ only in their asset requests: the first requests none, and
		// the second lists the sprites, atlas, shader and sounds that createView reads from
		// context.assets.
		super(gsa, "bagh.bandi", //
			new GameDefinition(new AssetRequest[0], 6),
			new GameDefinition(new AssetRequest[] {GameAssets.baghBandiSprites, GameAssets.bassSound, GameAssets.errorSound,
				GameAssets.reversiAtlas, GameAssets.fontDistanceShader}, 6));
	}

	@Override
	public AnimatedGroup createWidget (SyncState worldState) {
		// The cast succeeds for states made by createGame, which always returns a YahtzeeState.
		AnimatedGroup game = super.createWidget((YahtzeeState)worldState);
		new PlayerPanel(context, game);
		return game;
	}

	@Override
	public SyncState createGame (GameSetup setup, int[] keyframeData) {
		YahtzeeState yz = new YahtzeeState(setup);
		// A null keyframeData gives a fresh state; otherwise the new state is loaded from the
		// given frames before it is returned.
		if (keyframeData != null) {
			yz.load(keyframeData, false, true, true);
		}
		return yz;
	}

	@Override
	public ZoomControl createView (SyncState world) {
		return new ScatterBoardWidget((YahtzeeState)world, //
			context.sounds, (WidgetConfig)GameAssets.baghBandiSprites.get(context.assets), //
			((TextureAtlas) GameAssets.reversiAtlas.get(context.assets)).findRegion("pawn", 1), //
			((TextureAtlas) GameAssets.reversiAtlas.get(context.assets)).findRegion("pawn", 31), //
			context.skin.getAtlas().findRegion("animals", 20), context.skin.getAtlas().findRegion("animals", 30), //
			context.skin.get("russo-14-2x", Label.LabelStyle.class), //
			(ShaderProgram) GameAssets.fontDistanceShader.get(context.assets), context.skin.getDrawable("black-mini-frame"),
			context.skin.get("default-black", Label.LabelStyle.class), //
			GameAssets.bassSound, GameAssets.errorSound);
	}

	@Override
	public Actor createGameSettings (GameSetup setup) {
		MessageTableBuilder msgBuilder = new MessageTableBuilder(context.skin, context.strings, setup);
		// Rows 0 and 1 use the same variant order as the toggle buttons, which carry the values 0
		// and 1.
		msgBuilder.setRowText(0, "variant", "bagh.variant.bandi");
		msgBuilder.setRowText(1, "variant", "bagh.variant.chal");
		return msgBuilder.build();
	}

	@Override
	public PlayerSelectPanel createOptionsPanel (boolean newGame, AuthReceiverManager authManager) {
		PlayerSelectPanel pp = super.createOptionsPanel(newGame, authManager);
		pp.seatPanel.resetMode();

		Table table = pp.getPageTable("game.settings");
		pp.getPaneLabel("game.settings").setText(context.strings.get("rules.variant"));

		ButtonGroup<LockableToggleButton> group1 = new ButtonGroup<>();
		// With a minimum of 0, ButtonGroup does not force-check a button while it is being added,
		// so the first variant is not switched on just by adding it.
		group1.setMinCheckCount(0);

		// Both buttons share this one preference object and differ only in the value 0 or 1 passed
		// to each.
		GamePreferenceInt p = new GamePreferenceInt(gameDef, "variant");
		table.add(new LockableToggleButton(context, "bagh.variant.bandi", group1, 0, false, p)).row();
		table.add(new LockableToggleButton(context, "bagh.variant.chal", group1, 1, false, p)).row();

		// Raising the minimum to 1 after both buttons exist stops the user from unchecking the
		// only checked variant.
		group1.setMinCheckCount(1);
		return pp;
	}
}
