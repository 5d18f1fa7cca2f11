/*
 * Builds the mahjong screens. It creates a MahjongBoard from a setup and keyframes and draws it
 * with a tile sprite factory built from the mahjong and UI atlases. It attaches a player panel and
 * options listener for multi-seat games, or a status panel for a single seat. The options panel
 * lays out every stored layout as a scrolling row of previews, each with up to ten known players'
 * scores, a lock icon from index 30 on while the app is not unlocked, and zero to five spinning
 * stars chosen by the layout's weight. createSetupState moves the "layout" option on to the next
 * value of the layout constraint when the settings are at stage 1.
 */
package app.games2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.billing.AuthReceiverManager;
import app.core4.AssetRequest;
import app.gamedef.GameDefinition;
import app.font.PixelSnapLabel;
import app.game.Game;
import app.game.GameSetup;
import app.game.IntArrayProperty;
import app.game.PlayerProfile;
import app.game.PlayerRegistry;
import app.game.Preferences;
import app.game.SyncState;
import app.game2.GameAssets;
import app.game2.GameScreen;
import app.game2.TileSpriteFactory;
import app.games.MahjongBoard;
import app.games.PieceGroup;
import icons.GameIcon;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

import org.welvidex.bgl.ui.games.ClickAndKeyListener;
import org.welvidex.bgl.ui.games.GameLayoutGroup;
import org.welvidex.bgl.ui.games.TypedImage;
import org.welvidex.bgl.ui.widgets.AnimatedGroup;
import org.welvidex.bgl.ui.widgets.ZoomControl;
import org.welvidex.fpack.games.GameScreenFactory;
import org.welvidex.fpack.widgets.OkButtonWidget;
import org.welvidex.fpack.widgets.PlayerPanel;
import org.welvidex.fpack.widgets.PlayerSelectPanel;
import org.welvidex.fpack.widgets.SelectMahjongButton;
import org.welvidex.fpack.widgets.ToggleOption;

public final class MahjongGame extends GameScreenFactory {

	public MahjongGame (GameScreen gsa) {
		super(gsa, "mahjong", //
			new GameDefinition(new AssetRequest[] {GameAssets.mahjongAtlas}, 6),
			new GameDefinition(new AssetRequest[] {GameAssets.mahjongAtlas, GameAssets.swooshSound, GameAssets.errorSound}, 6));

		Game game = gsa.gameState.get("mahjong");
		game.addFlagConstraint("highlight", true);
	}

	@Override
	public AnimatedGroup createWidget (SyncState worldState) {
		MahjongBoard mboard = (MahjongBoard)worldState;
		AnimatedGroup game = super.createWidget(mboard);

		int nrOfPlayers = mboard.spec.seats.size;
		// The seat count picks the companion panel; a one-seat game gets only the status panel.
		if (nrOfPlayers > 1) {
			PlayerPanel pc = new PlayerPanel(context, game);
			game.addListener2(new GameOptionsPanel(this, game, pc, false, game, 0));
		} else {
			new MahjongStatusPanel(this, context, game, game);
		}
		return game;
	}

	@Override
	public SyncState createGame (GameSetup setup, int[] keyframeData) {
		MahjongBoard mb = new MahjongBoard(setup);
		if (keyframeData != null) {
			mb.load(keyframeData, false, true, true);
		}
		return mb;
	}

	@Override
	public ZoomControl createView (SyncState world) {
		MahjongBoard mb = (MahjongBoard)world;
		return new org.welvidex.bgl.ui.games.MahjongGameBoard(mb, context.sounds,
			new TileSpriteFactory(context.batchPool, context.settings,
				(TextureAtlas) GameAssets.mahjongAtlas.get(context.assets),
				(TextureAtlas)context.assets.get(GameAssets.uiAtlas.fileName, GameAssets.uiAtlas.type)), //
			GameAssets.swooshSound, GameAssets.errorSound);
	}

	@Override
	public String getButtonText (GameSetup setup, int authorizedId) {
		// For a single seat the text depends on whether authorizedId shares a bit with the open
		// seat mask. For example, a mask of 1 and an id of 1 give 1, which selects the play text;
		// an id of 2 gives 0, which selects the retry text.
		if (setup.seats.size == 1) {
			if ((setup.openSeatMask() & authorizedId) != 0) {
				return context.strings.get("options.play.layout");
			} else {
				return context.strings.get("options.retry.layout");
			}
		}
		return super.getButtonText(setup, authorizedId);
	}

	@Override
	public Actor createGameSettings (GameSetup setup) {
		return new MahjongTileTable(context.assets, setup);
	}

	@Override
	public PlayerSelectPanel createOptionsPanel (boolean newGame, AuthReceiverManager authManager) {
		// The tile region is read on the next line, so the atlas must be loaded synchronously
		// first.
		GameAssets.mahjongAtlas.loadBlocking(context.assets);
		final AtlasRegion tile = ((TextureAtlas) GameAssets.mahjongAtlas.get(context.assets)).findRegion("mahjong-tile", 1);

		// gameDef is cast to app.games.MahjongGame, a different class of the same simple name,
		// which provides the layouts, score records and layout index.
		final app.games.MahjongGame mgame = (app.games.MahjongGame)gameDef;
		final PlayerSelectPanel pc = new DisposingGameWidget(this, context, mgame, newGame, authManager, 1);
		pc.getPaneLabel("game.settings").setText(context.strings.get("mahjong.choose.layout"));

		final Table table = pc.getPageTable("game.settings");

		Array<PieceGroup> levels = mgame.loadAllLayouts();

		LevelLockActor scroller = new LevelLockActor(this, pc);
		Table levels2 = (Table)scroller.getActor();
		// An empty expanding cell of leftOffset width comes before the previews, and a matching
		// rightOffset cell closes the row after the loop.
		levels2.add().minWidth(scroller.leftOffset()).expand();

		for (int i = 0; i < levels.size; i++) {
			Stack g = new Stack();
			final PieceGroup level = levels.get(i);
			g.add(new StackPreviewWidget(level, tile));

			Label l = new PixelSnapLabel(context.strings.format("mahjong.level", i + 1), context.skin);
			l.setAlignment(Align.top);
			g.add(l);
			Table scores = new Table();

			scores.padTop(24);

			GameIcon rec = mgame.findGame(level.label);
			// j walks every recorded id, but pos counts only ids with a known profile. Unknown ids
			// are skipped without using a slot, and at most ten rows are shown. For example, with
			// 14 ids of which 3 are unknown, the first ten known players appear.
			for (int j = 0, pos = 0, n = rec.playerIds.size; j < n; j++) {
				if (pos >= 10) {
					break;
				}
				PlayerProfile profile = context.gameState.players.findProfile(rec.playerIds.get(j));
				if (profile == null) {
					continue;
				}
				pos++;
				Table row = new Table(context.skin);
				row.setBackground(context.skin.getDrawable("dark-gray"));

				// The score is looked up by the index that rec gives for profile.id, not by j.
				int playerid = rec.indexOf(profile.id);
				String text = rec.scoreRule.format(rec.scores.get(playerid));

				row.add(new Image(profile.resolveIcon(context.skin), Scaling.fit)).size(16);
				row.add(
						new PixelSnapLabel(profile.name, context.skin.get("default-15", Label.LabelStyle.class))) //
					.padLeft(2).expand().left();
				row.add(new PixelSnapLabel(text, context.skin.get("default-15", Label.LabelStyle.class))).right();
				row.row();
				scores.add(row).top().left().fill(true, false).expand(true, false).row();
				// A 2-pixel spacer separates rows, and the expanding cell after the loop pushes
				// all rows to the top of the stack.
				scores.add().height(2).expand(true, false).row();
			}

			scores.add().expand().row();
			g.add(scores);

			// Indexes 30 and higher, meaning the 31st layout onward, get a lock icon until
			// preferences report the app as unlocked.
			if (!context.preferences.isUnlocked() && i >= 30) {
				TypedImage ti = new TypedImage(this, context.skin.getDrawable("lock"), Scaling.fit, 1);
				ti.setScale(0.3f);
				g.add(ti);
			}

			Group gr = new GameLayoutGroup(this, 2);

			int nstars = 0;
			float weight = level.weight;

			// The thresholds map weight to stars: 0.1 gives 0, 0.5 gives 1, 0.7 gives 2, 0.93
			// gives 3, 0.96 gives 4, and 0.98 or more gives 5.
			if (weight < 0.2f) {
				// no stars
			} else if (weight < 0.6f) {
				nstars = 1;
			} else if (weight < 0.9f) {
				nstars = 2;
			} else if (weight < 0.95f) {
				nstars = 3;
			} else if (weight < 0.975f) {
				nstars = 4;
			} else {
				nstars = 5;
			}

			for (int istar = 0; istar < nstars; istar += 1) {
				Actor actor = new Image(context.skin.getDrawable("star"), Scaling.fit);
				// 7.5 is the centre of the 16 by 16 star, so each star spins in place, turning a
				// full circle clockwise every two seconds.
				actor.setOrigin(7.5f, 7.5f);
				actor.addAction(Actions.forever(Actions.rotateBy(-360, 2)));
				actor.setSize(16, 16);
				gr.addActor(actor);
			}

			g.add(gr);

			// The Stack needs transform enabled for scale or rotation applied to it to affect how
			// it is drawn.
			g.setTransform(true);
			g.pack();
			// The level index travels with the stack as its user object, so a click handler can
			// tell which layout was picked.
			g.setUserObject(i);
			g.addListener(new ClickAndKeyListener(5, this, scroller));
			levels2.add(g).fill();

			// The stack of the currently stored layout becomes the scroller's snap target.
			if (mgame.getLayoutIndex("layout") == i) {
				scroller.snapTarget = g;
			}
		}

		levels2.add().minWidth(scroller.rightOffset()).expand();
		table.add(scroller).expand().fill().row();

		HighlightToggle pref = new HighlightToggle(this, 1);
		table.add(new ToggleOption(context, "mahjong.highlight.movable", pref)).center().row();

		return pc;
	}

	@Override
	public GameSetup createSetupState (SyncState settings) {
		GameSetup setup = super.createSetupState(settings);
		// At stage 1 the selected layout is replaced by the value that follows it in the
		// constraint's list. The loop stops before the last entry, so the last value, or a value
		// not in the list, is left as is. For example, with values {3, 7, 9}, 7 becomes 9 and 9
		// stays 9.
		if (settings.getStage() == 1) {
			Preferences options = setup.options;
			int selected = options.getInteger(0, "layout");
			IntArrayProperty layouts = (IntArrayProperty)setup.mode.findConstraint("layout");
			for (int i = 0; i < layouts.values.length - 1; i += 1) {
				if (layouts.values[i] == selected) {
					options.putInteger(layouts.values[i + 1], "layout");
					break;
				}
			}
		}
		return setup;
	}

	@Override
	public OkButtonWidget createSettingsPanel (ZoomControl board) {
		OkButtonWidget okbutton = super.createSettingsPanel(board);
		okbutton.getPageTable("ui.settings").add(new SelectMahjongButton(context)).left().row();
		// Here the highlight toggle is built with mode 0, while the options panel builds it with
		// mode 1.
		okbutton.getPageTable("ui.settings").add(new ToggleOption(context, "mahjong.highlight.movable", new HighlightToggle(this, 0)))
			.center().row();
		return okbutton;
	}
}
